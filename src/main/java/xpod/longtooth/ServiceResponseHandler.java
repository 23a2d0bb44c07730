package xpod.longtooth;

/**
 * Called once when the peer has received the whole call.
 */
public interface ServiceResponseHandler
{
	void onResponse(ServiceResponse response);
}

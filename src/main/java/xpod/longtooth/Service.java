package xpod.longtooth;

/**
 * A service registered by name (LongTooth.addService); receives the peers' calls.
 */
public interface Service
{
	void onRequest(ServiceRequest request);
}

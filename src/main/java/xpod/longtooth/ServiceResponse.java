package xpod.longtooth;

/**
 * Tells a caller that the peer has received its whole call (arguments or stream).
 */
public final class ServiceResponse
{
	private final String remoteId;

	ServiceResponse(String remoteId)
	{
		this.remoteId = remoteId;
	}

	/** @return the called peer's LongTooth id */
	public String getRemoteLongToothId()
	{
		return remoteId;
	}
}

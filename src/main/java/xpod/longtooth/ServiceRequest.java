package xpod.longtooth;

import java.io.InputStream;

/**
 * One call from a peer: the caller's id, and its arguments (up to 512 bytes) or its stream.
 */
public final class ServiceRequest
{
	private final String remoteId;
	private final byte[] arguments;
	private final InputStream inputStream;

	ServiceRequest(String remoteId, byte[] arguments, InputStream inputStream)
	{
		this.remoteId = remoteId;
		this.arguments = arguments;
		this.inputStream = inputStream;
	}

	/** @return the caller's LongTooth id */
	public String getRemoteLongTooth()
	{
		return remoteId;
	}

	/** @return the arguments, null if none */
	public byte[] getArguments()
	{
		return arguments;
	}

	/** @return the stream, null if the call has none */
	public InputStream getInputStream()
	{
		return inputStream;
	}
}

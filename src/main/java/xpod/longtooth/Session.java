package xpod.longtooth;

import java.net.SocketAddress;

/**
 * The way to a peer: through the register server the client is registered with.
 */
final class Session
{
	private final Client client;
	private volatile SocketAddress remoteAddress;

	Session(Client client)
	{
		this.client = client;
		this.remoteAddress = client.getServerAddress();
	}

	SocketAddress getRemoteAddress()
	{
		return remoteAddress;
	}

	/** Takes up the server address again; it is resolved anew when the client re-registers. */
	void refresh()
	{
		remoteAddress = client.getServerAddress();
	}
}

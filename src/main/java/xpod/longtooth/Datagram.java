/*
 * Holds one outgoing UDP datagram, a slice of a byte array plus its destination address, as queued
 * by PacketSender.send; nothing changes after construction.
 */
package xpod.longtooth;

import java.net.SocketAddress;

/**
 * A UDP datagram waiting in DatagramSocketBase's send queue.
 */
final class Datagram
{
	private final byte[] data;
	private final int offset;
	private final int length;
	private final SocketAddress address;

	Datagram(byte[] data, int offset, int length, SocketAddress address)
	{
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.address = address;
	}

	byte[] getData()
	{
		return data;
	}

	int getOffset()
	{
		return offset;
	}

	int getLength()
	{
		return length;
	}

	SocketAddress getAddress()
	{
		return address;
	}
}

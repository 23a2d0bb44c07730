package xpod.longtooth;

import java.net.SocketAddress;

/**
 * Builds and sends the LongTooth packets. Every packet goes to the register server, which relays
 * it to the peer (and answers the registration, keep-alive and licence packets itself).
 * <pre>
 * [0] type  [1..14] LongTooth id (Endpoint)  [15..20] call id (PacketId)  [21..] body
 * </pre>
 * The id is the peer's: the addressee on the way to the server, the sender on the way back
 * (the server puts it in). Integers are little-endian. Bodies:
 * <pre>
 * REGISTER, LICENSE_REQUEST  developer id (4), application id (4)   REGISTERED  (the id is ours)
 * KEEPALIVE  none, answered with KEEPALIVE; UNREGISTERED when the server does not know us
 * LICENSE_REFUSED  none                 LICENSE  licence card
 * REQUEST  service length (1), service (UTF-8), arguments length (4, -1 none), arguments (up to
 *          512), stream blocks (4, -1 no stream), blocks per packet (1)
 * DATA     packet no (2), block no (1), block (up to 1376; block k of the stream is block
 *          k % perPacket of packet k / perPacket)
 * ACK      packet no (4), one byte per block of that packet, 1 = send it
 * CONTINUE send the request again          FINISH  arguments received (answers REQUEST)
 * CLOSE    stream received or dropped      OFFLINE the id is not online (from the server)
 * BROADCAST  service length (1), service, arguments length (4, -1 none), arguments
 * </pre>
 */
final class PacketSender
{
	static final int REGISTER = 1;
	static final int REGISTERED = 2;
	static final int KEEPALIVE = 3;
	static final int UNREGISTERED = 4;
	static final int LICENSE_REQUEST = 5;
	static final int LICENSE_REFUSED = 6;
	static final int LICENSE = 7;
	static final int REQUEST = 8;
	static final int DATA = 9;
	static final int ACK = 10;
	static final int CONTINUE = 11;
	static final int FINISH = 12;
	static final int CLOSE = 13;
	static final int OFFLINE = 14;
	static final int BROADCAST = 15;

	static final int ID = 1;
	static final int PACKET_ID = ID + Endpoint.SIZE;
	static final int HEADER = PACKET_ID + 6;
	/** 24 + 1376 bytes of block = the 1400-byte receive buffer of DatagramSocketBase */
	static final int DATA_HEADER = HEADER + 3;

	/** Set by Client: the socket every packet is queued on. */
	static volatile DatagramSocketBase socket;

	private PacketSender()
	{
	}

	/** A packet of the given type with room for bodyLength bytes after the header. */
	static byte[] packet(int type, Endpoint peer, PacketId id, int bodyLength)
	{
		byte[] packet = new byte[HEADER + bodyLength];
		packet[0] = (byte) type;

		if (peer != null)
		{
			peer.writeTo(packet, ID);
		}

		if (id != null)
		{
			id.writeTo(packet, PACKET_ID);
		}

		return packet;
	}

	static void send(byte[] packet, SocketAddress address)
	{
		DatagramSocketBase target = socket;

		if (target != null && address != null)
		{
			target.enqueue(new Datagram(packet, 0, packet.length, address));
		}
	}

	// The answers of a receiving DataDestination go to the stream's sender, under the sender's
	// call id (remoteId); localId and sessionNo stay on this side.

	static void sendContinue(Endpoint sender, Endpoint receiver, PacketId localId, PacketId remoteId,
			int sessionNo, SocketAddress address)
	{
		send(packet(CONTINUE, sender, remoteId, 0), address);
	}

	static void sendFinish(Endpoint sender, Endpoint receiver, PacketId localId, PacketId remoteId,
			int sessionNo, SocketAddress address)
	{
		send(packet(FINISH, sender, remoteId, 0), address);
	}

	static void sendAck(Endpoint sender, Endpoint receiver, PacketId localId, PacketId remoteId,
			int sessionNo, int packetNo, byte[] blocks, SocketAddress address)
	{
		byte[] packet = packet(ACK, sender, remoteId, 4 + blocks.length);
		ByteUtil.writeInt(packetNo, packet, HEADER);
		ByteUtil.copy(packet, HEADER + 4, blocks, 0, blocks.length);
		send(packet, address);
	}

	static void sendClose(Endpoint sender, Endpoint receiver, PacketId localId, PacketId remoteId,
			int sessionNo, SocketAddress address)
	{
		send(packet(CLOSE, sender, remoteId, 0), address);
	}
}

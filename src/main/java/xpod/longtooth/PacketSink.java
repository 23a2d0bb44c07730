package xpod.longtooth;

/**
 * Takes the blocks DatagramInputStream cuts a stream into; a zero-length write marks the end.
 */
interface PacketSink
{
	void write(byte[] data, int offset, int count);
}

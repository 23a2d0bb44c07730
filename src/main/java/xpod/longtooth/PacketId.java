/*
 * Immutable pair of a 28-bit sequence and a 20-bit session packed into a 48-bit value and kept as
 * six bytes of its ByteUtil long encoding; isValid requires both parts to be non-zero.
 */
package xpod.longtooth;

/**
 * 包序号<br>
 * 本对象实例不可变
 */
final class PacketId
{
	private byte[] encodedBytes;
	private int sequence;
	private int session;

	/**
	 * 从6字节的编码中读取
	 * @param source
	 * @param offset
	 */
	public PacketId(byte[] source, int offset)
	{
		encodedBytes = new byte[8];

		ByteUtil.copy(encodedBytes, 0, source, offset, 6);

		long value = ByteUtil.readLong(encodedBytes);

		sequence = (int)value & 0x0FFFFFFF;
		session = (int)(value >> 28) & 0x000FFFFF;
	}

	PacketId(int sequence_, int session_)
	{
		this.sequence = sequence_ & 0x0FFFFFFF;
		this.session = session_ & 0x000FFFFF;

		encodedBytes = new byte[8];

		long seq = this.sequence;
		long sess = this.session;

		// The session sits above the 28 sequence bits: sequence 5 and session 3 give 5 | 3 << 28 =
		// 805306373.
		long value = seq | (sess << 28);

		ByteUtil.writeLong(value, encodedBytes);
	}

	/**
	 * 把6字节的编码写入pktBytes
	 * @param pktBytes
	 * @param offset
	 */
	final void writeTo(byte[] pktBytes, int offset)
	{
		ByteUtil.copy(pktBytes, offset, encodedBytes, 0, 6);
	}

	final int getSession()
	{
		return session;
	}

	final boolean isValid()
	{
		return (sequence != 0) && (session != 0);
	}

	@Override
	public final String toString()
	{
		return sequence + ":" + session;
	}
}

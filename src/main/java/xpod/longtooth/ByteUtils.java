package xpod.longtooth;

/**
 * The byte helpers used by Arguments; hands each call on to ByteUtil.
 */
final class ByteUtils
{
	private ByteUtils()
	{
	}

	static int readInt(byte[] buffer, int offset)
	{
		return ByteUtil.readInt(buffer, offset);
	}

	static void writeInt(int value, byte[] buffer, int offset)
	{
		ByteUtil.writeInt(value, buffer, offset);
	}

	static long readLong(byte[] buffer, int offset)
	{
		return ByteUtil.readLong(buffer, offset);
	}

	static void writeLong(long value, byte[] buffer, int offset)
	{
		ByteUtil.writeLong(value, buffer, offset);
	}

	static void copy(byte[] dst, int dstOffset, byte[] src, int srcOffset, int count)
	{
		ByteUtil.copy(dst, dstOffset, src, srcOffset, count);
	}
}

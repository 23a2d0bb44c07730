/*
 * Static byte helpers used across the package: hex text, raw RSA exponentiation, SHA-256, and int
 * and long packing at an offset. Each read method undoes its write method; no method checks
 * bounds, so a short buffer throws ArrayIndexOutOfBoundsException.
 */
package xpod.longtooth;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte helpers. Integers are little-endian (PacketId keeps the low 6 bytes of a long); text
 * encoding is lower-case hex.
 */
final class ByteUtil
{
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private ByteUtil()
	{
	}

	/** Hex to bytes; throws IllegalArgumentException for anything that is not hex. */
	static byte[] decode(String text)
	{
		if (text == null || text.length() % 2 != 0)
		{
			throw new IllegalArgumentException("not hex");
		}

		byte[] data = new byte[text.length() / 2];

		for (int i = 0; i < data.length; i++)
		{
			// Character.digit accepts either case and gives -1 for any other character, so "0aFF"
			// decodes to {0x0a, 0xff} and "0g" throws.
			int high = Character.digit(text.charAt(2 * i), 16);
			int low = Character.digit(text.charAt(2 * i + 1), 16);

			if (high < 0 || low < 0)
			{
				throw new IllegalArgumentException("not hex");
			}

			data[i] = (byte) (high << 4 | low);
		}

		return data;
	}

	static String encode(byte[] data)
	{
		char[] text = new char[data.length * 2];

		for (int i = 0; i < data.length; i++)
		{
			// The mask removes sign extension: byte 0xAB gives indexes 10 and 11, which is "ab".
			text[2 * i] = HEX[(data[i] >> 4) & 0x0F];
			text[2 * i + 1] = HEX[data[i] & 0x0F];
		}

		return new String(text);
	}

	/** Raw RSA: data ^ exponent mod modulus, all unsigned big-endian. */
	static byte[] decrypt(byte[] data, byte[] modulus, byte[] exponent)
	{
		// Signum 1 reads each array as unsigned. toByteArray may add a zero sign byte, which is
		// stripped below, and a short result is not padded to the modulus length.
		byte[] plain = new BigInteger(1, data).modPow(new BigInteger(1, exponent), new BigInteger(1, modulus)).toByteArray();

		if (plain.length > 1 && plain[0] == 0)
		{
			byte[] unsigned = new byte[plain.length - 1];
			copy(unsigned, 0, plain, 1, unsigned.length);
			return unsigned;
		}

		return plain;
	}

	/** SHA-256 */
	static byte[] digest(byte[] data)
	{
		try
		{
			return MessageDigest.getInstance("SHA-256").digest(data);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static void writeInt(int value, byte[] buffer)
	{
		writeInt(value, buffer, 0);
	}

	static void writeInt(int value, byte[] buffer, int offset)
	{
		for (int i = 0; i < 4; i++)
		{
			buffer[offset + i] = (byte) (value >> (8 * i));
		}
	}

	static int readInt(byte[] buffer, int offset)
	{
		int value = 0;

		for (int i = 0; i < 4; i++)
		{
			// Masking keeps a negative byte from filling the high bits: {0x01, 0x02, 0, 0} reads
			// as 513.
			value |= (buffer[offset + i] & 0xFF) << (8 * i);
		}

		return value;
	}

	static void writeLong(long value, byte[] buffer)
	{
		writeLong(value, buffer, 0);
	}

	static void writeLong(long value, byte[] buffer, int offset)
	{
		for (int i = 0; i < 8; i++)
		{
			buffer[offset + i] = (byte) (value >> (8 * i));
		}
	}

	static long readLong(byte[] buffer)
	{
		return readLong(buffer, 0);
	}

	static long readLong(byte[] buffer, int offset)
	{
		long value = 0;

		for (int i = 0; i < 8; i++)
		{
			// The long mask keeps the shift in long arithmetic; with an int mask, shifts of 32 and
			// more would wrap.
			value |= (buffer[offset + i] & 0xFFL) << (8 * i);
		}

		return value;
	}

	static void copy(byte[] dst, int dstOffset, byte[] src, int srcOffset, int count)
	{
		// The destination comes first, the reverse of System.arraycopy.
		System.arraycopy(src, srcOffset, dst, dstOffset, count);
	}
}

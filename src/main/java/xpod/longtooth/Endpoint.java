/*
 * Parses, prints, compares and serialises a LongTooth id of five numbers; parse checks the text
 * and each part's range, while read and writeTo use the fixed field widths.
 */
package xpod.longtooth;

import java.util.Arrays;

/**
 * A LongTooth id: five dot-separated decimal numbers, e.g. "2000.14.0.0.1". On the wire it takes
 * SIZE bytes, the numbers in 4, 2, 2, 2 and 4 bytes, little-endian.
 */
final class Endpoint
{
	static final int SIZE = 14;
	/**
	 * All parts zero, shown as "0.0.0.0.0".
	 */
	static final Endpoint NONE = new Endpoint(new long[5]);

	private static final int[] WIDTHS = {4, 2, 2, 2, 4};

	private final long[] parts;

	private Endpoint(long[] parts)
	{
		this.parts = parts;
	}

	static Endpoint parse(String id) throws LongToothException
	{
		// The limit -1 keeps trailing empty strings, so "1.2.3.4." has five parts and fails on the
		// empty one.
		String[] texts = id == null ? new String[0] : id.split("\\.", -1);

		if (texts.length == WIDTHS.length)
		{
			long[] parts = new long[WIDTHS.length];

			try
			{
				for (int i = 0; i < parts.length; i++)
				{
					parts[i] = Long.parseLong(texts[i]);

					// Each part must fit its width, e.g. below 65536 for a 2-byte part; the digit
					// pattern rejects a sign such as "+5" that parseLong accepts.
					if (parts[i] < 0 || parts[i] >= 1L << (8 * WIDTHS[i]) || !texts[i].matches("\\d+"))
					{
						parts = null;
						break;
					}
				}
			}
			catch (NumberFormatException e)
			{
				parts = null;
			}

			if (parts != null)
			{
				return new Endpoint(parts);
			}
		}

		throw new LongToothException("not a LongTooth id: " + id);
	}

	static Endpoint read(byte[] data, int offset)
	{
		long[] parts = new long[WIDTHS.length];

		for (int i = 0; i < parts.length; i++)
		{
			for (int b = 0; b < WIDTHS[i]; b++)
			{
				// Little-endian: the bytes 0x01 0x02 make 513.
				parts[i] |= (data[offset++] & 0xFFL) << (8 * b);
			}
		}

		return new Endpoint(parts);
	}

	void writeTo(byte[] data, int offset)
	{
		for (int i = 0; i < parts.length; i++)
		{
			for (int b = 0; b < WIDTHS[i]; b++)
			{
				data[offset++] = (byte) (parts[i] >> (8 * b));
			}
		}
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Endpoint && Arrays.equals(parts, ((Endpoint) o).parts);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(parts);
	}

	@Override
	public String toString()
	{
		StringBuilder id = new StringBuilder();

		for (int i = 0; i < parts.length; i++)
		{
			id.append(i == 0 ? "" : ".").append(parts[i]);
		}

		return id.toString();
	}
}

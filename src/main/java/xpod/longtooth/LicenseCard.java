/*
 * Splits a decrypted licence card into its fixed header fields and trailing content, and checks
 * developer, application and fingerprint against given values.
 */
package xpod.longtooth;

import java.util.Arrays;

/**
 * A decrypted licence card: expiry (ms, 8 bytes), developer id (4), application id (4), device
 * fingerprint (8), then the licence content. Integers little-endian.
 */
final class LicenseCard
{
	/**
	 * 24 bytes; a card of exactly 24 bytes has empty content.
	 */
	private static final int HEAD = 8 + 4 + 4 + 8;

	private final long expiry;
	private final int developer;
	private final int application;
	private final byte[] fingerprint;
	private final byte[] content;

	private LicenseCard(byte[] plain)
	{
		expiry = ByteUtil.readLong(plain, 0);
		developer = ByteUtil.readInt(plain, 8);
		application = ByteUtil.readInt(plain, 12);
		fingerprint = Arrays.copyOfRange(plain, 16, HEAD);
		content = Arrays.copyOfRange(plain, HEAD, plain.length);
	}

	static LicenseCard parse(byte[] plain)
	{
		if (plain == null || plain.length < HEAD)
		{
			throw new IllegalArgumentException("licence card too short");
		}

		return new LicenseCard(plain);
	}

	long getExpiry()
	{
		return expiry;
	}

	boolean matches(int developer, int application, byte[] fingerprint)
	{
		return this.developer == developer && this.application == application
				&& Arrays.equals(this.fingerprint, fingerprint);
	}

	byte[] getContent()
	{
		return content;
	}
}

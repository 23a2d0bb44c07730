/*
 * Keeps the Android Context and the files that the library persists under the cache directory's
 * .longtooth folder. License cards are named by a digest of the developer and application ids; the
 * directory key is named by the encoded register host and port. verifyLicense reads a card and
 * decrypts it with parts of an RSA public key. It applies the card only when it has not expired
 * and matches the ids and this device's fingerprint. setContext must come before the file and
 * fingerprint methods, which read appContext, and getRegisterAddress must run before the
 * directory-key methods because it sets hostPort.
 */
package xpod.longtooth;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Static Variable manage
 */
class LicenseManager
{
	private static Context appContext;
	/**
	 * ByteUtil-encoded "host:port" set by getRegisterAddress and used as the directory-key file
	 * name; while it is null the key is neither read nor written.
	 */
	private static String hostPort;

	private static byte[] deviceKey;
	
	static void setContext(Context context)
	{
		appContext = context;
	}
	
	static void verifyLicense(int developer, int application, String publicKey)
	{
		byte[] key = readLicense(developer, application);
		byte[] plain;
		
		try
		{
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(ByteUtil.decode(publicKey));
			RSAPublicKey rsaKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);

			plain = ByteUtil.decrypt(key,
					ByteUtil.decode(new String(rsaKey.getModulus().toByteArray())),
					ByteUtil.decode(new String(rsaKey.getPublicExponent().toByteArray())));
			LicenseCard card = LicenseCard.parse(plain);

			// The card is applied only if its expiry, compared with the current time in
			// milliseconds, is still ahead and it matches both ids and the device fingerprint.
			if (card.getExpiry() > System.currentTimeMillis()
					&& card.matches(developer, application, deviceFingerprint()))
			{
				Registry.applyLicense(card.getContent());
				
				Registry.postEvent(131075, null, Arguments.create());
			}
		}
		catch (Exception e)
		{
			// an unreadable or invalid license is ignored
		}
	}
	
	static byte[] deviceFingerprint()
	{
		// The fingerprint is computed once and cached in deviceKey for later calls.
		if (deviceKey != null)
		{
			return deviceKey;
		}
		
		byte[] fingerprint = new byte[8];
		
		TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, androidId;
		tmDevice = tm.getDeviceId();
		
		int androidVersion = Build.VERSION.SDK_INT;
		System.out.println("xpod: Android Version:"+androidVersion);
		
		// Below API level 9 a fixed string is used in place of the Android ID.
		androidId = "Under8";
		if(androidVersion > 8 ){
			androidId = Settings.System.getString(appContext.getContentResolver(), Settings.System.ANDROID_ID);
		}

		String serial = Build.SERIAL;
		
		// String concatenation turns a null device id into the text null instead of failing.
		String longId = tmDevice + androidId + serial;
		
		byte[] digestData = ByteUtil.digest(longId.getBytes());

		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digestData.length; i++)
		{
			// toHexString drops leading zeros, so a byte 0x05 adds one character rather than two,
			// and the string length depends on the digest.
			hex.append(Integer.toHexString(0xFF & digestData[i]));
		}

		// first half of the hex string gives the low word, second half the high word
		String low = hex.substring(0, hex.length() / 2);
		String high = hex.substring(hex.length() / 2, hex.length());

		// Each half's String.hashCode fills one 32-bit word. Masking the low word keeps its sign
		// extension out of the high word, so a low hash of -1 contributes only 0xFFFFFFFF.
		long highBit = (long) high.hashCode() << 32;
		long lowBit = 0xFFFFFFFFL & low.hashCode();

		ByteUtil.writeLong(highBit & 0xFFFFFFFF00000000L | lowBit, fingerprint);
		deviceKey = fingerprint;

		return fingerprint;
	}
	
	
	static byte[] readLicense(int developer, int application)
	{
		File licenseDIR = new File(appContext.getCacheDir(), ".longtooth");
		
		return readLicenseFile(developer, application, licenseDIR);
	}
	
	static void writeLicense(int developer, int application, byte[] cardData)
	{
		File licenseDIR = new File(appContext.getCacheDir(), ".longtooth");
		
		if (!licenseDIR.exists()){
			licenseDIR.mkdir();
		}
		
		// The file name is the encoded digest of the 8 bytes holding the developer id then the
		// application id, the same name readLicenseFile derives.
		byte[] key = new byte[8];
		ByteUtil.writeInt(developer, key);
		ByteUtil.writeInt(application, key, 4);
		
		File licenseFile = new File(licenseDIR, ByteUtil.encode(ByteUtil.digest(key)));
		
		try
		{
			FileOutputStream licenseFileStream = new FileOutputStream(licenseFile);
			licenseFileStream.write(cardData);
			licenseFileStream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			Logger.warn(LicenseManager.class.getName() + ".saveLongToothLicense", e.getMessage());
		}

	}
	
	static byte[] readDirectoryKey()
	{
		File keyDIR = new File(appContext.getCacheDir(), ".longtooth");
		
		return readKeyFile(keyDIR);
	}
	
	static boolean storeDirectoryKey(byte[] key)
	{
		File keyDIR = new File(appContext.getCacheDir(), ".longtooth");
		
		return writeDirectoryKey(key, keyDIR);
	}
	
	static InetSocketAddress getRegisterAddress()
	{
		String hostname, port;
		int portNo;
		
		hostname = System.getProperty("longtooth.register.host");
		port = System.getProperty("longtooth.register.port");
		
		// System properties override the host and port; a port that does not parse resets the host
		// to the default while the port stays at its default.
		if (hostname == null)
		{
			hostname = "rendezvous.example";
		}
		
		portNo = 53199;
		
		if (port != null)
		{
			try
			{
				portNo = Integer.valueOf(port);
			} 
			catch (Exception e)
			{
				hostname = "rendezvous.example";
			}
		}

		hostPort = hostname + ":" + portNo;
		hostPort = ByteUtil.encode(hostPort.getBytes());
		
		InetSocketAddress socketAddress;

		try
		{
			socketAddress = new InetSocketAddress(hostname, portNo);
		}
		catch (Exception e)
		{
			socketAddress = new InetSocketAddress(hostname, portNo);
		}

		Logger.debug( LicenseManager.class.getName() + ".InetSocketAddress", hostname + ":" + portNo);
		return socketAddress;
	}
	
	static Context getContext()
	{
		return appContext;
	}
	
	private static byte[] readLicenseFile(int developer, int application, File licenseDIR)
	{
		if (licenseDIR.exists())
		{
			byte[] key = new byte[8];
			ByteUtil.writeInt(developer, key);
			ByteUtil.writeInt(application, key, 4);
			
			File licenseFile = new File(licenseDIR, ByteUtil.encode(ByteUtil.digest(key)));
			
			if (licenseFile.exists())
			{
				try
				{
					FileInputStream licenseFileStream = new FileInputStream(licenseFile);
					int fileSize = licenseFileStream.available();
					
					// Files of 65536 bytes or more are not read. That case and each other failure
					// return an empty array, and only a missing file is logged as an error.
					if (fileSize < 65536)
					{
						byte[] cardBin = new byte[fileSize];
						licenseFileStream.read(cardBin);
						
						licenseFileStream.close();
						
						return cardBin;
					}
					else
					{
						licenseFileStream.close();
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
					Logger.warn( LicenseManager.class.getName() + 
								".getLongToothLicense", e.getMessage());
				}
				
			}
			else
			{
				Logger.error( LicenseManager.class.getName() + ".getLongToothLicense" , 
						licenseDIR.getAbsolutePath() + " is not existed.");
			}
		}
		
		return new byte[0]; 
	}
	
	private static byte[] readKeyFile(File keyDIR)
	{
		if (hostPort == null)
		{
			return new byte[0];
		}
		
		if (keyDIR.exists())
		{
			File keyFile = new File(keyDIR, hostPort);
			
			if (keyFile.exists())
			{
				try
				{
					FileInputStream keyFileStream = new FileInputStream(keyFile);
					
					//check version
					int fileSize = keyFileStream.available();
					
					// The first byte is a format version that must be 1; the remaining fileSize -
					// 1 bytes are the key, matching what writeDirectoryKey stores.
					if (fileSize < 65536 && keyFileStream.read() == 1)
					{
						byte[] keyArray = new byte[fileSize - 1];
						keyFileStream.read(keyArray);
						keyFileStream.close();
						
						return keyArray;
					}
					else
					{
						keyFileStream.close();
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
					Logger.warn( LicenseManager.class.getName() + 
								".getDirectoryKey", e.getMessage());
				}
			}
		}
		
		return new byte[0]; 
	}
	
	private static boolean writeDirectoryKey(byte[] key, File keyDIR)
	{
		if (hostPort != null)
		{
			if (!keyDIR.exists()){
				keyDIR.mkdir();
			}
			
			File keyFile = new File(keyDIR, hostPort);
			
			try
			{
				FileOutputStream keyFileStream = new FileOutputStream(keyFile);
				
				keyFileStream.write(1);
				keyFileStream.write(key);
				
				keyFileStream.close();
			} catch (Exception e)
			{
				e.printStackTrace();
				Logger.warn( LicenseManager.class.getName() + 
							".saveDirectoryKey", e.getMessage());
			}
		}
		
		return false;
	}
}

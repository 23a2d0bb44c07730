/*
 * Decodes the bodies of received packets. Each nested AbstractResponse subclass passes its source
 * and one of the codes declared here to the superclass. Its setData then parses the body into a
 * new public Serializable holder, replacing any earlier one. Length-prefixed fields are read
 * through byteAt and copyField, which throw IllegalArgumentException when the body is too short or
 * malformed. The keep-alive-time and crypt parsers read fixed offsets directly instead. The
 * keep-alive and restart-register responses ignore the data they are given.
 */
package com.ralrarel.sdk.core.protocol;

import com.ralrarel.sdk.core.ObbefenPPUtils;
import com.ralrarel.sdk.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class PPResponse {
	
	// IDP From MFCB
	public static final short ACK_MFCB_TO_UNIT_REGISTER			= (short)0x5000;				//注册响应

    public static final short ACK_MFCB_TO_UNIT_KEEP_ALIVE	= (short)0x500F;				//保活响应,无消息体
    public static final short EVT_MFCB_TO_UNIT_RESTART_REGISTER	= (short)0x9200;				//重新注册请求,无消息体
    public static final short EVT_UNIT_PNP_ACK	= (short)0x9102;				//PNP网关搜索应答

    //Board to EGW Consult.
    public static final short ACK_MFCB_TO_UNIT_CRYPT_INFO		= (short)0x50b1;		//协协商加密

	//保活时间查询应答
	public static final short ACK_CONSULT_KEEP_ALIVE_TIMEOUT	= (short)0x5010;				//conult in heart

	/**
	 * Reads one byte with a bounds check. A null array or an index past the end means the body
	 * ended before a field it should contain.
	 */
	private static byte byteAt(byte data[], int index) {
		if (data == null || index < 0 || index >= data.length) {
			throw new IllegalArgumentException("Packet too short");
		}
		return data[index];
	}

	/**
	 * Copies length bytes starting at offset into a new array. The check is written as offset >
	 * data.length - length so that it cannot overflow the way offset + length could. A length byte
	 * above 127 arrives as a negative Java byte, so a declared 0xC8 is seen as -56 and rejected
	 * instead of being read as 200.
	 */
	private static byte[] copyField(byte data[], int offset, int length) {
		if (length < 0 || offset < 0 || offset > data.length - length) {
			throw new IllegalArgumentException("Invalid field length");
		}
		byte field[] = new byte[length];
		System.arraycopy(data, offset, field, 0, length);
		return field;
	}

	public static class PPRegisterACK extends AbstractResponse
	{
		public RegisterACK registerACK = null;
		public PPRegisterACK(String from) {
			super(from, ACK_MFCB_TO_UNIT_REGISTER);
		}

		@Override
		public void setData(byte data[]) throws Exception {
			registerACK = new RegisterACK();
			int index = 0;
			// The first byte is the status and selects the layout. 0x01 is followed by two LV
			// fields, broadcastNum and then egwIp. 0x02 is followed by one failure code byte. Any
			// other value carries only the status. Passing this byteAt check also guarantees that
			// the direct data[0] reads below are in range.
			if(byteAt(data, 0) == 0x01)
			{
				registerACK.registerStatus = data[index];
				index+=1;
				registerACK.broadcastNumLen = byteAt(data, index);
				index+=1;
				// For example, status 0x01, length 0x03, three bytes, then length 0x07 and seven
				// bytes puts egwIp at offsets 6 to 12 of a 13-byte body.
				registerACK.broadcastNum = copyField(data, index, registerACK.broadcastNumLen);
				index+=registerACK.broadcastNumLen;

				registerACK.egwIpLen = byteAt(data, index);
				index+=1;
				registerACK.egwIp = copyField(data, index, registerACK.egwIpLen);
				index+=registerACK.egwIpLen;
				try {
					// The address is decoded as UTF-8 only for the log line; the stored field
					// stays raw bytes.
					LogUtil.d("PPResponse", "PPRegisterACK : ", new String(registerACK.egwIp,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			else if(data[0] == 0x02)
			{
				registerACK.registerStatus = data[index];
				index+=1;
				registerACK.registerFailedCode = byteAt(data, index);
			}
			else
			{
				registerACK.registerStatus = data[index];
			}
		}
	}
	
	public static class PPKeepAliveACK extends AbstractResponse
	{
		public PPKeepAliveACK(String from) {
			super(from, ACK_MFCB_TO_UNIT_KEEP_ALIVE);
		}

		@Override
		public void setData(byte data[]) throws Exception {
		}
	}
	
	public static class PPRestartRegisterACK extends AbstractResponse
	{
		public PPRestartRegisterACK(String from) {
			super(from, EVT_MFCB_TO_UNIT_RESTART_REGISTER);
		}

		@Override
		public void setData(byte data[]) throws Exception {
		}
	}
	
	public static class PPQueryKeepAliveTimeACK extends AbstractResponse {
		public KeepAliveTimeACK keepAliveTimeACK = null;
		
		public PPQueryKeepAliveTimeACK(String from) {
			super(from, ACK_CONSULT_KEEP_ALIVE_TIMEOUT);
		}

		@Override
		public void setData(byte data[]) throws Exception {
			keepAliveTimeACK = new KeepAliveTimeACK();
			// Reads a big-endian 16-bit value from the first two bytes with no bounds check, so a
			// body shorter than two bytes throws ArrayIndexOutOfBoundsException.
			byte index = 0;

			// Masking removes sign extension from each byte. A combined value of 0x8000 or more
			// still turns negative when narrowed to short.
			int highByte = (data[index] << 8) & 0xFF00;
			int lowByte = (data[index+=1] & 0xFF);
			short keepAliveTime = (short)(highByte | lowByte);
			// The stored value is half the received value minus two, using integer division. For
			// example, 0x003C (60) gives 28, and 61 also gives 28.
			keepAliveTimeACK.keepAliveTime = (short)((keepAliveTime/2)-2);
		}

		
	}
	
	public static class KeepAliveTimeACK implements Serializable {
		private static final long serialVersionUID = 1L;
		public short keepAliveTime = 0;
	}
	

	//协商加密
	public static class PPConsultCryptACK extends AbstractResponse {
		public ConsultCryptACK cryptACK = null;
		
		public PPConsultCryptACK(String from) {
			super(from, ACK_MFCB_TO_UNIT_CRYPT_INFO);
		}

		@Override
		public void setData(byte data[]) throws Exception {
			cryptACK = new ConsultCryptACK();
			// The layout is fixed: flag at offset 0, type at 1, algorithm at 2, and a four-byte
			// codebook index at 3 to 6. The body therefore needs at least seven bytes, and these
			// reads are not bounds-checked.
			byte index = 0;
			cryptACK.cryptFlag = data[index];
			cryptACK.cryptType = data[index+=1];	
			cryptACK.cryptAlgorithm = data[index+=1];
			// Java evaluates arguments left to right, so the four pre-increments pass data[3],
			// data[4], data[5] and data[6] to ObbefenPPUtils.toInt in that order.
			cryptACK.codeBookIndex = ObbefenPPUtils.toInt(data[index+=1], data[index+=1], data[index+=1], data[index+=1]);
		}

	}
	
	public static class ConsultCryptACK implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public int codeBookIndex= 0;
		
		public byte cryptFlag 	= 0;			// 0/1. Yes/No.
		public byte cryptType 	= 0;			// 0/1。Padding/AES
		public byte cryptAlgorithm =0;					//Mode type. 0/1.CBC/ECB
	}
	
	/**
	 * broadcastNum and egwIp stay null unless the status was 0x01. registerFailedCode is set only
	 * for status 0x02.
	 */
	public static class RegisterACK implements Serializable {
		public byte registerStatus = 0x00;		
		public byte broadcastNumLen = 0x00; 
		public byte[] broadcastNum = null;
		public byte egwIpLen = 0x00; 
		public byte[] egwIp = null;
		public byte registerFailedCode = 0x00;
		
		private static final long serialVersionUID = 1L;
		
	}

	/**PNP协议包**/
	public static class PPPnpDiscoverACK extends AbstractResponse {
		public PnpDiscoverACK pnpDiscoverACK = null;

		public PPPnpDiscoverACK(String from) {
			super(from, EVT_UNIT_PNP_ACK);
		}

		@Override
		public void setData(byte data[]) throws Exception {
			// Reads four LV fields in order: phoneNumber, password, url, key. The holder is
			// assigned before parsing, so a short body throws with the earlier fields filled and
			// the later ones still null.
			pnpDiscoverACK = new PnpDiscoverACK();
			int index = 0;
			pnpDiscoverACK.phoneNumberLen = byteAt(data, index);
			index+=1;
			pnpDiscoverACK.phoneNumber = copyField(data, index, pnpDiscoverACK.phoneNumberLen);
			index+=pnpDiscoverACK.phoneNumberLen;

			pnpDiscoverACK.passwordLen = byteAt(data, index);
			index+=1;
			pnpDiscoverACK.password = copyField(data, index, pnpDiscoverACK.passwordLen);
			index+=pnpDiscoverACK.passwordLen;
			pnpDiscoverACK.urlLen = byteAt(data, index);
			index+=1;
			pnpDiscoverACK.url = copyField(data, index, pnpDiscoverACK.urlLen);
			index+=pnpDiscoverACK.urlLen;
			pnpDiscoverACK.keyLen = byteAt(data, index);
			index+=1;
			pnpDiscoverACK.key = copyField(data, index, pnpDiscoverACK.keyLen);
			index+=pnpDiscoverACK.keyLen;
		}
	}

	public static class PnpDiscoverACK implements Serializable {

		private static final long serialVersionUID = 1L;

		public byte phoneNumberLen = 0x00;
		public byte[] phoneNumber = null;//character

		public byte passwordLen = 0x00;
		public byte[] password = null;//character

		public byte urlLen = 0x00;
		public byte[] url = null;

		public byte keyLen = 0x00;
		public byte[] key = null;

		/**
		 * Returns true only when every array is present and its length equals its declared length.
		 * This always holds after a setData that returned normally, because copyField creates each
		 * array with exactly the declared length. A parse that threw partway leaves later arrays
		 * null, so the result is false.
		 */
		public boolean isCorrect(){
			if(password == null || password.length != passwordLen){
				return false;
			}
			if(phoneNumber == null || phoneNumber.length != phoneNumberLen){
				return false;
			}
			if(url == null || url.length != urlLen){
				return false;
			}
			if(key == null || key.length != keyLen){
				return false;
			}
			return true;
		}

	}
	
}

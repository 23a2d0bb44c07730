/*
 * Builds the request bodies the client sends. Each nested AbstractCommand subclass passes its
 * destination and one of the command codes declared here to the superclass, keeps its parameters
 * in fields, and serializes them in getData. String fields are written as a one-byte length
 * followed by the bytes from ObbefenPPUtils.StringToUTF8Byte. Numeric fields go at fixed offsets
 * with no prefix.
 */
package com.ralrarel.sdk.core.protocol;

import com.ralrarel.sdk.core.ObbefenPPUtils;

public class PPCommand {

	// IDP TO MFCB
	public static final short CMD_IDP_TO_MFCB_REGISTER			= (short)0x1000;				//注册命令
	public static final short CMD_IDP_TO_MFCB_KEEP_ALIVE	= (short)0x100F;				//保活命令.无消息体

	// IPHONE TO MFCB
	public static final short EVT_IPHONE_TO_MFCB_REPORT_DEVICE_TOKEN	= (short)0x9021;		//上报推送标识.

	// Unit TO MFCB
	public static final short EVT_UNIT_PNP_DISCOVER	= (short)0x9101;		//PNP网关搜索指令

	//保活时间查询消息
	public static final short CMD_CONSULT_KEEP_ALIVE_TIMEOUT	= (short)0x1010;		//Consult keep alive.

	//EGW TO Board 协商加密
	public static final short CMD_UNIT_TO_MFCB_CRYPT_INFO		= (short)0x10b1;		//协商加密


	/*量产软件指令集定义*/

	/**
	 * 注册请求
	 * <P>客户端与目标服务器通信认证前必须注册获得token
	*/
	public static final class PPRegisterCMD extends AbstractCommand
	{
		
		private String username		= "";
		private String password	= "";
		private byte deviceType = 0;
		private String appVersion	= "";
		public PPRegisterCMD(String to, String username, String password, byte deviceType, String appVersion) {
			// The command code is fixed for each class, so instances differ only in destination
			// and body values.
			super(to, CMD_IDP_TO_MFCB_REGISTER);
			this.username = username;
			this.password = password;
			this.deviceType = deviceType;
			this.appVersion = appVersion;
		}
		
		@Override
		public String getUsername() {
			return username;
		}

		@Override
		public byte[] getData() throws Exception {
			// All four strings are encoded before the buffer is allocated, so its exact size is
			// known up front; getAddress is inherited from AbstractCommand.
			byte usernameBytes[] = ObbefenPPUtils.StringToUTF8Byte(username);
			byte passwordBytes[] = ObbefenPPUtils.StringToUTF8Byte(password);
			byte versionBytes[] = ObbefenPPUtils.StringToUTF8Byte(appVersion);
			byte addressBytes[] = ObbefenPPUtils.StringToUTF8Byte(getAddress());
			
			// The layout is username LV, password LV, one raw deviceType byte, version LV, then
			// address LV. For example, with 2, 1, 1 and 0 encoded bytes the buffer is
			// 1+2+1+1+1+1+1+1+0 = 9 bytes.
			byte buffer[] = new byte[1 + usernameBytes.length + 1 + passwordBytes.length + 1 + 1 + versionBytes.length + 1 + addressBytes.length];  //LVLV			
			int index = 0;
			// The length is cast to a single byte, so each string must encode to at most 255
			// bytes. Lengths from 128 to 255 become negative Java bytes but keep the same unsigned
			// bit pattern.
			buffer[index++] =  (byte)usernameBytes.length;
			System.arraycopy(usernameBytes, 0, buffer, index, usernameBytes.length);
			index+=usernameBytes.length;
			buffer[index++] =  (byte)passwordBytes.length;
			System.arraycopy(passwordBytes, 0, buffer, index, passwordBytes.length);
			index+=passwordBytes.length;
			// deviceType has no length prefix, so a reader must consume exactly one byte here
			// before the version length.
			buffer[index++] = deviceType;
			buffer[index++] =  (byte)versionBytes.length;
			System.arraycopy(versionBytes, 0, buffer, index, versionBytes.length);
			index+=versionBytes.length;
			buffer[index++] =  (byte)addressBytes.length;
			System.arraycopy(addressBytes, 0, buffer, index, addressBytes.length);
			index+=addressBytes.length;
			return buffer;
		}
	}
	
	
	/**
	 * 保活请求
	 * <P>客户端定期发送该请求给服务器来保持连接会话
	*/
	public static final class PPKeepAliveCMD extends AbstractCommand
	{

		public PPKeepAliveCMD(String to) {
			super(to, CMD_IDP_TO_MFCB_KEEP_ALIVE);
		}

		@Override
		public byte[] getData() throws Exception {
			// Returns null rather than an empty array, in line with the keep-alive code's note
			// that this message has no body.
			return null;
		}
		
	}

	public static final class PPConsultCryptCMD extends AbstractCommand
	{
		private byte cryptSupport		= 0;
		private byte cryptType			= 0;			//0/1。Padding/AES
		private byte cryptAlgorithm	= 0;			//Mode type. 0/1.CBC/ECB
		private int codeBookMinIndex	= 0;
		private int codeBookMaxIndex	= 0;
		public PPConsultCryptCMD(String to, byte cryptSupport, byte cryptType, byte cryptAlgorithm, int codeBookMinIndex, int codeBookMaxIndex) {
			super(to, CMD_UNIT_TO_MFCB_CRYPT_INFO);
			this.cryptSupport = cryptSupport;
			this.cryptType = cryptType;
			this.cryptAlgorithm = cryptAlgorithm;
			this.codeBookMinIndex = codeBookMinIndex;
			this.codeBookMaxIndex = codeBookMaxIndex;
		}
		
		@Override
		public byte[] getData() throws Exception {
			int index = 0;
			byte [] byteCodeBookMinIndex = ObbefenPPUtils.to4Bytes(codeBookMinIndex);
			byte [] byteCodeBookMaxIndex = ObbefenPPUtils.to4Bytes(codeBookMaxIndex);
			// The body is a fixed 11 bytes: three flag bytes at offsets 0 to 2, the minimum
			// codebook index at 3 to 6 and the maximum at 7 to 10. Each index is laid out by
			// ObbefenPPUtils.to4Bytes.
			byte buffer[] = new byte[1 + 1 + 1 + 4 + 4];
			buffer[index++] = cryptSupport;
			buffer[index++] = cryptType;
			buffer[index++] = cryptAlgorithm;
			// The copies use the arrays' own lengths, so the 11-byte layout holds only when
			// to4Bytes returns exactly four bytes.
			System.arraycopy(byteCodeBookMinIndex, 0, buffer, index, byteCodeBookMinIndex.length);
			index+=byteCodeBookMinIndex.length;
			System.arraycopy(byteCodeBookMaxIndex, 0, buffer, index, byteCodeBookMaxIndex.length);
			index+=byteCodeBookMaxIndex.length;
			return buffer;
		}
	}

	/**PNP协议包**/
	public static class PPPnpDiscverCMD extends AbstractCommand
	{
		private byte unitType		= 0;			//0 mfu 1 pnp
		private byte unitSubType	= 0;			//如果为PNP，区分遥控器，路由器等
		public PPPnpDiscverCMD(String to, byte unitType, byte unitSubType) {
			super(to, EVT_UNIT_PNP_DISCOVER);
			this.unitType = unitType;
			this.unitSubType = unitSubType;
		}

		@Override
		public byte[] getData() throws Exception {
			// The body is two bytes, unitType at offset 0 and unitSubType at offset 1, with no
			// length prefixes.
			byte buffer[] = new byte[1 + 1];
			buffer[0] = unitType;
			buffer[1] = unitSubType;
			return buffer;
		}
	}

	/**
	 * 保活超时查询
	 */
	public static final class PPQueryKeepAliveTimeCMD extends AbstractCommand
	{
		private short keepAliveTime	= 0;
		public PPQueryKeepAliveTimeCMD(String to, short keepAliveTime) {
			super(to, CMD_CONSULT_KEEP_ALIVE_TIMEOUT);
			this.keepAliveTime = keepAliveTime;
		}

		@Override
		public byte[] getData() throws Exception {
			// Fixed 2-byte body holding only keepAliveTime, split by ObbefenPPUtils.toByte with true
			// first and false second.
			byte buffer[] = new byte[0 + 2];
			buffer[0] = ObbefenPPUtils.toByte(keepAliveTime, true);
			buffer[1] = ObbefenPPUtils.toByte(keepAliveTime, false);			
			return buffer;
		}
		
	}

	/*IPHONE指令集定义*/
	/**
	 * 上报推送标识.
	*/
	public static class PPReportDeviceTokenCMD extends AbstractCommand
	{
		
		private String deviceToken	= "";
		private String deviceLanguage	= "";
		public PPReportDeviceTokenCMD(String to, String deviceToken, String deviceLanguage) {
			super(to, EVT_IPHONE_TO_MFCB_REPORT_DEVICE_TOKEN);
			this.deviceToken = deviceToken;
			this.deviceLanguage = deviceLanguage;
		}
		
		@Override
		public byte[] getData() throws Exception {

			// Both strings are encoded first so the buffer can be sized exactly. For example, a
			// 64-byte token and a 2-byte language give 1+64+1+2 = 68 bytes.
			byte deviceTokenBuff[] = ObbefenPPUtils.StringToUTF8Byte(deviceToken);			
			byte deviceLanguageBuff[] = ObbefenPPUtils.StringToUTF8Byte(deviceLanguage);			

			byte buffer[] = new byte[1 + deviceTokenBuff.length + 1 + deviceLanguageBuff.length];  //LVLV
			int index = 0;
			// Each length prefix is a single byte, so each string must encode to at most 255 bytes
			// to round-trip.
			buffer[index++] =  (byte)deviceTokenBuff.length;
			System.arraycopy(deviceTokenBuff, 0, buffer, index, deviceTokenBuff.length);
			index+=deviceTokenBuff.length;
			buffer[index++] =  (byte)deviceLanguageBuff.length;
			System.arraycopy(deviceLanguageBuff, 0, buffer, index, deviceLanguageBuff.length);
			index+=deviceLanguageBuff.length;
			return buffer;
		}
		
	}
}

package com.ralrarel.sdk.core;

/**
 * Constants shared by the core package: the frame head length and payload limit, keep-alive
 * settings, message codes and sub-codes for SingleNetManager's handler, encryption support flags,
 * class names held as strings, and broadcast action strings. The codes in each group overlap
 * (several groups use 0, 1 and 2), so a sub-code only has meaning together with the message code
 * it is sent with.
 */
public class PrivateConstant {

    public final static long misKeepAliveTimes = 1L;
    public final static long KeepAliveInterval = 8000L; 
    /**
     * PnpDiscoverProcessor splits frames at this offset: bytes 0 to 39 are the head, and the
     * payload starts at byte 40.
     */
    public final static int FrameHeadLen = 40;  
    /**
     * Equal to 1024 × 1024 bytes.
     */
    public final static int PayLoadLimit = 1048576; 
    public final static short KeepAliveTime = (short) 45;   
    /**
     * Used as Message.what in SingleNetManager; the SyncAccount_*, SyncConnection_* and
     * PnpCommand_* values below travel in arg1.
     */
    public final static short SendCommand = 0X0003; 
    public final static short SyncAccount = 0X0000; 
    public final static short SyncConnection = 0X0002;  
    public final static short SyncSingleAccount = 0X0001;   
    public final static short PnpCommand = 5;   
    public final static short AcceptResponse = 4;   
    /**
     * Sub-codes of SyncAccount; SingleNetManager handles Add, Removed and AddAutoPnp.
     */
    public final static short SyncAccount_Add = 0;  
    public final static short SyncAccount_Removed = 1;  
    public final static short SyncAccount_RemovedAll = 2;   
    public final static short SyncAccount_ObtainAll = 3;    
    public final static short SyncAccount_AddAutoPnp = 4;   
    public final static short SyncConnection_Connected = 0; 
    public final static short SyncConnection_ConnectFailed = 1; 
    public final static short SyncConnection_Disconnected = 2;  
    public final static short SyncConnection_LTConnected = 3;   
    public final static short SyncConnection_LTDisconnected = 4;    
    public final static short SyncConnection_KeepAlive = 5; 
    public final static byte SUPPORT_CRYPT_TYPE = 1;
    public final static byte SUPPORT_CRYPT_ALGORITHM_AES = 0X01;
    /**
     * The supported algorithm list, which currently holds only the AES code defined above.
     */
    public final static byte[] SUPPORT_CRYPT_ALGORITHMS = {SUPPORT_CRYPT_ALGORITHM_AES}; 
    public final static byte IS_SUPPORT_CRYPT = 1;

    /**
     * Sub-codes of PnpCommand, mapped by SingleNetManager to MultiNetManager.startPnp and stopPnp.
     */
    public final static short PnpCommand_Start = 0X0000;
    public final static short PnpCommand_Stop = 0X0001;

    public final static String EventBusClassName = "org.greenrobot.eventbus.EventBus"; 
    public final static String LongToothClassName = "xpod.longtooth.LongTooth"; 

    public final static String StartUpLongTooth_Action = "com.ralrarel.sdk.action.startuplongtooth"; 
    public final static String KeepAlive_Action = "com.ralrarel.sdk.action.keepalive";   
    public final static String KeepAliveStartTimer_Action = "com.ralrarel.sdk.action.keepalivestarttimer";   
    public final static String KeepAliveStopTimer_Action = "com.ralrarel.sdk.action.keepalivestoptimer";   
    public final static String StopSDKService_Action = "com.ralrarel.sdk.action.stopsdkservice";  
    public final static String ClearApplication_Action = "com.ralrarel.sdk.action.clearapplication"; 

    /**
     * Volatile so that a write on one thread is seen by readers on other threads without locking.
     */
    public static volatile boolean networkEnable = true; 
}

package xpod.longtooth;

/**
 * Listens to the broadcasts of one service (LongTooth.addBroadcastListener).
 */
public interface LongToothBroadcastListener
{
	/**
	 * @param longToothId the broadcaster's LongTooth id
	 * @param service     the service name
	 * @param arguments   the broadcast arguments, null if none
	 */
	void onBroadcast(String longToothId, String service, byte[] arguments);
}

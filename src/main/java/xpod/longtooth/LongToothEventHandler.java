package xpod.longtooth;

/**
 * Receives the LongTooth events, one at a time and in the order they happened, on a worker
 * thread: 131073 started (registered), 131077 keep-alive, 131072 stopped (the register server is
 * gone), 163843 peer not online (obj is the peer's LongTooth id), 131075 licence applied.
 */
public abstract class LongToothEventHandler
{
	public abstract void onEvent(int event, Object obj, Arguments args);
}

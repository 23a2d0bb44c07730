package xpod.longtooth;

/**
 * A LongTooth call that cannot be made: not started, not registered, or bad arguments.
 */
public class LongToothException extends Exception
{
	public LongToothException(String message)
	{
		super(message);
	}
}

package xpod.longtooth;

/**
 * The library's log, written to java.util.logging (logcat on Android). Debug is FINE.
 */
final class Logger
{
	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("xpod.longtooth");

	private Logger()
	{
	}

	static void debug(String tag, String message)
	{
		LOG.fine(tag + ": " + message);
	}

	static void warn(String tag, String message)
	{
		LOG.warning(tag + ": " + message);
	}

	static void error(String tag, String message)
	{
		LOG.severe(tag + ": " + message);
	}
}

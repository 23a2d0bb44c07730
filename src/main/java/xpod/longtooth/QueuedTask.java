package xpod.longtooth;

/**
 * A task in DataChunk's ordered queue. port says where it came from (Registry.EVENTS for
 * events, Client.REQUESTS for calls, responses and broadcasts) and names it when it fails.
 */
final class QueuedTask implements Runnable
{
	private final Runnable task;
	private final int port;

	QueuedTask(Runnable task, int port)
	{
		this.task = task;
		this.port = port;
	}

	@Override
	public void run()
	{
		try
		{
			task.run();
		}
		catch (RuntimeException e)
		{
			Logger.error("QueuedTask", "task of port " + port + " failed: " + e);
		}
	}
}

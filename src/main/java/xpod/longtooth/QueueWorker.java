package xpod.longtooth;

/**
 * Runs the tasks of DataChunk.taskQueue one after another, in the order they were queued, so
 * that events and calls reach the application in the order they arrived.
 */
final class QueueWorker implements Runnable
{
	@Override
	public void run()
	{
		while (true)
		{
			QueuedTask task = DataChunk.taskQueue.poll();

			if (task != null)
			{
				task.run();
				continue;
			}

			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}

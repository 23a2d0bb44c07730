/*
 * Wraps a byte array with a read cursor that read advances, and also holds the static thread pool
 * and port-tagged task queue; startExecutor assigns both and starts a QueueWorker, so it has to
 * run before submitTask or enqueueTask.
 */
package xpod.longtooth;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据缓冲区
 */
class DataChunk
{
	private byte[] data;
	private int remaining;
	private int offset;

	static void startExecutor(int nThreads)
	{
		taskQueue = new ConcurrentLinkedQueue<QueuedTask>();
		executor = Executors.newFixedThreadPool(nThreads);
		executor.submit(new QueueWorker());
	}

	DataChunk(byte[] data, int offset, int remaining)
	{
		this.data = data;
		this.offset = offset;
		this.remaining = remaining;
	}

	final byte[] getData()
	{
		return data;
	}

	final int getRemaining()
	{
		return remaining;
	}

	final int read(byte[] buffer, int offset, int needCount)
	{
		if (needCount <= 0)
		{
			return 0;
		}

		// Asking past the end returns only what is left: with remaining 10 and needCount 16, read
		// copies and returns 10 and leaves remaining at 0.
		if (needCount > remaining)
		{
			System.arraycopy(data, this.offset, buffer, offset, remaining);
			int count = remaining;

			this.offset += remaining;
			this.remaining = 0;

			return count;
		}
		else
		{
			System.arraycopy(data, this.offset, buffer, offset, needCount);
			this.offset += needCount;
			this.remaining -= needCount;

			return needCount;
		}
	}

	static ExecutorService executor;
	static ConcurrentLinkedQueue<QueuedTask> taskQueue;

	static void submitTask(Runnable task)
	{
		executor.submit(task);
	}

	static void enqueueTask(Runnable task, int port)
	{
		if (task != null)
		{
			taskQueue.add(new QueuedTask(task, port));
		}
	}
}

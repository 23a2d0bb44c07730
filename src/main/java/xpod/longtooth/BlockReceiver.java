package xpod.longtooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The receiving end of a stream, read as an InputStream. Blocks come in packets of totalBlocks
 * blocks (the last packet may be shorter: validBlocks); the blocks of activePacket are kept until
 * the packet is whole, then handed to the reader in order as DataChunks. The stream ends after
 * the last block; read fails if the receiver is closed before that.
 */
abstract class BlockReceiver extends InputStream
{
	final Queue<DataChunk> chunks = new ConcurrentLinkedQueue<DataChunk>();
	final ReentrantLock lock = new ReentrantLock();
	int activePacket;
	boolean scheduled;
	volatile boolean closed;
	/** blocks per packet */
	int totalBlocks;
	/** blocks of the active packet when it is a short last one, else 0 */
	int validBlocks;
	/** size of each block of the active packet, -1 while missing */
	final int[] blockSizes;
	final byte[][] blockBuffers;
	final int[] blockStarts;

	private final Condition arrived = lock.newCondition();
	private int remainingBlocks;
	private int receivedBlocks;
	private boolean complete;

	BlockReceiver(int blockCount)
	{
		totalBlocks = blockCount;
		blockSizes = new int[blockCount];
		blockBuffers = new byte[blockCount][];
		blockStarts = new int[blockCount];

		for (int i = 0; i < blockCount; i++)
		{
			blockSizes[i] = -1;
		}
	}

	abstract void onTimer();

	abstract void onClose();

	/** Sets the number of blocks of the whole stream. */
	final void expect(int blocks)
	{
		lock.lock();
		remainingBlocks = blocks;
		update();
		lock.unlock();
	}

	/** @return true once every block has been received */
	final boolean isComplete()
	{
		lock.lock();

		try
		{
			return complete;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Keeps block blockNo of the active packet.
	 *
	 * @return count, or -1 if the block is a duplicate or not of this packet
	 */
	int putBlock(int blockNo, byte[] data, int offset, int count)
	{
		lock.lock();

		try
		{
			int blocks = Math.min(totalBlocks, remainingBlocks);

			if (complete || closed || blockNo < 0 || blockNo >= blocks || blockSizes[blockNo] != -1)
			{
				return -1;
			}

			blockBuffers[blockNo] = data;
			blockStarts[blockNo] = offset;
			blockSizes[blockNo] = count;

			if (++receivedBlocks == blocks)
			{
				for (int i = 0; i < blocks; i++)
				{
					chunks.add(new DataChunk(blockBuffers[i], blockStarts[i], blockSizes[i]));
					blockBuffers[i] = null;
					blockSizes[i] = -1;
				}

				receivedBlocks = 0;
				remainingBlocks -= blocks;
				activePacket++;
				update();
				arrived.signalAll();
			}

			return count;
		}
		finally
		{
			lock.unlock();
		}
	}

	private void update()
	{
		validBlocks = remainingBlocks < totalBlocks ? remainingBlocks : 0;
		complete = remainingBlocks == 0;
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];

		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException
	{
		if (count <= 0)
		{
			return 0;
		}

		lock.lock();

		try
		{
			while (true)
			{
				DataChunk chunk = chunks.peek();

				if (chunk != null)
				{
					int read = chunk.read(buffer, offset, count);

					if (chunk.getRemaining() == 0)
					{
						chunks.poll();
					}

					if (read > 0)
					{
						return read;
					}
				}
				else if (complete)
				{
					return -1;
				}
				else if (closed)
				{
					throw new IOException("stream closed before its end");
				}
				else
				{
					// chunks may also be added without the lock (DataDestination.queueBuffer)
					arrived.await(100, TimeUnit.MILLISECONDS);
				}
			}
		}
		catch (InterruptedException e)
		{
			throw new InterruptedIOException();
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void close() throws IOException
	{
		lock.lock();
		closed = true;
		arrived.signalAll();
		lock.unlock();
	}
}

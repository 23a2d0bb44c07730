/*
 * Receives one session in one of two ways. It can take an argument buffer filled by setBuffer and
 * receive and answered with continue or finish packets. Or, once init gets a non-zero block count
 * and creates a DestinationTimer, it can take numbered packets of blocks. Blocks for the
 * receiver's active packet go straight to it, and blocks for the next packet wait in the 256-slot
 * arrays until onTimer moves them. isAlive re-runs onTimer about once a second, and after close
 * lastActivity is -1, so isAlive returns false.
 */
package xpod.longtooth;

import java.io.IOException;
import java.net.SocketAddress;

 /**
  * 数据接收端
  */
 abstract class DataDestination
 {
 	private BlockReceiver timer ;
 	private int sessionNo;
 	private int currentPacket;
 	private int blockCount;
 	private int receivedLength;
 	private int expectedLength;
 	private long lastActivity;
 	private byte[] buffer;
 	/**
 	 * Parked blocks of the next packet; a blockLengths entry of -1 marks an empty slot.
 	 */
 	private byte[][] blocks;
 	private int[] blockOffsets;
 	private int[] blockLengths;

 	private PacketId localId, remoteId;
 	private Endpoint sender, receiver;
 	private Session session;
 	
 	DataDestination(Session session_)
 	{
 		lastActivity = 0;

 		blocks = new byte[256][];
 		blockLengths = new int[256];
 		blockOffsets = new int[256];
 		session = session_;

 		for (int i = 0; i < 256; i++)
 		{
 			blockLengths[i] = -1;
 		}
 	}

 	final Session getSession()
 	{
 		return session;
 	}

 	final void closeTimer()
 	{
 		BlockReceiver t = timer;
 		
 		if (t != null)
 		{
 			try
 			{
 				t.close();
 			}
 			catch (IOException e)
 			{
 				e.printStackTrace();
 			}
 		}
 	}

 	final Endpoint getSender()
 	{
 		return sender;
 	}

 	final Endpoint getReceiver()
 	{
 		return receiver;
 	}

 	final PacketId getRemoteId()
 	{
 		return remoteId;
 	}

 	final PacketId getLocalId()
 	{
 		return localId;
 	}

 	final void init(Endpoint receiver, Endpoint sender,
 				PacketId localId, PacketId remoteId, int sessionNo, int blockCount)
 	{
 		this.sender = sender;
 		this.receiver = receiver;
 		this.localId = localId;
 		this.remoteId = remoteId;
 		this.sessionNo = sessionNo;

 		// A zero count leaves timer null, and isAlive and scheduleTimer then skip the block path;
 		// otherwise only the low 8 bits are kept, so 300 becomes 44.
 		if  (blockCount != 0)
 		{
 			this.blockCount = (blockCount & 0x0FF);

 			timer = new DestinationTimer(this.blockCount);
 		}
 	}

 	final void setBuffer(byte[] buffer, int receivedLength, int expectedLength)
 	{
 		this.buffer = buffer;
 		this.receivedLength = receivedLength;
 		this.expectedLength = expectedLength;
 	}

 	public byte[] getArguments()
 	{
 		return buffer;
 	}

 	int getSessionNo()
 	{
 		return sessionNo;
 	}

 	public final BlockReceiver getBlockReceiver()
 	{
 		return timer;
 	}

 	/** 如果返回true，表示数据尚未接收完整，已请求继续发送 */
 	final boolean sendPending(SocketAddress remoteSocketAddress)
 	{
 		if (expectedLength > receivedLength)
 		{
 			PacketSender.sendContinue(sender, receiver, localId, remoteId, sessionNo, remoteSocketAddress);

 			return true;
 		}

 		return false;
 	}

 	/** 如果返回true，表示传送接收结束 */
 	final boolean receive(byte[] data, int offset, int count, SocketAddress remoteSocketAddress)
 	{
 		// Data is taken only while bytes are still expected and the chunk fits. With
 		// expectedLength 100 and receivedLength 60, a 30-byte chunk is copied, a continue is sent
 		// and false returned; a 50-byte chunk is not copied and falls through to finish.
 		if ((expectedLength > receivedLength) && (receivedLength + count) <= expectedLength)
 		{
 			ByteUtil.copy(buffer, receivedLength, data, offset, count);

 			receivedLength += count;

 			if (expectedLength > receivedLength)
 			{
 				PacketSender.sendContinue(sender, receiver, localId, remoteId, sessionNo, remoteSocketAddress);
 				return false;
 			}
 		}

 		PacketSender.sendFinish(sender, receiver, localId, remoteId, sessionNo, remoteSocketAddress);

 		return true;
 	}

 	final void queueBuffer(byte[] buffer, int offset, int used)
 	{
 		timer.chunks.add(new DataChunk(buffer, 14 + 6, used));
 	}

 	final void onBlock(int packetNo, int blockNo, byte[] data, int offset, int count)
 	{
 		// For the packet being assembled, the first block seen moves currentPacket one past it and
 		// acks that next number with every block flagged; a negative putBlock result is logged as
 		// a duplicate.
 		if (packetNo == timer.activePacket)
 		{
 			if (currentPacket <= packetNo)
 			{
 				currentPacket = packetNo + 1;

 				byte[] cacheBlocks = new byte[blockCount];

 				for (int j = 0; j < blockCount; j++)
 				{
 					cacheBlocks[j] = 1;
 				}

 				PacketSender.sendAck(sender, receiver, localId, remoteId, sessionNo, currentPacket, cacheBlocks, session.getRemoteAddress());
 			}

 			if (timer.putBlock(blockNo, data, offset, count) < 0)
 			{
 				Registry.log("DataDestination setData", "write", "incoming packet[%d] block[%d] duplicate", packetNo, blockNo);
 				return;
 			}
 		}
 		else
 		if (packetNo == currentPacket)
 		{
 			// Blocks of the following packet are parked here, with a repeat of the same blockNo
 			// overwriting the earlier one, until onTimer sees activePacket reach currentPacket.
 			blocks[blockNo] = data;
 			blockOffsets[blockNo] = offset;
 			blockLengths[blockNo] = count;
 		}
 		else
 		{
 			Registry.log("DataDestination", "write", "incoming packet[%d] is not current packet[%d]", packetNo, timer.activePacket);
 		}
 	}

 	final boolean isAlive()
 	{
 		// lastActivity stays 0 until onTimer first runs, so nothing is resent before
 		// scheduleTimer; after that, a call more than 1000 ms after the last run refreshes the
 		// session and re-runs onTimer.
 		if ((timer != null) && (blockCount < 255) && (lastActivity > 0))
 		{
 			long current = System.currentTimeMillis();

 			if (current - lastActivity > 1000 )
 			{
 				lastActivity = current;

 				session.refresh();

 				timer.onTimer();

 				System.out.println("LTDataDestination reload");
 			}
 		}

 		return lastActivity != -1;
 	}

 	final void scheduleTimer()
 	{
 		if (timer != null && blockCount < 255)
 		{
 			// The lock makes the first onTimer run happen once even when several threads schedule
 			// together.
 			timer.lock.lock();
 			
 			if (! timer.scheduled)
 			{
 				timer.scheduled = true;
 				timer.onTimer();
 			}

 			timer.lock.unlock();
 		}
 	}

 	//-------------------------------------------------------------------------
 	final class DestinationTimer extends BlockReceiver
 	{
 		private DataDestination owner;

 		public DestinationTimer(int blockCount)
 		{
 			super(blockCount);
 			owner = DataDestination.this;
 		}

 		@Override
 		final void onTimer()
 		{
 			long current = System.currentTimeMillis();
 			owner.lastActivity = current;

 			// Once the receiver's activePacket has caught up with currentPacket, the parked blocks
 			// are handed over and their slots reset to -1.
 			if (owner.currentPacket == owner.timer.activePacket && owner.currentPacket > 0)
 			{
 				for (int i = 0; i < owner.blockCount; i++)
 				{
 					if (owner.blockLengths[i] != -1)
 					{
 						owner.timer.putBlock(i, owner.blocks[i], owner.blockOffsets[i], owner.blockLengths[i]);
 						owner.blockLengths[i] = -1;
 					}
 				}
 			}

 			int packetNo = activePacket;

 			byte[] cacheBlocks = new byte[owner.blockCount];

 			if (! closed)
 			{
 				int count = totalBlocks;

 				// The ack bitmap flags 1 for each block still missing within the first count
 				// blocks. With totalBlocks 4, validBlocks 2 and sizes [10,-1,-1,-1], it becomes
 				// [0,1,0,0]; a closed receiver sends all zeros.
 				if (validBlocks > 0)
 				{
 					count = validBlocks;
 				}

 				// mark each missing block within count
 				for (int i = 0; i < totalBlocks; i++)
 				{
	 				if (i < count)
	 				{
	 					cacheBlocks[i] = (blockSizes[i] == -1 ? (byte)1 : 0);
	 				}
	 				else
	 				{
	 					cacheBlocks[i] = 0;
	 				}
 				}
 			}

 			PacketSender.sendAck(owner.sender, owner.receiver, owner.localId, owner.remoteId, owner.sessionNo, packetNo, cacheBlocks, owner.session.getRemoteAddress());
 		}

 		@Override
 		final void onClose()
 		{
 			owner.lastActivity = -1;

 			PacketSender.sendClose(owner.sender, owner.receiver, owner.localId, owner.remoteId, owner.sessionNo, owner.session.getRemoteAddress());
 		}

		@Override
		public final void close() throws IOException
		{
			// onClose runs only when closed was false on entry and super.close returned without
			// throwing.
			if (! closed)
			{
				super.close();
				onClose();
			}
		}
 	}
 }

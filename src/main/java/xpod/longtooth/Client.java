/*
 * Runs one LongTooth instance over a single UDP socket. A timer thread calls tick every 250 ms to
 * register, keep alive, resend unanswered requests and drop stale calls. The socket's receive path
 * enters handlePacket, which accepts only packets from the current server address and dispatches
 * on the type byte. Outgoing calls live in calls, keyed by call id, until the peer's FINISH or
 * CLOSE, too many tries or expiry; received calls live in incoming until 30 s pass without a
 * packet. registered, lastHeard and lastSent are guarded by the Client's monitor, each Call and
 * Incoming by its own, and finished calls, replies and broadcasts reach the application through
 * DataChunk's ordered queue on port REQUESTS.
 */
package xpod.longtooth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The LongTooth engine. One UDP socket talks to the register server
 * (LicenseManager.getRegisterAddress), which gives this instance its id and relays every call
 * to and from the peers; the packets are described in PacketSender.
 * <ul>
 * <li>Start: REGISTER until REGISTERED, then event 131073; KEEPALIVE every 5 s, each answer
 * posts 131077; 15 s without a word from the server posts 131072, and registering starts
 * again. The licence is verified from its cache; when there is none, the server is asked
 * for one. Without a licence the client runs as it is (an invalid licence is ignored).</li>
 * <li>Call: arguments of up to 512 bytes go in the REQUEST; a stream is cut into blocks of
 * up to 1376 bytes (DatagramInputStream) that the receiver asks for with ACKs, packet by
 * packet. The call's handler hears when the peer has it all (FINISH or CLOSE).</li>
 * <li>Receive: a DataDestination per call; its BlockReceiver is the stream the Service reads.
 * The Service registered under the call's name gets the call once it has fully arrived,
 * in arrival order.</li>
 * <li>A call to an id that is not online posts 163843 with that id.</li>
 * </ul>
 */
final class Client extends DatagramSocketBase
{
	/** QueuedTask port of calls, responses and broadcasts */
	static final int REQUESTS = 1;

	private static final String TAG = "Client";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Checked both when sending and when a REQUEST or BROADCAST arrives; a larger payload has to
	 * travel as a stream.
	 */
	private static final int ARGUMENTS_MAX = 512;
	/**
	 * Upper bound on blocks per DATA packet; with the 2-byte packet number this caps a stream at
	 * 0xFFFF * 64 = 4,194,240 blocks.
	 */
	private static final int BLOCKS_PER_PACKET = 64;
	/**
	 * The timer period; every interval below is only checked on a tick, so RESEND really fires
	 * 1000 to 1250 ms after the last send.
	 */
	private static final long TICK = 250;
	private static final long KEEPALIVE = 5000;
	/**
	 * Three keep-alive periods, counted from the last packet of any kind received from the server.
	 */
	private static final long SERVER_TIMEOUT = 15000;
	private static final long RESEND = 1000;
	/**
	 * Counts every send of a REQUEST, the first included: sends at about 0, 1, 2, 3 and 4 s, and
	 * on the tick after about 5 s the call is given up.
	 */
	private static final int REQUEST_TRIES = 5;
	/**
	 * Outgoing and received calls are both dropped after 30 s without a packet for them.
	 */
	private static final long EXPIRY = 30000;

	private final int developerId;
	private final int applicationId;
	private final String publicKey;
	/**
	 * nextInt(0xFFFFE) gives 0 to 0xFFFFD, so the session number lies in 1 to 0xFFFFE and is never
	 * 0; it goes into every PacketId this client makes.
	 */
	private final int sessionNo = 1 + new Random().nextInt(0xFFFFE);
	private final AtomicInteger sequence = new AtomicInteger();
	/**
	 * Written by callers and read and pruned by the timer and receive threads, hence the
	 * concurrent map.
	 */
	private final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
	/**
	 * Keyed by "peer/call id", so equal call ids from two peers do not collide.
	 */
	private final Map<String, Incoming> incoming = new ConcurrentHashMap<String, Incoming>();
	private final ScheduledExecutorService timer;
	/**
	 * Re-read from LicenseManager before each REGISTER; volatile because handlePacket compares
	 * every sender with it outside the monitor.
	 */
	private volatile InetSocketAddress server;
	/**
	 * registered, lastHeard and lastSent are only touched while holding this.
	 */
	private boolean registered;
	private long lastHeard;
	private long lastSent;

	Client(int developerId, int applicationId, String publicKey, LongToothEventHandler eventHandler)
			throws Exception
	{
		this.developerId = developerId;
		this.applicationId = applicationId;
		this.publicKey = publicKey;

		// The shared task executor is started once per process; the class lock keeps two Clients
		// from both starting it. Its size comes from the system property longtooth.thread.pool,
		// default 10, at least 1.
		synchronized (DataChunk.class)
		{
			if (DataChunk.executor == null)
			{
				DataChunk.startExecutor(Math.max(1, Integer.getInteger("longtooth.thread.pool", 10)));
			}
		}

		// Set before anything here can post an event, since postEvent drops events while there is
		// no handler.
		Registry.handler = eventHandler;
		verifyLicense();

		server = LicenseManager.getRegisterAddress();
		// Every packet, REGISTER included, is queued on this socket through PacketSender, so it is
		// set before the timer starts.
		PacketSender.socket = this;
		// Port 0 lets the system pick a free local port.
		open(new InetSocketAddress(0));

		timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
		{
			@Override
			public Thread newThread(Runnable task)
			{
				Thread thread = new Thread(task, "LongTooth timer");
				// A daemon thread, so the timer does not keep the JVM alive.
				thread.setDaemon(true);
				return thread;
			}
		});
		// No initial delay: lastSent starts at 0, so the first tick sends REGISTER at once.
		timer.scheduleWithFixedDelay(new Runnable()
		{
			@Override
			public void run()
			{
				tick();
			}
		}, 0, TICK, TimeUnit.MILLISECONDS);
	}

	int getDeveloperId()
	{
		return developerId;
	}

	int getApplicationId()
	{
		return applicationId;
	}

	InetSocketAddress getServerAddress()
	{
		return server;
	}

	private void verifyLicense()
	{
		// Only runtime exceptions are caught; the client then keeps running without a licence.
		try
		{
			LicenseManager.verifyLicense(developerId, applicationId, publicKey);
		}
		catch (RuntimeException e)
		{
			// e.g. no Android context to find the licence cache in
			Logger.warn(TAG, "licence not readable, running unlicensed: " + e);
		}
	}

	/**
	 * @param remoteId    the peer's LongTooth id
	 * @param serviceName the peer's service
	 * @param arguments   up to 512 bytes, or null
	 * @param stream      read to its end and sent as a stream, or null
	 * @param attachment  not used
	 * @param handler     told when the peer has the whole call, or null
	 */
	void call(String remoteId, String serviceName, byte[] arguments, InputStream stream,
			Object attachment, ServiceResponseHandler handler) throws LongToothException
	{
		synchronized (this)
		{
			// Checked under the monitor because registered is written by the timer and the receive
			// thread.
			if (!registered)
			{
				throw new LongToothException("LongTooth isn't registered.");
			}
		}

		if (arguments != null && arguments.length > ARGUMENTS_MAX)
		{
			throw new LongToothException("arguments over " + ARGUMENTS_MAX + " bytes, send them as a stream");
		}

		// The name's UTF-8 length has to fit the one-byte length field of the REQUEST.
		if (serviceName == null || serviceName.getBytes(UTF8).length > 255)
		{
			throw new LongToothException("bad service name: " + serviceName);
		}

		// parse throws for anything that is not five numbers in range, before any state is
		// changed.
		Call call = new Call(Endpoint.parse(remoteId), serviceName, arguments, handler);

		if (stream != null)
		{
			// The whole stream is read into memory first, and its blocks are kept in the Call so
			// any block can be sent again when an ACK asks for it.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			try
			{
				byte[] buffer = new byte[4096];

				for (int n; (n = stream.read(buffer)) != -1; )
				{
					bytes.write(buffer, 0, n);
				}
			}
			catch (IOException e)
			{
				throw new LongToothException("stream not readable: " + e);
			}

			call.blocks = new ArrayList<byte[]>();
			DatagramInputStream splitter = new DatagramInputStream();
			splitter.setSink(call);
			// The splitter cuts the bytes into blocks and passes each to Call.write.
			splitter.send(bytes.toByteArray(), 0, bytes.size());

			try
			{
				splitter.close();
			}
			catch (IOException e)
			{
				throw new LongToothException(e.toString());
			}

			// Over 0xFFFF * 64 blocks the packet number, which travels in 2 bytes, would no longer
			// fit.
			if (call.blocks.size() > 0xFFFF * BLOCKS_PER_PACKET)
			{
				throw new LongToothException("stream too long");
			}
		}

		// Stored before the first send so that a quick reply finds the call.
		calls.put(call.id.toString(), call);
		call.sendRequest();
	}

	void broadcast(String service, byte[] arguments) throws LongToothException
	{
		synchronized (this)
		{
			if (!registered)
			{
				throw new LongToothException("LongTooth isn't registered.");
			}
		}

		if (arguments != null && arguments.length > ARGUMENTS_MAX)
		{
			throw new LongToothException("broadcast arguments over " + ARGUMENTS_MAX + " bytes");
		}

		if (service == null || service.getBytes(UTF8).length > 255)
		{
			throw new LongToothException("bad service name: " + service);
		}

		// A broadcast has no peer and no call id, so those header fields stay zero; the server is
		// the addressee.
		PacketSender.send(request(PacketSender.BROADCAST, null, null, service, arguments, 0), server);
	}

	/** A REQUEST or BROADCAST packet with room for extra bytes after the arguments. */
	private static byte[] request(int type, Endpoint peer, PacketId id, String service, byte[] arguments, int extra)
	{
		byte[] name = service.getBytes(UTF8);
		int argumentsLength = arguments == null ? 0 : arguments.length;
		// Body: name length, name, arguments length, arguments, then extra zero bytes for the
		// caller to fill. For "echo", 3 bytes of arguments and extra 5, the body is 1 + 4 + 4 + 3
		// + 5 = 17 bytes and the packet 21 + 17 = 38.
		byte[] packet = PacketSender.packet(type, peer, id, 1 + name.length + 4 + argumentsLength + extra);
		int pos = PacketSender.HEADER;

		packet[pos++] = (byte) name.length;
		ByteUtil.copy(packet, pos, name, 0, name.length);
		pos += name.length;
		// -1 marks null arguments, so the receiver can tell them from an empty array.
		ByteUtil.writeInt(arguments == null ? -1 : arguments.length, packet, pos);
		pos += 4;

		if (arguments != null)
		{
			ByteUtil.copy(packet, pos, arguments, 0, arguments.length);
		}

		return packet;
	}

	/** Registration, keep-alive, resent requests, receivers' timers and expiry. */
	private void tick()
	{
		// Everything is caught because an exception thrown out of a scheduleWithFixedDelay task
		// cancels all its later runs.
		try
		{
			long now = System.currentTimeMillis();

			synchronized (this)
			{
				// Checked before the REGISTER branch, so a lost server is asked again in the same
				// tick when the last send is at least 1 s old.
				if (registered && now - lastHeard > SERVER_TIMEOUT)
				{
					Logger.warn(TAG, "register server " + server + " is gone");
					stopped();
				}

				// lastSent is shared: while unregistered, REGISTER repeats every second; once
				// registered, KEEPALIVE goes out every 5 s.
				if (!registered && now - lastSent >= RESEND)
				{
					// Looked up again on every attempt, so a changed register address is picked
					// up.
					server = LicenseManager.getRegisterAddress();
					sendToServer(PacketSender.REGISTER);
					lastSent = now;
				}
				else if (registered && now - lastSent >= KEEPALIVE)
				{
					sendToServer(PacketSender.KEEPALIVE);
					lastSent = now;
				}
			}

			// ConcurrentHashMap iterators allow remove while other threads add and remove calls.
			for (Iterator<Call> it = calls.values().iterator(); it.hasNext(); )
			{
				if (!it.next().tick(now))
				{
					it.remove();
				}
			}

			for (Iterator<Incoming> it = incoming.values().iterator(); it.hasNext(); )
			{
				Incoming in = it.next();

				synchronized (in)
				{
					// Finished calls stay until expiry so a repeated REQUEST or DATA from the
					// caller can still be answered; one expiring unfinished is logged.
					if (now - in.touched > EXPIRY)
					{
						if (in.done == 0)
						{
							Logger.warn(TAG, "call " + in.getRemoteId() + " from " + in.peer + " did not arrive in full");
						}

						it.remove();
					}
					else if (in.done == 0)
					{
						in.isAlive();
					}
				}
			}
		}
		catch (RuntimeException e)
		{
			Logger.error(TAG, "timer: " + e);
		}
	}

	/** Caller holds this. */
	private void sendToServer(int type)
	{
		// Eight-byte body of developer id and application id, used for REGISTER, KEEPALIVE and
		// LICENSE_REQUEST.
		byte[] packet = PacketSender.packet(type, null, null, 8);
		ByteUtil.writeInt(developerId, packet, PacketSender.HEADER);
		ByteUtil.writeInt(applicationId, packet, PacketSender.HEADER + 4);
		PacketSender.send(packet, server);
	}

	/** Caller holds this. */
	private void stopped()
	{
		// Only the flag changes; calls in flight stay in their maps until they finish or expire.
		registered = false;
		Registry.postEvent(131072, null, Arguments.create());
	}

	@Override
	void handlePacket(byte[] data, int length, SocketAddress address)
	{
		// Short packets and anything not from the current server address are dropped, so after a
		// server change packets from the old address are ignored.
		if (length < PacketSender.HEADER || !address.equals(server))
		{
			return;
		}

		try
		{
			synchronized (this)
			{
				// Any packet from the server counts as a sign of life, relayed calls included.
				lastHeard = System.currentTimeMillis();
			}

			int type = data[0];
			// On relayed packets the id field is the other peer's id, put there by the server; on
			// REGISTERED it is our own.
			Endpoint peer = Endpoint.read(data, PacketSender.ID);
			PacketId id = new PacketId(data, PacketSender.PACKET_ID);

			switch (type)
			{
			case PacketSender.REGISTERED:
				onRegistered(peer);
				break;

			case PacketSender.KEEPALIVE:
				synchronized (this)
				{
					if (registered)
					{
						Registry.postEvent(131077, null, Arguments.create());
					}
				}
				break;

			case PacketSender.UNREGISTERED:
				synchronized (this)
				{
					if (registered)
					{
						Logger.warn(TAG, "register server " + server + " no longer knows " + Registry.getLocalId());
						stopped();
					}
				}
				break;

			case PacketSender.LICENSE_REFUSED:
				Logger.warn(TAG, "licence refused by " + server + ", running unlicensed");
				break;

			case PacketSender.LICENSE:
				// The body after the header is cached as the licence and then verified like a
				// cached one.
				LicenseManager.writeLicense(developerId, applicationId,
						Arrays.copyOfRange(data, PacketSender.HEADER, length));
				verifyLicense();
				break;

			case PacketSender.OFFLINE:
				onOffline(peer);
				break;

			case PacketSender.REQUEST:
				onRequest(peer, id, data, length, address);
				break;

			case PacketSender.DATA:
				onData(peer, id, data, length, address);
				break;

			case PacketSender.ACK:
			case PacketSender.CONTINUE:
			case PacketSender.FINISH:
			case PacketSender.CLOSE:
				Call call = calls.get(id.toString());

				// A reply only counts when it comes from the peer the call was made to; onReply
				// returning true ends the call.
				if (call != null && call.peer.equals(peer) && call.onReply(type, data, length))
				{
					calls.remove(id.toString());
				}
				break;

			case PacketSender.BROADCAST:
				onBroadcast(peer, data, length);
				break;

			default:
				break;
			}
		}
		catch (RuntimeException e)
		{
			// Parsing errors of a malformed packet are logged and the packet dropped.
			Logger.warn(TAG, "bad packet from " + address + ": " + e);
		}
	}

	private void onRegistered(Endpoint id)
	{
		synchronized (this)
		{
			// REGISTER is resent every second until answered, so later REGISTERED packets are
			// ignored.
			if (registered)
			{
				return;
			}

			registered = true;
			// Our id is taken from the id field of the REGISTERED packet.
			Registry.localId = id;
			Logger.debug(TAG, "registered with " + server + " as " + id);

			// A licence is only asked for when none has been applied.
			if (Registry.license == null)
			{
				sendToServer(PacketSender.LICENSE_REQUEST);
			}

			Registry.postEvent(131073, null, Arguments.create());
		}
	}

	private void onOffline(Endpoint peer)
	{
		// Every call to or from the peer is dropped without telling its handler; the event carries
		// the peer's id as a string.
		for (Iterator<Call> it = calls.values().iterator(); it.hasNext(); )
		{
			if (it.next().peer.equals(peer))
			{
				it.remove();
			}
		}

		for (Iterator<Incoming> it = incoming.values().iterator(); it.hasNext(); )
		{
			if (it.next().peer.equals(peer))
			{
				it.remove();
			}
		}

		Registry.postEvent(163843, peer.toString(), Arguments.create());
	}

	private void onRequest(Endpoint peer, PacketId id, byte[] data, int length, SocketAddress address)
	{
		String key = peer + "/" + id;
		Incoming in = incoming.get(key);

		if (in != null)
		{
			// the caller did not hear our answer
			synchronized (in)
			{
				in.touched = System.currentTimeMillis();

				// A finished call gets its FINISH or CLOSE again; an unfinished stream call runs
				// its receiver's timer at once.
				if (in.done != 0)
				{
					in.answer(address);
				}
				else
				{
					in.getBlockReceiver().onTimer();
				}
			}
			return;
		}

		// Only a new call's id is checked.
		if (!id.isValid())
		{
			return;
		}

		// Worked layout for service "echo" and no arguments (length -1): name length at 21, name
		// at 22..25, arguments length at 26..29, so argumentsAt is 30, the block count sits at
		// 30..33, the per-packet byte at 34, and the packet needs at least 35 bytes.
		int pos = PacketSender.HEADER;
		int nameLength = data[pos++] & 0xFF;
		String service = new String(data, pos, nameLength, UTF8);
		pos += nameLength;
		int argumentsLength = ByteUtil.readInt(data, pos);
		pos += 4;
		int argumentsAt = pos;
		pos += Math.max(0, argumentsLength);
		int blocks = ByteUtil.readInt(data, pos);
		int perPacket = data[pos + 4] & 0xFF;

		// Rejects arguments over 512 bytes, a packet too short for the block count and per-packet
		// byte, and for a stream a per-packet count outside 1 to 254.
		if (argumentsLength > ARGUMENTS_MAX || pos + 5 > length || (blocks >= 0 && (perPacket == 0 || perPacket > 254)))
		{
			Logger.warn(TAG, "bad request " + id + " from " + peer);
			return;
		}

		in = new Incoming(this, peer, service);
		// Our fresh call id is the local id and the caller's is the remote id every answer goes
		// back under; per-packet 0 means no stream.
		in.init(Registry.getLocalId(), peer, nextId(), id, sessionNo, blocks >= 0 ? perPacket : 0);
		incoming.put(key, in);

		synchronized (in)
		{
			// No stream: the arguments are the whole call, so it is handed on at once.
			if (blocks < 0)
			{
				in.setBuffer(argumentsLength < 0 ? null : new byte[argumentsLength], 0, Math.max(0, argumentsLength));
				in.receive(data, argumentsAt, Math.max(0, argumentsLength), address);
				arrived(in);
			}
			else
			{
				if (argumentsLength >= 0)
				{
					in.setBuffer(Arrays.copyOfRange(data, argumentsAt, argumentsAt + argumentsLength),
							argumentsLength, argumentsLength);
				}

				// With a block count of 0 the stream is complete already and the call goes
				// straight on.
				in.getBlockReceiver().expect(blocks);

				if (in.getBlockReceiver().isComplete())
				{
					in.closeTimer();
					arrived(in);
				}
				else
				{
					in.scheduleTimer();
				}
			}
		}
	}

	private void onData(Endpoint peer, PacketId id, byte[] data, int length, SocketAddress address)
	{
		Incoming in = incoming.get(peer + "/" + id);

		if (in == null || in.getBlockReceiver() == null || length < PacketSender.DATA_HEADER)
		{
			return;
		}

		synchronized (in)
		{
			in.touched = System.currentTimeMillis();

			// DATA for a finished call means the caller missed our CLOSE, so it is sent again.
			if (in.done != 0)
			{
				in.answer(address);
				return;
			}

			// Packet number from 2 little-endian bytes, so 0x05 0x01 gives 261; the block number
			// is the third byte.
			int packetNo = (data[PacketSender.HEADER] & 0xFF) | (data[PacketSender.HEADER + 1] & 0xFF) << 8;
			int blockNo = data[PacketSender.HEADER + 2] & 0xFF;

			in.onBlock(packetNo, blockNo, data, PacketSender.DATA_HEADER, length - PacketSender.DATA_HEADER);

			if (in.getBlockReceiver().isComplete())
			{
				// tells the sender (CLOSE) and ends the stream for the reader
				in.closeTimer();
				arrived(in);
			}
		}
	}

	/** The whole call is here: hand it to its service, in arrival order. Caller holds in. */
	private void arrived(Incoming in)
	{
		// done becomes non-zero here, which turns later REQUESTs and DATA for this call into
		// answers.
		in.done = System.currentTimeMillis();

		final String service = in.service;
		final ServiceRequest request = new ServiceRequest(in.peer.toString(), in.getArguments(), in.getBlockReceiver());

		DataChunk.enqueueTask(new Runnable()
		{
			@Override
			public void run()
			{
				// The service is looked up when the task runs, not when the call arrives; without
				// one the call is dropped with a warning.
				Service target = Registry.getService(service);

				if (target == null)
				{
					Logger.warn(TAG, "no service \"" + service + "\" for the call from " + request.getRemoteLongTooth());
				}
				else
				{
					target.onRequest(request);
				}
			}
		}, REQUESTS);
	}

	private void onBroadcast(final Endpoint peer, byte[] data, int length)
	{
		int pos = PacketSender.HEADER;
		int nameLength = data[pos++] & 0xFF;
		final String service = new String(data, pos, nameLength, UTF8);
		pos += nameLength;
		int argumentsLength = ByteUtil.readInt(data, pos);
		pos += 4;

		// A negative arguments length counts as none; the arguments must lie inside the packet.
		if (argumentsLength > ARGUMENTS_MAX || pos + Math.max(0, argumentsLength) > length)
		{
			return;
		}

		final byte[] arguments = argumentsLength < 0 ? null : Arrays.copyOfRange(data, pos, pos + argumentsLength);

		// The listener list is a CopyOnWriteArrayList, so the loop sees a snapshot; each listener
		// gets its own task.
		for (final LongToothBroadcastListener listener : Registry.getBroadcastListeners(service))
		{
			DataChunk.enqueueTask(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onBroadcast(peer.toString(), service, arguments);
				}
			}, REQUESTS);
		}
	}

	private PacketId nextId()
	{
		int sequenceNo;

		do
		{
			// Masked to 28 bits with 0 skipped: after 0x0FFFFFFF the next value masks to 0 and the
			// loop moves on to 1.
			sequenceNo = sequence.incrementAndGet() & 0x0FFFFFFF;
		}
		while (sequenceNo == 0);

		return new PacketId(sequenceNo, sessionNo);
	}

	//-------------------------------------------------------------------------
	/** A call this client receives. */
	static final class Incoming extends DataDestination
	{
		final Endpoint peer;
		final String service;
		/**
		 * touched and done are read and written only while holding this Incoming's monitor.
		 */
		long touched = System.currentTimeMillis();
		/** when the whole call had arrived, 0 before */
		long done;

		Incoming(Client client, Endpoint peer, String service)
		{
			super(new Session(client));
			this.peer = peer;
			this.service = service;
		}

		/** Tells the caller again that its call has arrived. */
		void answer(SocketAddress address)
		{
			// A call without a stream is answered with FINISH, one with a stream with CLOSE.
			if (getBlockReceiver() == null)
			{
				PacketSender.sendFinish(getSender(), getReceiver(), getLocalId(), getRemoteId(), getSessionNo(), address);
			}
			else
			{
				PacketSender.sendClose(getSender(), getReceiver(), getLocalId(), getRemoteId(), getSessionNo(), address);
			}
		}
	}

	/** A call this client makes; takes the stream's blocks from DatagramInputStream. */
	private final class Call implements PacketSink
	{
		final Endpoint peer;
		/**
		 * Each Call takes a fresh call id when it is built.
		 */
		final PacketId id = nextId();
		final String service;
		final byte[] arguments;
		final ServiceResponseHandler handler;
		/** the stream's blocks, null for a call without a stream */
		List<byte[]> blocks;
		private int perPacket;
		private int tries;
		private boolean answered;
		private long sent;
		private long touched = System.currentTimeMillis();

		Call(Endpoint peer, String service, byte[] arguments, ServiceResponseHandler handler)
		{
			this.peer = peer;
			this.service = service;
			this.arguments = arguments;
			this.handler = handler;
		}

		@Override
		public void write(byte[] data, int offset, int count)
		{
			// Zero-length writes mark the end and add no block; each block is copied out of the
			// splitter's buffer.
			if (count > 0)
			{
				blocks.add(Arrays.copyOfRange(data, offset, offset + count));
			}
		}

		synchronized void sendRequest()
		{
			// Between 1 and 64 blocks per packet with a stream, 0 without: 100 blocks give 64, so
			// packet 0 carries blocks 0..63 and packet 1 blocks 64..99.
			perPacket = blocks == null ? 0 : Math.max(1, Math.min(BLOCKS_PER_PACKET, blocks.size()));

			byte[] packet = request(PacketSender.REQUEST, peer, id, service, arguments, 5);
			// The 5 extra bytes: block count, -1 for no stream, then blocks per packet.
			ByteUtil.writeInt(blocks == null ? -1 : blocks.size(), packet, packet.length - 5);
			packet[packet.length - 1] = (byte) perPacket;
			PacketSender.send(packet, server);

			// Resends asked for by CONTINUE count as tries too.
			tries++;
			sent = System.currentTimeMillis();
		}

		/** @return false when the call is over */
		synchronized boolean tick(long now)
		{
			// Resending stops at the first reply of any kind; the call then lives until 30 s pass
			// without a reply.
			if (!answered && now - sent >= RESEND)
			{
				if (tries >= REQUEST_TRIES)
				{
					Logger.warn(TAG, "no answer from " + peer + " to call " + id);
					return false;
				}

				sendRequest();
			}

			return now - touched < EXPIRY;
		}

		/** @return true when the call is over */
		synchronized boolean onReply(int type, byte[] data, int length)
		{
			answered = true;
			touched = System.currentTimeMillis();

			switch (type)
			{
			case PacketSender.ACK:
				// ACK body: a 4-byte packet number, then one flag byte per block; flags past
				// perPacket are ignored.
				if (blocks != null && length >= PacketSender.HEADER + 4)
				{
					int packetNo = ByteUtil.readInt(data, PacketSender.HEADER);

					for (int i = 0; i < length - PacketSender.HEADER - 4 && i < perPacket; i++)
					{
						if (data[PacketSender.HEADER + 4 + i] != 0)
						{
							sendBlock(packetNo, i);
						}
					}
				}
				return false;

			case PacketSender.CONTINUE:
				sendRequest();
				return false;

			// FINISH or CLOSE: the peer has the whole call, and the handler hears of it on the
			// ordered queue.
			default:
				if (handler != null)
				{
					DataChunk.enqueueTask(new Runnable()
					{
						@Override
						public void run()
						{
							handler.onResponse(new ServiceResponse(peer.toString()));
						}
					}, REQUESTS);
				}
				return true;
			}
		}

		private void sendBlock(int packetNo, int blockNo)
		{
			// Block index is packetNo * perPacket + blockNo: packet 1, block 3 at 64 per packet is
			// block 67; asks out of range are ignored.
			long index = (long) packetNo * perPacket + blockNo;

			if (packetNo < 0 || index >= blocks.size())
			{
				return;
			}

			byte[] block = blocks.get((int) index);
			byte[] packet = PacketSender.packet(PacketSender.DATA, peer, id, 3 + block.length);
			// Only the low 16 bits of the packet number go on the wire, little-endian.
			packet[PacketSender.HEADER] = (byte) packetNo;
			packet[PacketSender.HEADER + 1] = (byte) (packetNo >> 8);
			packet[PacketSender.HEADER + 2] = (byte) blockNo;
			ByteUtil.copy(packet, PacketSender.DATA_HEADER, block, 0, block.length);
			PacketSender.send(packet, server);
		}
	}
}

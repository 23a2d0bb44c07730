/*
 * Runs a real LongTooth client against the LongToothServer from gatewaystub on the loopback
 * address, with one peer id hosted in the server. start points the client's registration at that
 * server through system properties. It then starts the client, adds the "ehcc" service and waits
 * for event 131073 before any test runs. Three static queues collect what arrives: client events,
 * calls that reach the hosted peer, and requests that reach the service. Tests poll these queues
 * with a ten-second limit. Calls use sizes 100, 3000 and 200000, so both the byte-array path (up
 * to 512 bytes) and the stream path are taken.
 */
package xpod.longtooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import gatewaystub.LongToothServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A real Client (started through LongTooth.start without a context, so it runs unlicensed)
 * against the LongToothServer stand-in on 127.0.0.1, with one peer id hosted in the server.
 */
public class LongToothClientTest
{
	private static final String PEER = "2000.14.0.0.7";
	/**
	 * Each entry is {event code, obj}; awaitEvent takes entries off this queue and drops those
	 * with other codes.
	 */
	private static final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	private static final BlockingQueue<Object[]> peerCalls = new LinkedBlockingQueue<Object[]>();
	/**
	 * Each entry is {remote id, arguments, stream bytes}; the stream slot is null when the request
	 * had no input stream.
	 */
	private static final BlockingQueue<Object[]> requests = new LinkedBlockingQueue<Object[]>();
	private static LongToothServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new LongToothServer(0);
		server.host(PEER, new LongToothServer.HostedPeer()
		{
			@Override
			public void onCall(String callerId, String service, byte[] data)
			{
				peerCalls.add(new Object[] {callerId, service, data});
			}
		});
		server.start();
		// Set before LongTooth.start so that starting the client already sees the local server's
		// host and port.
		System.setProperty("longtooth.register.host", "127.0.0.1");
		System.setProperty("longtooth.register.port", String.valueOf(server.getPort()));

		LongTooth.start(null, 2000, 14, "AG300_LONGTOOTH_APP_KEY", new LongToothEventHandler()
		{
			@Override
			public void onEvent(int event, Object obj, Arguments args)
			{
				events.add(new Object[] {event, obj});
			}
		});
		LongTooth.addService("ehcc", new Service()
		{
			@Override
			public void onRequest(ServiceRequest request)
			{
				requests.add(new Object[] {request.getRemoteLongTooth(), request.getArguments(),
						request.getInputStream() == null ? null : readAll(request.getInputStream())});
			}
		});
		// Blocks for up to ten seconds until event 131073 is posted, so no test starts before it;
		// any other events that come first are removed from the queue.
		awaitEvent(131073);
	}

	@AfterClass
	public static void stop()
	{
		server.close();
	}

	@Test
	public void startsWithAnId()
	{
		assertTrue(LongTooth.getLongToothId(), LongTooth.getLongToothId().matches("^2000\\.14(\\.\\d+){3}$"));
	}

	@Test
	public void callsReachTheHostedPeer() throws Exception
	{
		for (int size : new int[] {100, 3000, 200000})
		{
			byte[] frame = bytes(size);

			// Frames of up to 512 bytes go as a byte array and larger ones as a stream; either way
			// the hosted peer must receive the same bytes and the caller's id.
			if (size <= 512)
			{
				LongTooth.call(PEER, "ehcc", frame, null, PEER, null);
			}
			else
			{
				LongTooth.call(PEER, "ehcc", null, new ByteArrayInputStream(frame), PEER, null);
			}

			Object[] call = peerCalls.poll(10, TimeUnit.SECONDS);
			assertNotNull("call of " + size + " bytes", call);
			assertEquals(LongTooth.getLongToothId(), call[0]);
			assertEquals("ehcc", call[1]);
			assertArrayEquals(frame, (byte[]) call[2]);
		}
	}

	@Test
	public void peerCallsReachTheService() throws Exception
	{
		for (int size : new int[] {100, 3000, 200000})
		{
			byte[] frame = bytes(size);
			assertTrue(server.call(PEER, LongTooth.getLongToothId(), "ehcc", frame));

			Object[] request = requests.poll(10, TimeUnit.SECONDS);
			assertNotNull("call of " + size + " bytes", request);
			assertEquals(PEER, request[0]);
			// A 100-byte call arrives in the arguments slot with a null stream slot; the 3000 and
			// 200000-byte calls arrive the other way round.
			assertArrayEquals(frame, (byte[]) (size <= 512 ? request[1] : request[2]));
			assertNull(size <= 512 ? request[2] : request[1]);
		}
	}

	@Test
	public void callToAnIdNotOnlinePostsItsId() throws Exception
	{
		LongTooth.call("2000.14.9.9.9", "ehcc", bytes(100), null, null, null);

		// The event's second element is the id that was called.
		assertEquals("2000.14.9.9.9", awaitEvent(163843)[1]);
	}

	@Test
	public void blocksOfTheNextPacketThatComeEarlyAreKept() throws Exception
	{
		// a stream of 4 one-byte blocks, 2 per packet; the answers go to the hosted peer
		Client.Incoming in = new Client.Incoming((Client) PacketSender.socket, Endpoint.parse(PEER), "ehcc");
		in.init(Registry.getLocalId(), Endpoint.parse(PEER), new PacketId(1, 1), new PacketId(1, 1), 1, 2);
		in.getBlockReceiver().expect(4);

		in.onBlock(0, 0, new byte[] {1}, 0, 1);
		// The blocks of packet 1 come before block 1 of packet 0; they must be kept rather than
		// dropped, or the stream could not end as 1, 2, 3, 4.
		in.onBlock(1, 0, new byte[] {3}, 0, 1);
		in.onBlock(1, 1, new byte[] {4}, 0, 1);
		in.onBlock(0, 1, new byte[] {2}, 0, 1);
		in.getBlockReceiver().onTimer();

		assertTrue(in.getBlockReceiver().isComplete());
		assertArrayEquals(new byte[] {1, 2, 3, 4}, readAll(in.getBlockReceiver()));
	}

	private static Object[] awaitEvent(int code) throws InterruptedException
	{
		// The deadline is fixed once, so each poll waits only for the time left; a poll that times
		// out gives null and ends the loop.
		long end = System.currentTimeMillis() + 10000;

		for (Object[] event; (event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
		{
			if ((Integer) event[0] == code)
			{
				return event;
			}
		}

		throw new AssertionError("no event " + code);
	}

	private static byte[] bytes(int size)
	{
		byte[] data = new byte[size];
		// Seeding Random with the size gives the same data for a given size on every run.
		new Random(size).nextBytes(data);
		return data;
	}

	private static byte[] readAll(InputStream in)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try
		{
			byte[] buffer = new byte[1024];

			for (int n; (n = in.read(buffer)) != -1; )
			{
				out.write(buffer, 0, n);
			}
		}
		catch (IOException e)
		{
			// An IOException gives null, so an unreadable stream shows up as a failed assertion
			// instead of an exception thrown inside the service callback.
			return null;
		}

		return out.toByteArray();
	}
}

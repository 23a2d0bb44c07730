package xpod.longtooth;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running instance's shared state: its services, broadcast listeners, local id, event
 * handler and licence.
 */
final class Registry
{
	/** QueuedTask port of the events */
	static final int EVENTS = 0;

	/** Set by Client: where events go. */
	static volatile LongToothEventHandler handler;
	/** Set by Client on registration. */
	static volatile Endpoint localId = Endpoint.NONE;
	/** The applied licence content, null while unlicensed. */
	static volatile byte[] license;

	private static final Map<String, Service> services = new ConcurrentHashMap<String, Service>();
	private static final ConcurrentHashMap<String, List<LongToothBroadcastListener>> listeners =
			new ConcurrentHashMap<String, List<LongToothBroadcastListener>>();

	private Registry()
	{
	}

	static void addService(String serviceName, Service service)
	{
		services.put(serviceName, service);
	}

	static Service getService(String serviceName)
	{
		return services.get(serviceName);
	}

	/** @return the local id; its toString() is the LongTooth id, "0.0.0.0.0" before registration */
	static Endpoint getLocalId()
	{
		return localId;
	}

	static void addBroadcastListener(String service, LongToothBroadcastListener listener)
	{
		listeners.putIfAbsent(service, new CopyOnWriteArrayList<LongToothBroadcastListener>());
		listeners.get(service).add(listener);
	}

	static List<LongToothBroadcastListener> getBroadcastListeners(String service)
	{
		List<LongToothBroadcastListener> list = listeners.get(service);

		return list == null ? Collections.<LongToothBroadcastListener>emptyList() : list;
	}

	static void applyLicense(byte[] content)
	{
		license = content;
	}

	/** Hands the event to the handler on the ordered queue; dropped when there is no handler. */
	static void postEvent(final int event, final Object obj, final Arguments args)
	{
		final LongToothEventHandler target = handler;

		if (target != null)
		{
			DataChunk.enqueueTask(new Runnable()
			{
				@Override
				public void run()
				{
					target.onEvent(event, obj, args);
				}
			}, EVENTS);
		}
	}

	static void log(String className, String method, String format, Object... args)
	{
		Logger.debug(className + "." + method, String.format(format, args));
	}
}

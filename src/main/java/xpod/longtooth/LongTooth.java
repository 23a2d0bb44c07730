/*
 * Static entry point that holds one Client for the process. start stores the Context and creates
 * the Client under a lock, and a second start throws. Before start, call and broadcast throw
 * LongToothException and the developer and application id getters return -1; each reads the client
 * field. Services and broadcast listeners go straight to Registry and do not need start.
 */
package xpod.longtooth;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * LongTooth 交互类。
 * <p>与LongTooth相关的操作全部封装在这个类中</p>
 */
public final class LongTooth
{
	static private ReentrantLock lock;
	static private Client client;

	static
	{
		lock = new ReentrantLock();
	}

	/**
	 * 初始化LongTooth系统
	 *
	 * @param context		Android上下文环境
	 * @param developerId	开发者ID
	 * @param applicationId	程序ID
	 * @param publicKey		RSA公钥
	 * @param eventHandler	事件处理器
	 */
	public synchronized static void start(
			Context context,
			int developerId,
			int applicationId,
			String publicKey,
			LongToothEventHandler eventHandler) throws Exception
	{
		LicenseManager.setContext(context);

		// The Context is stored before locking, so it stays set even if start then fails. Each
		// exit path below unlocks by hand, and a Throwable from the Client constructor releases
		// the lock before it is rethrown.
		lock.lock();

		if (client == null)
		{
			try
			{
				client = new Client(developerId, applicationId, publicKey, eventHandler);
			}
			catch (Throwable e)
			{
				lock.unlock();
				throw e;
			}
		}
		else
		{
			lock.unlock();
			throw new LongToothException("LongTooth is starting");
		}

		lock.unlock();
	}

	/**
	 * @throws LongToothException 如果LongTooth未启动
	 */
	public static void call(
			String remoteId,
			String serviceName,
			byte[] arguments,
			InputStream stream,
			Object attachment,
			ServiceResponseHandler responseHandler)
		throws LongToothException
	{
		// The field is read once into a local, so the null check and the call use the same client.
		Client client = LongTooth.client;

		if (client == null)
		{
			throw new LongToothException("LongTooth isn't start.");
		}
		else
		{
			client.call(remoteId, serviceName, arguments, stream, attachment, responseHandler);
		}
	}

	/**
	 * Add Service
	 *
	 * @param serviceName
	 * @param service
	 */
	public static void addService(String serviceName, Service service)
	{
		Registry.addService(serviceName, service);
	}

	public static Service getService(String serviceName)
	{
		return Registry.getService(serviceName);
	}

	/**
	 * @return 开发者ID，未启动时返回-1
	 */
	public static int getDeveloperId()
	{
		Client client = LongTooth.client;

		if (client == null)
		{
			return -1;
		}
		else
		{
			return client.getDeveloperId();
		}
	}

	/**
	 * @return 程序ID，未启动时返回-1
	 */
	public static int getApplicationId()
	{
		Client client = LongTooth.client;

		if (client == null)
		{
			return -1;
		}
		else
		{
			return client.getApplicationId();
		}
	}

	/**
	 * @return LongTooth运行实例的ID
	 */
	public static String getLongToothId()
	{
		// Both branches return the Registry id, so it is available before start too.
		if (client == null)
		{
			return Registry.getLocalId().toString();
		}

		return Registry.getLocalId().toString();
	}

	/**
	 * Sends a broadcast
	 *
	 * @param service
	 * @param arguments
	 * @throws LongToothException 如果LongTooth未启动
	 */
	public static void broadcast(String service, byte[] arguments)
			throws LongToothException
	{
		Client client = LongTooth.client;

		if (client == null)
		{
			throw new LongToothException("LongTooth isn't start.");
		}
		else
		{
			client.broadcast(service, arguments);
		}
	}

	/**
	 * 添加一个广播监听程
	 * @param listener 广播事件监听器
	 */
	public static void addBroadcastListener(String service, LongToothBroadcastListener listener)
	{
		Registry.addBroadcastListener(service, listener);
	}
}

/*
 * Per address, connect puts a new Connection in the map and starts its thread, which opens the
 * socket and then loops reading frames into responses for MultiNetManager. Sends look up the
 * current Connection and write under its lock. The map, with its identity check in
 * removeIfCurrent, decides which Connection may report: one that was replaced, stopped or
 * disconnected has left the map and stays silent. Each reported failure, loss or explicit
 * disconnect of the current connection therefore gives exactly one report.
 */
package com.ralrarel.sdk.core;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.CrypteInfo;
import com.ralrarel.sdk.beans.CrypteInfoWrap;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.core.protocol.FrameHead;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.core.protocol.PPResponse;
import com.ralrarel.sdk.utils.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The transport of "ip[:port]" addresses: one TCP connection and one reader thread per address,
 * to the port given or AbstractApplication.getIPV4Port(). Frames follow each other on the stream,
 * each a 40-byte head and the payload length it names. The crypt state of an address is kept as
 * LongToothProcessor keeps it: a fresh wrap when 0x10B1 is sent, its cipher set from 0x50B1.
 */
class TcpProcessor extends AbstractProcessor {
    private static final String TAG = "TcpProcessor";
    /**
     * Bounds only socket.connect; reads have no timeout, so a reader waits until data comes or the
     * socket is closed.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    /**
     * The current connection of each address; guarded by this processor's lock.
     */
    private final Map<String, Connection> mConnections = new HashMap<>();

    private TcpProcessor() {
    }

    static TcpProcessor instance() {
        return TcpProcessorHolder.INSTANCE;
    }

    @Override
    public void send(@NonNull AbstractCommand command) {
        final String address = command.getAddress();
        Connection connection;
        // The lock covers only the lookup; the write runs under the Connection's own lock, so a
        // slow socket of one address does not block the others.
        synchronized (this) {
            connection = mConnections.get(address);
        }
        if (connection == null) {
            LogUtil.d(TAG, "send : not connected : ", address);
            return;
        }
        connection.send(command);
    }

    /**
     * Always opens a new connection; one still open for the address is closed without a report.
     */
    @Override
    public void connect(@NonNull String address, boolean isReconnection) {
        Connection connection = new Connection(address);
        Connection old;
        synchronized (this) {
            // The new connection is made current before the old one is closed, so the old reader's
            // removeIfCurrent fails and it reports nothing.
            old = mConnections.put(address, connection);
        }
        if (old != null) {
            old.close();
        }
        Thread thread = new Thread(connection, "SDK-Tcp-" + address);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void disconnect(@NonNull String address) {
        // Only a connection that was present is reported as disconnected; stop takes the same path
        // but reports nothing.
        if (stopConnection(address)) {
            connectDisconnected(address);
        }
    }

    @Override
    public void stop(@NonNull String address) {
        stopConnection(address);
    }

    private boolean stopConnection(@NonNull String address) {
        Connection connection;
        synchronized (this) {
            // Removing before closing makes the reader's removeIfCurrent fail, so only disconnect
            // reports, and it reports once.
            connection = mConnections.remove(address);
        }
        if (connection != null) {
            connection.close();
            return true;
        }
        return false;
    }

    /**
     * Removes the connection if it is still the current one of its address.
     */
    private boolean removeIfCurrent(@NonNull Connection connection) {
        synchronized (this) {
            // The identity compare keeps a stale connection from removing or reporting for the one
            // that replaced it.
            if (mConnections.get(connection.address) == connection) {
                mConnections.remove(connection.address);
                return true;
            }
            return false;
        }
    }

    private static InetSocketAddress socketAddressOf(@NonNull String address) {
        final int colon = address.lastIndexOf(':');
        if (colon > 0) {
            return new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1).trim()));
        }
        return new InetSocketAddress(address, AbstractApplication.getContext().getIPV4Port());
    }

    /**
     * Connects, then reads frames until the socket closes, on its own thread.
     */
    private final class Connection implements Runnable {
        private final String address;
        /**
         * The socket exists from construction, so close() before run makes the later connect
         * throw.
         */
        private final Socket socket = new Socket();
        private OutputStream out = null;
        private volatile boolean closed = false;
        /**
         * Guarded by this connection's lock, like the writes, so a command is framed with the
         * crypt state of its place in the stream.
         */
        private CrypteInfoWrap crypteInfoWrap = null;

        Connection(@NonNull String address) {
            this.address = address;
        }

        @Override
        public void run() {
            try {
                socket.connect(socketAddressOf(address), CONNECT_TIMEOUT_MILLIS);
                socket.setTcpNoDelay(true);
                // Set under the lock because send reads out under the same lock.
                synchronized (this) {
                    out = socket.getOutputStream();
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "connect failed : ", address, " : ", e);
                close();
                if (removeIfCurrent(this)) {
                    connectFailed(address);
                }
                return;
            }
            // close() ran while connecting: the connection counts as failed, and it is reported
            // only if nothing replaced or removed it.
            if (closed) {
                if (removeIfCurrent(this)) {
                    connectFailed(address);
                }
                return;
            }
            LogUtil.d(TAG, "connected : ", address);
            // Reported before the first read, so MultiNetManager knows of the connection before
            // any response of it arrives.
            connectSuccess(address);
            read();
        }

        private void read() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                final byte[] head = new byte[PrivateConstant.FrameHeadLen];
                while (!closed) {
                    in.readFully(head);
                    FrameHead frameHead = FrameHead.checkFrameHead(head, head.length);
                    if (frameHead == null) {
                        throw new IOException("bad frame head");
                    }
                    // The head names the payload length; zero gives an empty body, and readFully
                    // returns at once.
                    byte[] body = new byte[frameHead.getPayLoadLength()];
                    in.readFully(body);
                    processFrame(new FrameHolder(frameHead, body));
                }
            } catch (Exception e) {
                // After close() the read fails on the closed socket, which is expected, so that
                // failure is not logged.
                if (!closed) {
                    LogUtil.d(TAG, "read : ", address, " : ", e);
                }
            }
            close();
            if (removeIfCurrent(this)) {
                connectDisconnected(address);
            }
        }

        private void processFrame(@NonNull FrameHolder frameHolder) {
            Exception exception = null;
            AbstractResponse response = null;
            CrypteInfo crypteInfo = null;
            CrypteInfoWrap wrap;
            // The cipher is read under the lock, but decryption runs outside it, so senders are
            // not held up.
            synchronized (this) {
                wrap = crypteInfoWrap;
                if (wrap != null) {
                    crypteInfo = wrap.getCrypteInfo();
                }
            }
            try {
                response = processResponse(address, frameHolder, crypteInfo);
                // The cipher changes only when this connection sent a 0x10B1 (a wrap exists); a
                // null from processConsultCryptACK sets plain frames.
                if (frameHolder.getFrameHead().getEventType() == PPResponse.ACK_MFCB_TO_UNIT_CRYPT_INFO
                        && response != null && wrap != null) {
                    crypteInfo = processConsultCryptACK((PPResponse.PPConsultCryptACK) response);
                }
            } catch (Exception e) {
                exception = e;
            }
            boolean failed = false;
            synchronized (this) {
                // A 0x10B1 sent meanwhile replaced the wrap: this frame and its crypt change are
                // dropped.
                if (wrap != crypteInfoWrap) {
                    response = null;
                } else if (exception != null) {
                    exception.printStackTrace();
                    response = null;
                    failed = true;
                } else if (wrap != null) {
                    // For frames other than 0x50B1 this stores back the cipher just read, so
                    // nothing changes.
                    wrap.setCrypteInfo(crypteInfo);
                }
            }
            if (failed) {
                // Like LongToothProcessor: a frame that cannot be read ends the connection.
                close();
                if (removeIfCurrent(this)) {
                    connectDisconnected(address);
                }
            }
            if (response != null) {
                MultiNetManager.instance().sendResponse(response);
            }
        }

        void send(@NonNull AbstractCommand command) {
            try {
                // One lock over wrap change, framing and write keeps frames whole. The 0x10B1
                // frame itself gets the fresh wrap's null cipher and goes out plain.
                synchronized (this) {
                    if (out == null || closed) {
                        LogUtil.d(TAG, "send : not connected : ", address);
                        return;
                    }
                    if (command.getProtocolID() == PPCommand.CMD_UNIT_TO_MFCB_CRYPT_INFO) {
                        crypteInfoWrap = new CrypteInfoWrap();
                    }
                    CrypteInfo crypteInfo = crypteInfoWrap == null ? null : crypteInfoWrap.getCrypteInfo();
                    byte[] frame = processCommand(command, crypteInfo);
                    out.write(frame);
                    out.flush();
                }
                LogUtil.d(TAG, "sendCommand : ", command.getClass().getSimpleName(), " : ", address);
            } catch (Exception e) {
                LogUtil.d(TAG, "send failed : ", address, " : ", e);
                // The reader sees the closed socket and reports the disconnection.
                close();
            }
        }

        void close() {
            // Set before the socket closes, so the reader's failed read is seen as expected;
            // calling close again does no harm.
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static final class TcpProcessorHolder {
        public static final TcpProcessor INSTANCE = new TcpProcessor();
    }
}

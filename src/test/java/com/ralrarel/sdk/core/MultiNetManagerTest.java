/*
 * Tests MultiNetManager over plain TCP against TinyGateway, which serves an ephemeral-port
 * ServerSocket with 40-byte FrameHead frames. The test registers with a wrong password, then with
 * the right one, and then waits for the sync event that the gateway sends encrypted after its key
 * exchange. Finally it sends a device list query. TinyGateway's volatile fields carry what its
 * connection thread saw back to the test thread, where they are asserted.
 */
package com.ralrarel.sdk.core;

import com.ralrarel.sdk.app.ag300.AG300Application;
import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.protocol.FrameHead;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * MultiNetManager over TCP against a tiny gateway on a local ServerSocket: a refused and an
 * accepted register, the crypt consultation, then one AG300 query encrypted both ways.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MultiNetManagerTest.TestApp.class)
public class MultiNetManagerTest {

    /** The AG300 settings without the app's own start-up (services, LeakCanary). */
    public static class TestApp extends AG300Application {
    }

    /**
     * Subscribes for the whole test; results and replies are taken from it in the order the test
     * expects them.
     */
    private final PostedEvents events = new PostedEvents();
    private TinyGateway gateway;

    /**
     * Closing the ServerSocket makes the blocked accept() throw, and the accept loop then ends on
     * its isClosed() check.
     */
    @After
    public void tearDown() throws Exception {
        EventBusPublisher.unregister(events);
        if (gateway != null) {
            gateway.server.close();
        }
    }

    @Test
    public void registerThenQueryWithCrypt() throws Exception {
        // The socket is bound in a field initializer, so it is listening and its port is known
        // before the constructor starts the accept thread.
        gateway = new TinyGateway("gw-user", "gw-pass");
        EventBusPublisher.register(events);
        // Results and replies are matched against this exact "host:port" string.
        String address = "127.0.0.1:" + gateway.server.getLocalPort();

        // TinyGateway answers a wrong password with 02 03, which the manager must report as
        // RegisterFailed with FailedCode.Error.
        MultiNetManager.instance().register(new SimpleAccount("gw-user", "wrong", address));
        RegisterResultEvent refused = events.next(RegisterResultEvent.class);
        assertEquals(RegisterResultEvent.RegisterType.RegisterFailed, refused.getEvent());
        assertEquals(RegisterResultEvent.FailedCode.Error, refused.getFailedCode());

        // The same address is registered again on a new connection; this time the password matches
        // and the gateway answers 01 00 00.
        MultiNetManager.instance().register(new SimpleAccount("gw-user", "gw-pass", address));
        RegisterResultEvent accepted = events.next(RegisterResultEvent.class);
        assertEquals(RegisterResultEvent.RegisterType.RegisterSuccess, accepted.getEvent());
        assertEquals(address, accepted.getAccount().getAddress());

        // Sent encrypted right after the plain 0x50B1: once it is read, the app holds the key.
        AG300Response.PPEventSyncEGWResultACK sync = events.next(AG300Response.PPEventSyncEGWResultACK.class);
        // The reply is tied to the registered address, and a non-null result shows the encrypted
        // JSON was decrypted and parsed.
        assertEquals(address, sync.getAddress());
        assertNotNull(sync.notifyEventResult);

        // This goes out after the key exchange, so the gateway expects it to be encrypted and
        // records whether it was.
        AG300Command.PPQueryDeviceListCMD query = new AG300Command.PPQueryDeviceListCMD(address);
        query.device_index = -1;
        MultiNetManager.instance().sendCommand(query);
        AG300Response.PPQueryAllDeviceListACK ack = events.next(AG300Response.PPQueryAllDeviceListACK.class);
        // The name comes from the gateway's JSON, while the address is filled in by the app from
        // the connection.
        assertEquals("AG300 #1", ack.allDeviceList.device_list.get(0).name);
        assertEquals(address, ack.allDeviceList.device_list.get(0).address);
        assertTrue("query sent encrypted", gateway.queryEncrypted);
        assertTrue(gateway.queryJson, gateway.queryJson.contains("\"device_index\":-1"));
        // The frame head carries the registered username, which the gateway reads from
        // FrameHead.getUsername().
        assertEquals("gw-user", gateway.queryUsername);
    }

    /**
     * Answers register (01 on the right password, else 02 03), 0x1010, 0x10B1 (code book index 2,
     * then an encrypted 0x9502) and 0x1500 on each connection it accepts.
     */
    private static final class TinyGateway implements Runnable {
        /**
         * Port 0 binds any free port, so parallel runs don't collide; this field is why the
         * constructor throws Exception.
         */
        final ServerSocket server = new ServerSocket(0);
        final String username;
        final String password;
        /**
         * Written by a connection thread and read by the test thread, hence volatile.
         */
        volatile boolean queryEncrypted;
        volatile String queryJson;
        volatile String queryUsername;

        TinyGateway(String username, String password) throws Exception {
            this.username = username;
            this.password = password;
            // A daemon thread, so an unclosed server cannot keep the JVM alive after the tests.
            Thread thread = new Thread(this, "TinyGateway");
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            // Each accepted socket gets its own daemon thread, so a second connection (the refused
            // register, then the accepted one) is served while the first may still be open.
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            serve(socket);
                        }
                    });
                    thread.setDaemon(true);
                    thread.start();
                } catch (Exception ignored) {
                }
            }
        }

        private void serve(Socket socket) {
            // The key is per connection and stays null until a 0x10B1 arrives; until then every
            // reply goes out in plain.
            byte[] key = null;
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                // Every frame starts with a 40-byte head; its payload length says how many body
                // bytes follow.
                byte[] head = new byte[40];
                while (true) {
                    // readFully blocks until all 40 bytes arrive. When the app closes the socket
                    // it throws EOFException, which ends serve() through the catch.
                    in.readFully(head);
                    FrameHead frameHead = FrameHead.checkFrameHead(head, head.length);
                    byte[] body = new byte[frameHead.getPayLoadLength()];
                    in.readFully(body);
                    // Only bodies whose head has the crypt flag are decrypted, with the key from
                    // the latest consultation.
                    if (frameHead.isCrypt()) {
                        body = aes(Cipher.DECRYPT_MODE, key, body);
                    }
                    switch (frameHead.getEventType()) {
                        // The body holds a length byte, the user bytes, a length byte and the
                        // password bytes. For "gw-user", body[0] is 7, the user is bytes 1–7,
                        // body[8] is the password length, and the password starts at 2 + 7 = 9.
                        case 0x1000: {
                            int userLen = body[0];
                            String user = new String(body, 1, userLen, "UTF-8");
                            String pass = new String(body, 2 + userLen, body[1 + userLen], "UTF-8");
                            boolean ok = username.equals(user) && password.equals(pass);
                            // The register reply is always plain, since it passes a null key.
                            send(out, 0x5000, ok ? new byte[]{1, 0, 0} : new byte[]{2, 3}, null);
                            break;
                        }
                        // Echoes the body back as 0x5010, encrypted if a key has been set on this
                        // connection.
                        case 0x1010:
                            send(out, 0x5010, body, key);
                            break;
                        case 0x10B1:
                            // A new consultation is answered in plain; index 2 lies in [min, max].
                            key = null;
                            send(out, 0x50B1, new byte[]{1, 1, 1, 0, 0, 0, 2}, null);
                            // The key is the first 16 bytes of the SHA-256 of the code book
                            // string, which makes it an AES-128 key. It is set only after the
                            // plain 0x50B1 has been written, so that reply cannot be encrypted.
                            key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                                    .digest("AG300_CODE_BOOK_KEY_2".getBytes("UTF-8")), 16);
                            // This is the first frame under the new key: 12 bytes of JSON padded
                            // to 16 bytes of ciphertext.
                            send(out, 0x9502, "{\"result\":1}".getBytes("UTF-8"), key);
                            break;
                        case 0x1500:
                            // Records what the app sent, for the test thread to assert.
                            queryEncrypted = frameHead.isCrypt();
                            queryJson = new String(body, "UTF-8");
                            queryUsername = frameHead.getUsername();
                            // Encrypted with the connection's key; it is plain only if no
                            // consultation happened on this connection.
                            send(out, 0x5500, "{\"device_list\":[{\"type\":1,\"index\":0,\"name\":\"AG300 #1\"}]}"
                                    .getBytes("UTF-8"), key);
                            break;
                        // Other types are skipped; their body has already been read, so the next
                        // head is still read from the right offset.
                        default:
                            break;
                    }
                }
            } catch (Exception ignored) {
                // the app closed the connection
            }
        }

        /**
         * The FrameHead gets the payload length after encryption and the crypt flag set exactly
         * when a key is given. The copy to offset 40 needs buildFrameByteArray to return the head
         * with room for payload.length bytes after it.
         */
        private static void send(OutputStream out, int type, byte[] body, byte[] key) throws Exception {
            byte[] payload = key == null ? body : aes(Cipher.ENCRYPT_MODE, key, body);
            byte[] frame = new FrameHead((short) type, null, payload.length, key != null).buildFrameByteArray();
            System.arraycopy(payload, 0, frame, 40, payload.length);
            out.write(frame);
            out.flush();
        }

        /**
         * AES/ECB with PKCS5 padding on both sides. Output grows to the next multiple of 16, so a
         * 16-byte body becomes 32 bytes.
         */
        private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        }
    }
}

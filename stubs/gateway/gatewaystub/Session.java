/*
 * Stand-in for the AG300 gateway (not the real device): one app connection (a TCP socket, or a
 * LongTooth caller of one hosted gateway id) with its login and crypt state.
 */
package gatewaystub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Frames of one session are handled, and its frames sent, one at a time on its own thread, so
 * replies and events leave in order and the crypt switch falls between the right frames.
 */
abstract class Session {

    static final short REGISTER = 0x1000;
    static final short REGISTER_ACK = 0x5000;
    static final short KEEP_ALIVE = 0x100F;
    static final short KEEP_ALIVE_ACK = 0x500F;
    static final short KEEP_ALIVE_TIME = 0x1010;
    static final short KEEP_ALIVE_TIME_ACK = 0x5010;
    static final short CRYPT_INFO = 0x10B1;
    static final short CRYPT_INFO_ACK = 0x50B1;
    static final short REPORT_DEVICE_TOKEN = (short) 0x9021;
    static final short RESTART_REGISTER = (short) 0x9200;
    static final short EVENT_ALARM = (short) 0x9500;
    static final short EVENT_SYNC_INFO = (short) 0x9501;
    static final short EVENT_SYNC_RESULT = (short) 0x9502;

    /** Register refusal codes (0x5000 `02 code`). */
    static final int FAIL_WRONG_PASSWORD = 1;
    static final int FAIL_UNKNOWN_USER = 2;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    final GatewayStub stub;
    final String name;
    /** The gateway a LongTooth session is addressed to; null for TCP (chosen at login). */
    private final Gateway hosted;
    private final ExecutorService worker;

    /** Logged-in gateway, null until a register succeeds. */
    private volatile Gateway gateway;
    /** The account address the app uses (from the register body). */
    private volatile String appAddress;
    /** AES key after crypt agreement, null while plain. Used on the worker thread only. */
    private byte[] key;

    Session(GatewayStub stub, Gateway hosted, String name) {
        this.stub = stub;
        this.hosted = hosted;
        this.name = name;
        this.worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "gatewaystub-" + name);
            t.setDaemon(true);
            return t;
        });
    }

    /** Sends a whole frame to the app; false when it cannot be delivered. */
    abstract boolean transmit(byte[] frame) throws Exception;

    /** The address used when the register body names none. */
    abstract String defaultAddress();

    /** Closes the transport. */
    abstract void closeTransport();

    Gateway gateway() {
        return gateway;
    }

    String appAddress() {
        return appAddress;
    }

    void receive(Frame frame) {
        execute(() -> handle(frame));
    }

    /** Queues an event (JSON body) for a logged-in session. */
    void post(short type, JsonObject body) {
        execute(() -> {
            if (gateway != null) {
                send(type, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    void close() {
        worker.shutdownNow();
        closeTransport();
        stub.removeSession(this);
    }

    private void execute(Runnable task) {
        try {
            worker.execute(task);
        } catch (RuntimeException e) {
            // closed
        }
    }

    private void handle(Frame frame) {
        byte[] body = frame.payload;
        try {
            if (frame.crypt && body.length > 0) {
                if (key == null) {
                    GatewayStub.log(name + ": encrypted frame 0x" + hex(frame.type) + " without a key, dropped");
                    if (gateway == null) {
                        send(RESTART_REGISTER, null);
                    }
                    return;
                }
                body = Frame.decrypt(key, body);
            }
            if (frame.type == REGISTER) {
                register(body);
                return;
            }
            Gateway g = gateway;
            if (g == null) {
                // Not logged in (e.g. the stand-in restarted): ask the app to register again.
                GatewayStub.log(name + ": 0x" + hex(frame.type) + " before login, sending 0x9200");
                send(RESTART_REGISTER, null);
                return;
            }
            switch (frame.type) {
                case KEEP_ALIVE:
                    send(KEEP_ALIVE_ACK, null);
                    break;
                case KEEP_ALIVE_TIME:
                    send(KEEP_ALIVE_TIME_ACK, body.length >= 2 ? new byte[]{body[0], body[1]} : new byte[]{0, 45});
                    break;
                case CRYPT_INFO:
                    agreeCrypt(g, body);
                    break;
                case REPORT_DEVICE_TOKEN: {
                    Frame.Reader reader = new Frame.Reader(body);
                    stub.deviceTokens.add(g.username() + " " + reader.lv() + " " + reader.lv());
                    GatewayStub.verbose(name + ": device token report");
                    break;
                }
                default:
                    ag300(g, frame.type, body);
                    break;
            }
        } catch (Exception e) {
            GatewayStub.log(name + ": frame 0x" + hex(frame.type) + " failed: " + e);
        }
    }

    private void register(byte[] body) throws Exception {
        String username;
        String password;
        String address;
        try {
            Frame.Reader reader = new Frame.Reader(body);
            username = reader.lv();
            password = reader.lv();
            reader.u8();
            reader.lv();
            address = reader.remaining() > 0 ? reader.lv() : "";
        } catch (RuntimeException e) {
            GatewayStub.log(name + ": bad register body");
            send(REGISTER_ACK, new byte[]{2, FAIL_UNKNOWN_USER});
            return;
        }
        key = null;
        gateway = null;
        int failure = FAIL_UNKNOWN_USER;
        Gateway found = null;
        List<Gateway> candidates = hosted != null ? Collections.singletonList(hosted) : stub.gateways();
        for (Gateway g : candidates) {
            if (g.username().equals(username)) {
                if (g.def.password.equals(password)) {
                    found = g;
                    break;
                }
                failure = FAIL_WRONG_PASSWORD;
            }
        }
        if (found == null) {
            GatewayStub.log(name + ": register " + username + " refused (code " + failure + ")");
            send(REGISTER_ACK, new byte[]{2, (byte) failure});
            return;
        }
        appAddress = address.isEmpty() ? defaultAddress() : address;
        gateway = found;
        GatewayStub.log(name + ": register " + username + " ok, app address " + appAddress);
        byte[] lv = Frame.lv("", "127.0.0.1");
        byte[] ack = new byte[1 + lv.length];
        ack[0] = 1;
        System.arraycopy(lv, 0, ack, 1, lv.length);
        send(REGISTER_ACK, ack);
    }

    /** 0x10B1: answers 0x50B1 in plain, then encrypts both ways with the chosen code book entry. */
    private void agreeCrypt(Gateway g, byte[] body) throws Exception {
        List<String> book = g.def.code_book;
        int min = 0;
        int max = book.size() - 1;
        try {
            Frame.Reader reader = new Frame.Reader(body);
            reader.u8();
            reader.u8();
            reader.u8();
            min = reader.int32();
            max = reader.int32();
        } catch (RuntimeException e) {
            // short body: whole code book
        }
        int lo = Math.max(0, min);
        int hi = Math.min(max, book.size() - 1);
        if (lo > hi) {
            lo = hi = Math.max(0, Math.min(min, book.size() - 1));
        }
        int index = lo + RANDOM.nextInt(hi - lo + 1);
        key = null;
        send(CRYPT_INFO_ACK, new byte[]{1, 1, 1, (byte) (index >> 24), (byte) (index >> 16), (byte) (index >> 8), (byte) index});
        key = Frame.keyOf(book.get(index));
        GatewayStub.log(name + ": crypt on, code book index " + index);
    }

    private void ag300(Gateway g, short code, byte[] body) throws Exception {
        JsonObject req;
        try {
            String json = new String(body, StandardCharsets.UTF_8).trim();
            req = json.isEmpty() ? new JsonObject() : GSON.fromJson(json, JsonObject.class);
        } catch (RuntimeException e) {
            GatewayStub.log(name + ": 0x" + hex(code) + " with bad JSON, ignored");
            return;
        }
        JsonObject reply = g.handle(code, req == null ? new JsonObject() : req, appAddress);
        GatewayStub.verbose(name + ": 0x" + hex(code) + " " + req + (reply == null ? " (no reply)" : ""));
        if (reply != null) {
            send((short) (code + 0x4000), GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(short type, byte[] body) {
        try {
            Gateway g = gateway;
            if (!transmit(Frame.build(type, g == null ? null : g.username(), body, key))) {
                GatewayStub.log(name + ": app not reachable, session dropped");
                close();
            }
        } catch (Exception e) {
            GatewayStub.log(name + ": send 0x" + hex(type) + " failed: " + e);
            close();
        }
    }

    static String hex(short code) {
        return String.format("%04X", code & 0xFFFF);
    }
}

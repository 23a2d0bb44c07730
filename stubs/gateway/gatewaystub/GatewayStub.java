/*
 * Stand-in for the AG300 gateway (not the real device). It plays the gateways of a data file for
 * the app: reachable by their LongTooth ids through the LongTooth server stand-in, at 127.0.0.1
 * on TCP, and by LAN discovery on UDP.
 *
 * Run:  java -cp <classes>:<gson.jar> gatewaystub.GatewayStub [dataFile [ltPort [tcpPort [pnpPort]]]]
 *       (defaults stubs/gateway/gateways.json, 53199, 49999, 49999; -Dgatewaystub.verbose=true logs
 *       every command)
 *
 * Lines on standard input:
 *   alarm <gatewayUser> <device_index> <node name> [status]
 *       0x9500 alarm event (AlarmEventInfo) to every app logged in to that gateway, and a new entry
 *       in the device's alarm history. The node name may contain spaces; a trailing whole number
 *       is the alarm_status (default 1; 1/3/5/6 alarm, 2/4 early warning). node_type is the
 *       para_type of the parameter of that name (2 / 27 vibration), 32 (PLC) for other names
 *       such as the data-status names ("Power Supply Voltage Too High").
 *   sync start [gatewayUser]
 *       0x9501 sync-info event: the app shows its gateway time-sync notification.
 *   sync done [gatewayUser]
 *       0x9502 {"result":1}: the app removes that notification.
 *   sessions    lists the logged-in apps
 *   help        lists these commands
 */
package gatewaystub;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gateway stand-in. start(...) brings it up, stop() takes it down; sendAlarm / sendSync /
 * command raise the same events as the standard-input lines.
 */
public final class GatewayStub {

    private static final short PNP_DISCOVER = (short) 0x9101;
    private static final short PNP_DISCOVER_ACK = (short) 0x9102;
    private static final boolean VERBOSE = Boolean.getBoolean("gatewaystub.verbose");
    private static final String USAGE = "commands:\n"
            + "  alarm <gatewayUser> <device_index> <node name> [status]\n"
            + "  sync start [gatewayUser]\n"
            + "  sync done [gatewayUser]\n"
            + "  sessions\n"
            + "  help";

    private final List<Gateway> gateways;
    private final LongToothServer longToothServer;
    private final ServerSocket tcpServer;
    private final DatagramSocket pnpSocket;
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /** LongTooth sessions by hosted id + "|" + caller id. */
    private final Map<String, Session> longToothSessions = new ConcurrentHashMap<>();
    private volatile boolean stopped;
    /** 0x9021 reports, see deviceTokens(). */
    final List<String> deviceTokens = new CopyOnWriteArrayList<>();

    private GatewayStub(List<Gateway> gateways, LongToothServer longToothServer, ServerSocket tcpServer,
                        DatagramSocket pnpSocket) {
        this.gateways = gateways;
        this.longToothServer = longToothServer;
        this.tcpServer = tcpServer;
        this.pnpSocket = pnpSocket;
    }

    /**
     * Reads dataFile and serves its gateways: LongTooth server on UDP 127.0.0.1:ltPort, TCP on
     * 127.0.0.1:tcpPort, LAN discovery on UDP 127.0.0.1:pnpPort. A port of 0 takes any free one.
     */
    public static GatewayStub start(File dataFile, int ltPort, int tcpPort, int pnpPort) throws IOException {
        GatewayData data = GatewayData.read(dataFile);
        List<Gateway> gateways = new ArrayList<>();
        for (GatewayData.GatewayDef def : data.gateways) {
            if (def.longtooth_id == null || def.username == null || def.password == null
                    || def.code_book == null || def.code_book.isEmpty() || def.devices == null) {
                throw new IOException("gateway " + def.username + " in " + dataFile
                        + " needs longtooth_id, username, password, code_book and devices");
            }
            gateways.add(new Gateway(def));
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        LongToothServer longTooth = null;
        ServerSocket tcp = null;
        DatagramSocket pnp = null;
        try {
            longTooth = new LongToothServer(ltPort);
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(loopback, tcpPort));
            pnp = new DatagramSocket(null);
            pnp.setReuseAddress(true);
            pnp.bind(new InetSocketAddress(loopback, pnpPort));
        } catch (IOException | RuntimeException e) {
            if (longTooth != null) {
                longTooth.close();
            }
            if (tcp != null) {
                tcp.close();
            }
            if (pnp != null) {
                pnp.close();
            }
            throw e;
        }
        GatewayStub stub = new GatewayStub(Collections.unmodifiableList(gateways), longTooth, tcp, pnp);
        stub.begin();
        return stub;
    }

    private void begin() {
        for (Gateway g : gateways) {
            longToothServer.host(g.def.longtooth_id,
                    (callerId, service, data) -> onLongToothCall(g, callerId, service, data));
        }
        longToothServer.start();
        daemon("gatewaystub-tcp", this::acceptLoop);
        daemon("gatewaystub-pnp", this::pnpLoop);
        StringBuilder sb = new StringBuilder("serving");
        for (Gateway g : gateways) {
            sb.append(' ').append(g.username()).append('@').append(g.def.longtooth_id);
        }
        log(sb + "; LongTooth udp " + getLongToothPort() + ", tcp 127.0.0.1:" + getTcpPort()
                + ", pnp udp 127.0.0.1:" + getPnpPort());
    }

    /** Closes every socket and session. */
    public void stop() {
        stopped = true;
        longToothServer.close();
        try {
            tcpServer.close();
        } catch (IOException e) {
            // closing
        }
        pnpSocket.close();
        for (Session s : new ArrayList<>(sessions)) {
            s.close();
        }
        log("stopped");
    }

    public int getLongToothPort() {
        return longToothServer.getPort();
    }

    public int getTcpPort() {
        return tcpServer.getLocalPort();
    }

    public int getPnpPort() {
        return pnpSocket.getLocalPort();
    }

    public LongToothServer getLongToothServer() {
        return longToothServer;
    }

    /** The JSON body of the last AG300 command with this code that gatewayUser's gateway got, or null. */
    public JsonObject lastRequest(String gatewayUser, int code) {
        Gateway g = gateway(gatewayUser);
        return g == null ? null : g.lastRequests.get((short) code);
    }

    /** The 0x9021 device-token reports received so far, each "gatewayUser token language". */
    public List<String> deviceTokens() {
        return new ArrayList<>(deviceTokens);
    }

    /**
     * Sets the alarm_status that device deviceIndex of gatewayUser's gateway reports in the device
     * list from now on (a gateway whose values change). False when there is no such device.
     */
    public boolean setAlarmStatus(String gatewayUser, int deviceIndex, int alarmStatus) {
        Gateway g = gateway(gatewayUser);
        if (g != null) {
            synchronized (g) {
                for (GatewayData.DeviceDef d : g.def.devices) {
                    if (d.device_index == deviceIndex) {
                        d.alarm_status = alarmStatus;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends a 0x9500 alarm event about node nodeName of device deviceIndex of gateway gatewayUser
     * to every app logged in to it, and adds it to the device's alarm history. Returns the number
     * of apps reached, -1 when there is no such gateway or device.
     */
    public int sendAlarm(String gatewayUser, int deviceIndex, String nodeName, int alarmStatus) {
        Gateway g = gateway(gatewayUser);
        JsonObject event = g == null ? null : g.raiseAlarm(deviceIndex, nodeName, alarmStatus);
        if (event == null) {
            return -1;
        }
        int count = 0;
        for (Session s : sessions) {
            if (s.gateway() == g) {
                JsonObject copy = event.deepCopy();
                copy.addProperty("address", s.appAddress());
                s.post(Session.EVENT_ALARM, copy);
                count++;
            }
        }
        log("alarm " + event + " -> " + count + " app(s)");
        return count;
    }

    /** sendSync(null, done): to the apps of every gateway. */
    public int sendSync(boolean done) {
        return sendSync(null, done);
    }

    /**
     * done false: 0x9501 sync-info event (the app shows its time-sync notification); done true:
     * 0x9502 {"result":1} (the app removes it). To the apps logged in to gatewayUser, or to all
     * apps when it is null. Returns the number of apps reached, -1 for an unknown gateway.
     */
    public int sendSync(String gatewayUser, boolean done) {
        Gateway only = null;
        if (gatewayUser != null) {
            only = gateway(gatewayUser);
            if (only == null) {
                return -1;
            }
        }
        JsonObject body = new JsonObject();
        if (done) {
            body.addProperty("result", 1);
        } else {
            body.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            body.addProperty("time_zone", ZoneId.systemDefault().getId());
        }
        int count = 0;
        for (Session s : sessions) {
            Gateway g = s.gateway();
            if (g != null && (only == null || g == only)) {
                s.post(done ? Session.EVENT_SYNC_RESULT : Session.EVENT_SYNC_INFO, body);
                count++;
            }
        }
        log("sync " + (done ? "done" : "start") + " " + body + " -> " + count + " app(s)");
        return count;
    }

    /** Runs one standard-input line and returns what it prints. */
    public String command(String line) {
        String[] t = line.trim().split("\\s+");
        if (t.length == 0 || t[0].isEmpty()) {
            return "";
        }
        switch (t[0]) {
            case "alarm": {
                if (t.length < 4) {
                    return USAGE;
                }
                int index;
                try {
                    index = Integer.parseInt(t[2]);
                } catch (NumberFormatException e) {
                    return "device_index must be a number\n" + USAGE;
                }
                int end = t.length;
                int status = 1;
                if (t.length >= 5 && t[t.length - 1].matches("-?\\d+")) {
                    status = Integer.parseInt(t[t.length - 1]);
                    end--;
                }
                String node = String.join(" ", Arrays.copyOfRange(t, 3, end));
                int n = sendAlarm(t[1], index, node, status);
                return n < 0 ? "no gateway " + t[1] + " with device_index " + index : "alarm sent to " + n + " app(s)";
            }
            case "sync": {
                if (t.length < 2 || !(t[1].equals("start") || t[1].equals("done"))) {
                    return USAGE;
                }
                int n = sendSync(t.length > 2 ? t[2] : null, t[1].equals("done"));
                return n < 0 ? "no gateway " + t[2] : "sync " + t[1] + " sent to " + n + " app(s)";
            }
            case "sessions": {
                StringBuilder sb = new StringBuilder();
                for (Session s : sessions) {
                    Gateway g = s.gateway();
                    if (g != null) {
                        sb.append(s.name).append(" -> ").append(g.username()).append(" (app address ")
                                .append(s.appAddress()).append(")\n");
                    }
                }
                return sb.length() == 0 ? "no app logged in" : sb.toString().trim();
            }
            default:
                return USAGE;
        }
    }

    // ---------------------------------------------------------------- transports

    List<Gateway> gateways() {
        return gateways;
    }

    private Gateway gateway(String username) {
        for (Gateway g : gateways) {
            if (g.username().equals(username)) {
                return g;
            }
        }
        return null;
    }

    void removeSession(Session s) {
        sessions.remove(s);
        longToothSessions.values().remove(s);
    }

    private void onLongToothCall(Gateway g, String callerId, String service, byte[] data) {
        if (stopped || !"ehcc".equals(service)) {
            return;
        }
        String key = g.def.longtooth_id + "|" + callerId;
        Session session = longToothSessions.computeIfAbsent(key, k -> {
            Session s = new LongToothSession(g, callerId);
            sessions.add(s);
            return s;
        });
        List<Frame> frames = Frame.parseAll(data);
        if (frames.isEmpty()) {
            log(session.name + ": call without a valid frame (" + (data == null ? 0 : data.length) + " bytes)");
        }
        for (Frame f : frames) {
            session.receive(f);
        }
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = tcpServer.accept();
                socket.setTcpNoDelay(true);
                TcpSession session = new TcpSession(socket);
                sessions.add(session);
                daemon("gatewaystub-" + session.name + "-in", session::readLoop);
            } catch (IOException e) {
                if (!stopped) {
                    log("tcp accept failed: " + e);
                }
            }
        }
    }

    /** Answers 0x9101 with 0x9102 (LV username, LV password, LV url, LV key) of the first gateway. */
    private void pnpLoop() {
        byte[] buf = new byte[2048];
        while (!stopped) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                pnpSocket.receive(in);
                Frame head = Frame.parseHead(buf, 0, in.getLength());
                if (head == null || head.type != PNP_DISCOVER) {
                    continue;
                }
                Gateway g = gateways.get(0);
                byte[] reply = Frame.build(PNP_DISCOVER_ACK, g.username(),
                        Frame.lv(g.username(), g.def.password, g.def.longtooth_id, ""), null);
                pnpSocket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                log("pnp discover from " + in.getSocketAddress() + " answered with " + g.username());
            } catch (Exception e) {
                if (!stopped) {
                    log("pnp failed: " + e);
                }
            }
        }
    }

    /** A LongTooth caller (the app's id) of one hosted gateway id. */
    private final class LongToothSession extends Session {
        private final Gateway hosted;
        private final String callerId;

        LongToothSession(Gateway hosted, String callerId) {
            super(GatewayStub.this, hosted, "lt " + callerId + "->" + hosted.def.longtooth_id);
            this.hosted = hosted;
            this.callerId = callerId;
        }

        @Override
        boolean transmit(byte[] frame) {
            return !stopped && longToothServer.call(hosted.def.longtooth_id, callerId, "ehcc", frame);
        }

        @Override
        String defaultAddress() {
            return hosted.def.longtooth_id;
        }

        @Override
        void closeTransport() {
        }
    }

    /** One TCP connection; frames back to back. */
    private final class TcpSession extends Session {
        private final Socket socket;
        private final OutputStream out;

        TcpSession(Socket socket) throws IOException {
            super(GatewayStub.this, null, "tcp " + socket.getPort());
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[Frame.HEAD_LEN];
                while (!stopped) {
                    in.readFully(head);
                    Frame frame = Frame.parseHead(head, 0, head.length);
                    if (frame == null) {
                        log(name + ": bad frame head, closing");
                        break;
                    }
                    frame.payload = new byte[frame.payloadLength];
                    in.readFully(frame.payload);
                    receive(frame);
                }
            } catch (EOFException e) {
                // the app closed the connection
            } catch (IOException e) {
                if (!stopped && !socket.isClosed()) {
                    log(name + ": " + e);
                }
            }
            close();
        }

        @Override
        boolean transmit(byte[] frame) throws IOException {
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
            return true;
        }

        @Override
        String defaultAddress() {
            return "127.0.0.1:" + getTcpPort();
        }

        @Override
        void closeTransport() {
            try {
                socket.close();
            } catch (IOException e) {
                // closing
            }
        }
    }

    // ---------------------------------------------------------------- main

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    static void log(String message) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [gateway] " + message);
    }

    static void verbose(String message) {
        if (VERBOSE) {
            log(message);
        }
    }

    public static void main(String[] args) throws Exception {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/gateway/gateways.json");
        int ltPort = args.length > 1 ? Integer.parseInt(args[1]) : 53199;
        int tcpPort = args.length > 2 ? Integer.parseInt(args[2]) : 49999;
        int pnpPort = args.length > 3 ? Integer.parseInt(args[3]) : 49999;
        GatewayStub stub = start(dataFile, ltPort, tcpPort, pnpPort);
        CountDownLatch stoppedLatch = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            stub.stop();
            stoppedLatch.countDown();
        }));
        System.out.println(USAGE);
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            String out = stub.command(line);
            if (!out.isEmpty()) {
                System.out.println(out);
            }
        }
        // Standard input closed (e.g. run in the background): keep serving until killed.
        stoppedLatch.await();
    }
}

/*
 * Stand-in for the LongTooth register server: the UDP server that LongTooth clients
 * (xpod.longtooth.Client) register with, that gives each its LongTooth id and relays the calls
 * between ids. It also serves ids of its own (host) for the gateway stand-in, tells a caller
 * when the id it calls is not online, and refuses every licence request.
 * Plain Java 8; it speaks the packets described in xpod.longtooth.PacketSender, which it does
 * not share code with.
 */
package gatewaystub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LongToothServer {
    /** Serves a LongTooth id inside this server (see host). */
    public interface HostedPeer {
        void onCall(String callerId, String service, byte[] data);
    }

    private static final Logger LOG = Logger.getLogger(LongToothServer.class.getName());

    // packet types and layout, as in xpod.longtooth.PacketSender
    private static final int REGISTER = 1, REGISTERED = 2, KEEPALIVE = 3, UNREGISTERED = 4,
            LICENSE_REQUEST = 5, LICENSE_REFUSED = 6, REQUEST = 8, DATA = 9, ACK = 10,
            CONTINUE = 11, FINISH = 12, CLOSE = 13, OFFLINE = 14, BROADCAST = 15;
    private static final int ID = 1, ID_SIZE = 14, PACKET_ID = ID + ID_SIZE, HEADER = PACKET_ID + 6,
            DATA_HEADER = HEADER + 3;
    private static final int[] ID_WIDTHS = {4, 2, 2, 2, 4};
    private static final int ARGUMENTS_MAX = 512, BLOCK_SIZE = 1376, BLOCKS_PER_PACKET = 64;
    private static final long TICK = 250, RESEND = 1000, CLIENT_TIMEOUT = 30000, EXPIRY = 30000;
    private static final int REQUEST_TRIES = 5;

    private final DatagramSocket socket;
    private final Map<String, SocketAddress> clients = new HashMap<>();
    private final Map<SocketAddress, String> idsByAddress = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private final Map<String, HostedPeer> hosted = new HashMap<>();
    private final Map<String, Inbound> inbound = new HashMap<>();
    private final Map<String, Outbound> outbound = new HashMap<>();
    private final ExecutorService peerThread = Executors.newSingleThreadExecutor(r -> daemon(r, "LongToothServer peers"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "LongToothServer timer"));
    private final int session = 1 + new Random().nextInt(0xFFFFE);
    private int nextClient;
    private int nextCall;
    private volatile boolean closed;

    /** Binds UDP on 127.0.0.1:port (0 = any free port). */
    public LongToothServer(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Starts the receiving and timer threads (daemons). */
    public void start() {
        daemon(this::receive, "LongToothServer " + getPort()).start();
        timer.scheduleWithFixedDelay(this::tick, TICK, TICK, TimeUnit.MILLISECONDS);
    }

    public void close() {
        closed = true;
        socket.close();
        timer.shutdownNow();
        peerThread.shutdownNow();
    }

    /** Serves a LongTooth id inside this server: calls addressed to it reach the peer; it is "online". */
    public synchronized void host(String longToothId, HostedPeer peer) {
        byte[] id = new byte[ID_SIZE];
        encodeId(longToothId, id, 0);
        hosted.put(decodeId(id, 0), peer);
    }

    /**
     * A call from a hosted id to a registered client id, any payload size (up to 512 bytes as
     * arguments, larger as a stream). Returns false if toId is not online.
     */
    public synchronized boolean call(String fromId, String toId, String service, byte[] data) {
        SocketAddress to = clients.get(toId);
        if (to == null) {
            return false;
        }
        data = data == null ? new byte[0] : data;
        List<byte[]> blocks = null;
        if (data.length > ARGUMENTS_MAX) {
            blocks = new ArrayList<>();
            for (int i = 0; i < data.length; i += BLOCK_SIZE) {
                blocks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK_SIZE)));
            }
        }
        Outbound call = new Outbound(fromId, toId, service, blocks == null ? data : null, blocks);
        outbound.put(callKey(toId, fromId, call.id), call);
        call.sendRequest();
        return true;
    }

    // ------------------------------------------------------------------ receiving

    private void receive() {
        byte[] buffer = new byte[1400];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                if (!closed) {
                    LOG.log(Level.WARNING, "receive failed", e);
                }
                continue;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            try {
                handle(data, packet.getSocketAddress());
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "bad packet from " + packet.getSocketAddress(), e);
            }
        }
    }

    private synchronized void handle(byte[] p, SocketAddress from) {
        if (p.length < HEADER) {
            return;
        }
        int type = p[0];
        if (type == REGISTER) {
            register(p, from);
            return;
        }
        if (type == LICENSE_REQUEST) {
            send(packet(LICENSE_REFUSED, null, null, 0), from);
            return;
        }
        String fromId = idsByAddress.get(from);
        if (fromId == null) {
            send(packet(UNREGISTERED, null, null, 0), from);
            return;
        }
        lastSeen.put(fromId, System.currentTimeMillis());
        switch (type) {
            case KEEPALIVE:
                send(packet(KEEPALIVE, null, null, 0), from);
                break;
            case BROADCAST:
                for (Map.Entry<String, SocketAddress> client : clients.entrySet()) {
                    if (!client.getKey().equals(fromId)) {
                        byte[] copy = p.clone();
                        encodeId(fromId, copy, ID);
                        send(copy, client.getValue());
                    }
                }
                break;
            case REQUEST:
            case DATA:
            case ACK:
            case CONTINUE:
            case FINISH:
            case CLOSE:
                String toId = decodeId(p, ID);
                SocketAddress to = clients.get(toId);
                if (to != null) {
                    byte[] copy = p.clone();
                    encodeId(fromId, copy, ID);
                    send(copy, to);
                } else if (hosted.containsKey(toId)) {
                    toHosted(type, fromId, toId, p);
                } else {
                    byte[] offline = packet(OFFLINE, toId, null, 0);
                    System.arraycopy(p, PACKET_ID, offline, PACKET_ID, 6);
                    send(offline, from);
                }
                break;
            default:
                break;
        }
    }

    private void register(byte[] p, SocketAddress from) {
        String id = idsByAddress.get(from);
        if (id == null) {
            long developer = readInt(p, HEADER) & 0xFFFFFFFFL;
            long application = readInt(p, HEADER + 4) & 0xFFFFFFFFL;
            do {
                id = developer + "." + application + ".1.0." + (++nextClient);
            } while (hosted.containsKey(id) || clients.containsKey(id));
            encodeId(id, new byte[ID_SIZE], 0);
            clients.put(id, from);
            idsByAddress.put(from, id);
            LOG.info("registered " + id + " at " + from);
        }
        lastSeen.put(id, System.currentTimeMillis());
        send(packet(REGISTERED, id, null, 0), from);
    }

    private void toHosted(int type, String fromId, String toId, byte[] p) {
        String key = callKey(fromId, toId, Arrays.copyOfRange(p, PACKET_ID, HEADER));
        if (type == REQUEST || type == DATA) {
            Inbound found = inbound.get(key);
            if (found == null && type == REQUEST) {
                found = parseInbound(fromId, toId, p);
                if (found == null) {
                    return;
                }
                inbound.put(key, found);
            }
            final Inbound call = found;
            if (call != null) {
                call.touched = System.currentTimeMillis();
                if (type == DATA) {
                    call.onData(p);
                }
                if (call.isComplete() && !call.delivered) {
                    call.delivered = true;
                    HostedPeer peer = hosted.get(toId);
                    byte[] data = call.data();
                    peerThread.execute(() -> deliver(peer, fromId, call.service, data));
                }
                call.answer();
            }
        } else {
            Outbound call = outbound.get(key);
            if (call != null && call.onReply(type, p)) {
                outbound.remove(key);
            }
        }
    }

    private Inbound parseInbound(String fromId, String toId, byte[] p) {
        int pos = HEADER;
        int nameLength = p[pos++] & 0xFF;
        String service = new String(p, pos, nameLength, StandardCharsets.UTF_8);
        pos += nameLength;
        int argumentsLength = readInt(p, pos);
        pos += 4;
        if (argumentsLength > ARGUMENTS_MAX || pos + Math.max(0, argumentsLength) + 5 > p.length) {
            return null;
        }
        byte[] arguments = argumentsLength < 0 ? null : Arrays.copyOfRange(p, pos, pos + argumentsLength);
        pos += Math.max(0, argumentsLength);
        int blocks = readInt(p, pos);
        int perPacket = p[pos + 4] & 0xFF;
        if (blocks >= 0 && perPacket == 0) {
            return null;
        }
        return new Inbound(fromId, toId, p, service, arguments, blocks, perPacket);
    }

    private static void deliver(HostedPeer peer, String fromId, String service, byte[] data) {
        try {
            peer.onCall(fromId, service, data);
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "hosted peer failed on a call from " + fromId, e);
        }
    }

    // ------------------------------------------------------------------ timer

    private synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Long>> it = lastSeen.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> seen = it.next();
            if (now - seen.getValue() > CLIENT_TIMEOUT) {
                LOG.info(seen.getKey() + " is gone");
                idsByAddress.remove(clients.remove(seen.getKey()));
                it.remove();
            }
        }
        for (Iterator<Outbound> it = outbound.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick(now)) {
                it.remove();
            }
        }
        for (Iterator<Inbound> it = inbound.values().iterator(); it.hasNext(); ) {
            Inbound call = it.next();
            if (now - call.touched > EXPIRY) {
                it.remove();
            } else if (!call.isComplete() && now - call.answered >= RESEND) {
                call.answer();
            }
        }
    }

    // ------------------------------------------------------------------ calls

    /** A call to a hosted id. */
    private final class Inbound {
        final String fromId;
        final String toId;
        final byte[] id;
        final String service;
        final byte[] arguments;
        final byte[][] blocks;
        final int perPacket;
        int missing;
        boolean delivered;
        long touched = System.currentTimeMillis();
        long answered;

        private Inbound(String fromId, String toId, byte[] p, String service, byte[] arguments, int blocks, int perPacket) {
            this.fromId = fromId;
            this.toId = toId;
            this.id = Arrays.copyOfRange(p, PACKET_ID, HEADER);
            this.service = service;
            this.arguments = arguments;
            this.blocks = blocks < 0 ? null : new byte[blocks][];
            this.perPacket = perPacket;
            this.missing = Math.max(0, blocks);
        }

        void onData(byte[] p) {
            if (blocks == null || p.length < DATA_HEADER) {
                return;
            }
            int packetNo = (p[HEADER] & 0xFF) | (p[HEADER + 1] & 0xFF) << 8;
            int blockNo = p[HEADER + 2] & 0xFF;
            int index = packetNo * perPacket + blockNo;
            if (blockNo < perPacket && index < blocks.length && blocks[index] == null) {
                blocks[index] = Arrays.copyOfRange(p, DATA_HEADER, p.length);
                missing--;
                if (firstMissingPacket() > packetNo) {
                    answered = 0; // the packet is whole: ask for the next one at once
                }
            }
        }

        boolean isComplete() {
            return missing == 0;
        }

        /** The whole call: its stream, or its arguments when it has no stream. */
        byte[] data() {
            if (blocks == null) {
                return arguments == null ? new byte[0] : arguments;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] block : blocks) {
                out.write(block, 0, block.length);
            }
            return out.toByteArray();
        }

        /** FINISH or CLOSE when complete, else an ACK for the missing blocks of the first packet that has any. */
        void answer() {
            if (isComplete()) {
                send(packet(blocks == null ? FINISH : CLOSE, toId, id, 0), clients.get(fromId));
                return;
            }
            long now = System.currentTimeMillis();
            if (answered != 0 && now - answered < RESEND) {
                return;
            }
            answered = now;
            int packetNo = firstMissingPacket();
            byte[] ack = packet(ACK, toId, id, 4 + perPacket);
            writeInt(packetNo, ack, HEADER);
            for (int i = 0; i < perPacket; i++) {
                int index = packetNo * perPacket + i;
                ack[HEADER + 4 + i] = (byte) (index < blocks.length && blocks[index] == null ? 1 : 0);
            }
            send(ack, clients.get(fromId));
        }

        private int firstMissingPacket() {
            for (int i = 0; i < blocks.length; i++) {
                if (blocks[i] == null) {
                    return i / perPacket;
                }
            }
            return -1;
        }
    }

    /** A call from a hosted id to a registered client. */
    private final class Outbound {
        final String fromId;
        final String toId;
        final byte[] id = nextCallId();
        final String service;
        final byte[] arguments;
        final List<byte[]> blocks;
        final int perPacket;
        int tries;
        boolean answered;
        long sent;
        long touched = System.currentTimeMillis();

        Outbound(String fromId, String toId, String service, byte[] arguments, List<byte[]> blocks) {
            this.fromId = fromId;
            this.toId = toId;
            this.service = service;
            this.arguments = arguments;
            this.blocks = blocks;
            this.perPacket = blocks == null ? 0 : Math.min(BLOCKS_PER_PACKET, blocks.size());
        }

        void sendRequest() {
            byte[] name = service.getBytes(StandardCharsets.UTF_8);
            int argumentsLength = arguments == null ? 0 : arguments.length;
            byte[] p = packet(REQUEST, fromId, id, 1 + name.length + 4 + argumentsLength + 5);
            int pos = HEADER;
            p[pos++] = (byte) name.length;
            System.arraycopy(name, 0, p, pos, name.length);
            pos += name.length;
            writeInt(arguments == null ? -1 : arguments.length, p, pos);
            pos += 4;
            if (arguments != null) {
                System.arraycopy(arguments, 0, p, pos, arguments.length);
                pos += arguments.length;
            }
            writeInt(blocks == null ? -1 : blocks.size(), p, pos);
            p[pos + 4] = (byte) perPacket;
            send(p, clients.get(toId));
            tries++;
            sent = System.currentTimeMillis();
        }

        /** @return false when the call is over */
        boolean tick(long now) {
            if (!clients.containsKey(toId)) {
                return false;
            }
            if (!answered && now - sent >= RESEND) {
                if (tries >= REQUEST_TRIES) {
                    LOG.warning("no answer from " + toId + " to a call from " + fromId);
                    return false;
                }
                sendRequest();
            }
            return now - touched < EXPIRY;
        }

        /** @return true when the call is over */
        boolean onReply(int type, byte[] p) {
            answered = true;
            touched = System.currentTimeMillis();
            if (type == ACK) {
                if (blocks != null && p.length >= HEADER + 4) {
                    int packetNo = readInt(p, HEADER);
                    for (int i = 0; i < p.length - HEADER - 4 && i < perPacket; i++) {
                        long index = (long) packetNo * perPacket + i;
                        if (p[HEADER + 4 + i] != 0 && packetNo >= 0 && index < blocks.size()) {
                            byte[] block = blocks.get((int) index);
                            byte[] data = packet(DATA, fromId, id, 3 + block.length);
                            data[HEADER] = (byte) packetNo;
                            data[HEADER + 1] = (byte) (packetNo >> 8);
                            data[HEADER + 2] = (byte) i;
                            System.arraycopy(block, 0, data, DATA_HEADER, block.length);
                            send(data, clients.get(toId));
                        }
                    }
                }
                return false;
            }
            if (type == CONTINUE) {
                sendRequest();
                return false;
            }
            return true; // FINISH or CLOSE
        }
    }

    // ------------------------------------------------------------------ encoding

    private byte[] nextCallId() {
        nextCall = (nextCall + 1) & 0x0FFFFFFF;
        if (nextCall == 0) {
            nextCall = 1;
        }
        long value = nextCall | (long) session << 28;
        byte[] id = new byte[6];
        for (int i = 0; i < 6; i++) {
            id[i] = (byte) (value >> (8 * i));
        }
        return id;
    }

    private static String callKey(String callerId, String calleeId, byte[] callId) {
        return callerId + "/" + calleeId + "/" + Arrays.toString(callId);
    }

    private static byte[] packet(int type, String peerId, byte[] callId, int bodyLength) {
        byte[] p = new byte[HEADER + bodyLength];
        p[0] = (byte) type;
        if (peerId != null) {
            encodeId(peerId, p, ID);
        }
        if (callId != null) {
            System.arraycopy(callId, 0, p, PACKET_ID, 6);
        }
        return p;
    }

    private static void encodeId(String id, byte[] p, int offset) {
        String[] parts = id == null ? new String[0] : id.split("\\.", -1);
        if (parts.length != ID_WIDTHS.length) {
            throw new IllegalArgumentException("not a LongTooth id: " + id);
        }
        for (int i = 0; i < parts.length; i++) {
            long value;
            try {
                value = parts[i].matches("\\d+") ? Long.parseLong(parts[i]) : -1;
            } catch (NumberFormatException e) {
                value = -1;
            }
            if (value < 0 || value >= 1L << (8 * ID_WIDTHS[i])) {
                throw new IllegalArgumentException("not a LongTooth id: " + id);
            }
            for (int b = 0; b < ID_WIDTHS[i]; b++) {
                p[offset++] = (byte) (value >> (8 * b));
            }
        }
    }

    private static String decodeId(byte[] p, int offset) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < ID_WIDTHS.length; i++) {
            long value = 0;
            for (int b = 0; b < ID_WIDTHS[i]; b++) {
                value |= (p[offset++] & 0xFFL) << (8 * b);
            }
            id.append(i == 0 ? "" : ".").append(value);
        }
        return id.toString();
    }

    private static int readInt(byte[] p, int offset) {
        return (p[offset] & 0xFF) | (p[offset + 1] & 0xFF) << 8 | (p[offset + 2] & 0xFF) << 16 | (p[offset + 3] & 0xFF) << 24;
    }

    private static void writeInt(int value, byte[] p, int offset) {
        for (int i = 0; i < 4; i++) {
            p[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private void send(byte[] p, SocketAddress to) {
        if (to == null || closed) {
            return;
        }
        try {
            socket.send(new DatagramPacket(p, p.length, to));
        } catch (IOException e) {
            LOG.log(Level.WARNING, "send to " + to + " failed", e);
        }
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }
}

/*
 * Stand-in for the AG300 gateway (not the real device): frame head, LV fields and payload crypt as
 * the app's SDK speaks them (FrameHead, PPCommand, PPResponse and CrypteInfo in com.ralrarel.sdk).
 */
package gatewaystub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One frame: a 40-byte head (magic 0x45 0x48, version, device type, customer id, crypt flag, event
 * type, payload length, 28-byte username), then the payload. All numbers big-endian. The gateway
 * writes version, device type and customer id as 0.
 */
final class Frame {

    static final int HEAD_LEN = 40;
    static final int PAYLOAD_LIMIT = 1024 * 1024;
    private static final int USERNAME_LEN = 28;

    final short type;
    final boolean crypt;
    final int payloadLength;
    final String username;
    /** Payload as received (still encrypted when crypt is set); null until read. */
    byte[] payload;

    private Frame(short type, boolean crypt, int payloadLength, String username) {
        this.type = type;
        this.crypt = crypt;
        this.payloadLength = payloadLength;
        this.username = username;
    }

    /** The head at offset, or null when it is too short, has no magic or a bad length. */
    static Frame parseHead(byte[] buf, int offset, int available) {
        if (available < HEAD_LEN || buf[offset] != 0x45 || buf[offset + 1] != 0x48) {
            return null;
        }
        short type = (short) (((buf[offset + 6] & 0xFF) << 8) | (buf[offset + 7] & 0xFF));
        int length = ((buf[offset + 8] & 0xFF) << 24) | ((buf[offset + 9] & 0xFF) << 16)
                | ((buf[offset + 10] & 0xFF) << 8) | (buf[offset + 11] & 0xFF);
        if (length < 0 || length > PAYLOAD_LIMIT) {
            return null;
        }
        int end = offset + 12;
        while (end < offset + HEAD_LEN && buf[end] != 0) {
            end++;
        }
        String username = new String(buf, offset + 12, end - offset - 12, StandardCharsets.UTF_8);
        return new Frame(type, buf[offset + 5] == 1, length, username);
    }

    /** Every whole frame in data (frames back to back); stops at the first bad or cut one. */
    static List<Frame> parseAll(byte[] data) {
        List<Frame> frames = new ArrayList<>();
        int offset = 0;
        while (data != null && offset < data.length) {
            Frame frame = parseHead(data, offset, data.length - offset);
            if (frame == null || data.length - offset - HEAD_LEN < frame.payloadLength) {
                break;
            }
            frame.payload = Arrays.copyOfRange(data, offset + HEAD_LEN, offset + HEAD_LEN + frame.payloadLength);
            frames.add(frame);
            offset += HEAD_LEN + frame.payloadLength;
        }
        return frames;
    }

    /** Builds a frame; a non-empty body is AES-encrypted (and flagged) when key is not null. */
    static byte[] build(short type, String username, byte[] body, byte[] key) throws Exception {
        boolean crypt = key != null && body != null && body.length > 0;
        byte[] payload = body == null ? new byte[0] : (crypt ? aes(Cipher.ENCRYPT_MODE, key, body) : body);
        byte[] frame = new byte[HEAD_LEN + payload.length];
        frame[0] = 0x45;
        frame[1] = 0x48;
        frame[5] = (byte) (crypt ? 1 : 0);
        frame[6] = (byte) (type >> 8);
        frame[7] = (byte) type;
        frame[8] = (byte) (payload.length >> 24);
        frame[9] = (byte) (payload.length >> 16);
        frame[10] = (byte) (payload.length >> 8);
        frame[11] = (byte) payload.length;
        if (username != null) {
            byte[] name = username.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, frame, 12, Math.min(name.length, USERNAME_LEN));
        }
        System.arraycopy(payload, 0, frame, HEAD_LEN, payload.length);
        return frame;
    }

    /** AES key of a code book entry: the first 16 bytes of SHA-256 of its UTF-8 bytes. */
    static byte[] keyOf(String codeBookEntry) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeBookEntry.getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, 16);
    }

    static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        return aes(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /** Reads LV fields (1-byte length, then UTF-8 bytes) one after another. */
    static final class Reader {
        private final byte[] data;
        private int pos;

        Reader(byte[] data) {
            this.data = data == null ? new byte[0] : data;
        }

        String lv() {
            int len = u8();
            if (pos + len > data.length) {
                throw new IllegalArgumentException("field runs past the body");
            }
            String s = new String(data, pos, len, StandardCharsets.UTF_8);
            pos += len;
            return s;
        }

        int u8() {
            if (pos >= data.length) {
                throw new IllegalArgumentException("body too short");
            }
            return data[pos++] & 0xFF;
        }

        int int32() {
            return (u8() << 24) | (u8() << 16) | (u8() << 8) | u8();
        }

        int remaining() {
            return data.length - pos;
        }
    }

    /** Writes an LV body. */
    static byte[] lv(String... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String field : fields) {
            byte[] bytes = (field == null ? "" : field).getBytes(StandardCharsets.UTF_8);
            int len = Math.min(bytes.length, 127);
            out.write(len);
            out.write(bytes, 0, len);
        }
        return out.toByteArray();
    }
}

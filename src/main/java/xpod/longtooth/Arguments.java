/*
 * Builds and reads a flat binary record of typed values. The layout is a version byte 0x01, a
 * 4-byte member count, a 4-byte data size, the members, then the member count again. Each member
 * is a type byte followed by its value; strings, byte arrays and nested records also carry a
 * 4-byte length prefix. create() gives a resizable builder whose add methods append members, and
 * copyTo writes the header and trailer before copying the bytes out. parse() validates such bytes
 * and returns a read-only view over the same array, whose getters find members through offsets
 * recorded while parsing.
 */
package xpod.longtooth;

public class Arguments {
    private byte              version; // protocol version: 1 byte
    /**
     * True only for builders from create(); when false, every add method returns without change.
     */
    private boolean           resizable;
    private byte[]            buffer;
    private int               start; // index of the version byte in buffer
    private int               writePos;
    /**
     * offsets[i] is the buffer index of member i's type byte; entries at or beyond count are spare
     * capacity.
     */
    private int[]             offsets;
    private int               count;
    /**
     * Bytes taken by all members, type bytes and length prefixes included, but not the header or
     * trailer.
     */
    private int               dataSize;

    public static final byte INT    = 0x01;
    public static final byte LONG   = 0x02;
    public static final byte BYTE   = 0x03;
    public static final byte STRING = 0x04;
    public static final byte BYTES  = 0x05;
    public static final byte ARGUMENTS = 0x06;



    private Arguments(boolean resizable, byte[] buffer, int start, int[] offsets, int count, int dataSize) {
        // Writes the version into the buffer. For parsed buffers this byte was already checked to
        // be 0x01, so the caller's array stays unchanged.
        buffer[start] = 0x01;
        version = 0x01;
        this.resizable = resizable;
        this.buffer = buffer;
        this.start = start;
        // header: version 1 byte, member count 4 bytes, data size 4 bytes
        this.writePos = start + 9;
        this.offsets = offsets;
        this.count = count;
        this.dataSize = dataSize;
    }

    public byte getVersion() {
        return this.version;
    }

    public byte getType(int index) {
        int offset = this.offsets[index];
        return this.buffer[offset];
    }

    /**
     * @param   index
     * @return  return int value
     */
    public int getInt(int index) {
        int offset = this.offsets[index];
        // Every getter checks the type byte first, so reading a member as the wrong type throws
        // ClassCastException. index must be below getMemberCount().
        if(this.buffer[offset] != INT) throw new ClassCastException();
        return ByteUtil.readInt(this.buffer, offset + 1);
    }
    public Arguments add(int value) {
        if (this.resizable) {
            // Reserves the type byte plus four value bytes. The offset is recorded before writePos
            // moves past the type byte, so it points at the type.
            ensureCapacity(1 + 4);
            this.buffer[this.writePos] = INT;
            this.offsets[this.count] = this.writePos;
            this.writePos += 1;
            ByteUtil.writeInt(value, this.buffer, this.writePos);
            this.writePos += 4;
            this.count += 1;
            this.dataSize += 1 + 4;
        }

        return this;
    }

    /**
     * @param   index
     * @return  return long value
     */
    public long getLong(int index) {
        int offset = this.offsets[index];
        if(this.buffer[offset] != LONG) throw new ClassCastException();
        return ByteUtil.readLong(this.buffer, offset + 1);
    }
    public Arguments add(long value) {
        if (this.resizable) {
            ensureCapacity(1 + 8);
            this.buffer[this.writePos] = LONG;
            this.offsets[this.count] = this.writePos;
            this.writePos += 1;
            ByteUtil.writeLong(value, this.buffer, this.writePos);
            this.writePos += 8;
            this.count += 1;
            this.dataSize += 1 + 8;
        }

        return this;
    }

    /**
     * @param   index
     * @return  return byte value
     */
    public byte getByte(int index) {
        int offset = this.offsets[index];
        if(this.buffer[offset] != BYTE) throw new ClassCastException();
        return this.buffer[offset + 1];
    }
    public Arguments add(byte value) {
        if (this.resizable) {
            ensureCapacity(1 + 1);
            this.buffer[this.writePos] = BYTE;
            this.offsets[this.count] = this.writePos;
            this.writePos += 1;
            this.buffer[this.writePos] = value;
            this.writePos += 1;
            this.count += 1;
            this.dataSize += 1 + 1;
        }

        return this;
    }

    /**
     * @param   index
     * @return  return boolean value
     */
    public boolean getBoolean(int index) {
        // Any positive byte is true; a byte such as 0x80 reads as -128 and so is false.
        return getByte(index) > 0;
    }
    public Arguments add(boolean value) {
        add((byte) (value ? 1 : 0));
        return this;
    }

    /**
     * @param   index
     * @return  string value at the index
     */
    public String getString(int index) {
        int offset = this.offsets[index];
        if(this.buffer[offset] != STRING) throw new ClassCastException();
        // The length prefix gives the byte count. Decoding uses the platform default charset, the
        // same one add(String) encodes with.
        byte[] data = new byte[ByteUtil.readInt(this.buffer, offset + 1)];
        ByteUtil.copy(data, 0, this.buffer, offset + 1 + 4, data.length);
        return new String(data);
    }
    public Arguments add(String value) {
        // A null string adds nothing and leaves count unchanged, so later indexes do not shift.
        if (!(value == null)) {
            byte[] buffer = value.getBytes();
            int len = 1 + 4 + buffer.length;
            if (this.resizable) {
                ensureCapacity(len);
                this.buffer[this.writePos] = STRING;
                this.offsets[this.count] = this.writePos;
                this.writePos += 1;
                ByteUtil.writeInt(buffer.length, this.buffer, this.writePos);
                this.writePos += 4;
                ByteUtil.copy(this.buffer, this.writePos, buffer, 0, buffer.length);
                this.writePos += buffer.length;
                this.count += 1;
                this.dataSize += len;
            }
        }

        return this;
    }

    /**
     * @param   index member index
     * @return  data size of the member by its type, -1 if the type has none
     */
    public int getMemberSize(int index) {
        int offset = this.offsets[index];
        // Nested ARGUMENTS members, like unknown types, return -1 here.
        return buffer[offset] == INT? 4:
                buffer[offset] == LONG? 8:
                        buffer[offset] == BYTE? 1:
                                (buffer[offset] == BYTES || buffer[offset] == STRING)? ByteUtil.readInt(buffer,offset + 1): -1;
    }

    /**
     * @param index member index
     * @param dst storage read data
     */
    public void getBytes(int index, byte[] dst, int dstOffset) {
        int offset = offsets[index];
        if (this.buffer[offset] != BYTES) throw new ClassCastException();
        int size = ByteUtil.readInt(this.buffer, offset + 1);
        // dst must have room for getMemberSize(index) bytes starting at dstOffset.
        ByteUtil.copy(dst, dstOffset, this.buffer, offset + 1 + 4, size);
    }
    public Arguments add(byte[] value) {
        if(value != null) {
            int len = 1 + 4 + value.length;
            if (resizable) {
                ensureCapacity(len);
                this.buffer[this.writePos] = BYTES;
                this.offsets[this.count] = this.writePos;
                this.writePos += 1;
                ByteUtil.writeInt(value.length, this.buffer, this.writePos);
                this.writePos += 4;
                ByteUtil.copy(this.buffer, this.writePos, value, 0, value.length);
                this.writePos += value.length;
                this.count += 1;
                this.dataSize += len;
            }
        }
        return this;
    }

    public int getMemberCount() {
        return this.count;
    }

    /**
     * Example: a record holding one int has dataSize 5 and a total of 18 bytes: 1 + 4 + 4 + 5 + 4.
     */
    public int getTotalSize() {
        // version, member count, data size and trailing member count
        return this.dataSize + 13;
    }

    public Arguments add(Arguments value) {
        if (!(value == null))
        {
            if (resizable) {
                // The nested record is serialized in full, header and trailer included, and stored
                // like a byte array under the ARGUMENTS type. A nested record with one int adds 1
                // + 4 + 18 = 23 bytes.
                byte[] data = new byte[value.getTotalSize()];
                value.copyTo(data, 0);
                int len = 1 + 4 + data.length;
                ensureCapacity(len);
                this.buffer[this.writePos] = ARGUMENTS;
                this.offsets[this.count] = this.writePos;
                this.writePos += 1;
                ByteUtil.writeInt(data.length, this.buffer, this.writePos);
                this.writePos += 4;
                ByteUtil.copy(this.buffer, this.writePos, data, 0, data.length);
                this.writePos += data.length;
                this.count += 1;
                this.dataSize += len;
            }
        }
        return this;
    }
    public Arguments getArguments(int index) {
        int offset = offsets[index];
        if (this.buffer[offset] != ARGUMENTS) throw new ClassCastException();
        // Skips the type byte and length prefix so parsing starts at the nested version byte. The
        // result shares this buffer, and is null if the nested bytes fail validation.
        return parse(this.buffer, offset + 4 + 1);
    }

    public void copyTo(byte[] dst, int dstOffset) {
        // Header fields follow the version byte and are filled in only here, also when there are
        // no members.
        int writePos = this.start + 1;
        // Parsed records already hold a valid header and trailer in their buffer, so only builders
        // write them.
        if (this.resizable) {
            ByteUtil.writeInt(this.count, this.buffer, writePos);
            writePos += 4;

            ByteUtil.writeInt(this.dataSize, this.buffer, writePos);
            // member count is repeated after the data
            ByteUtil.writeInt(this.count, this.buffer, writePos + 4 + this.dataSize);
        }
        // Copies getTotalSize() bytes starting from the version byte.
        ByteUtil.copy(dst, dstOffset, this.buffer, this.start, getTotalSize());
    }

    public boolean isResizable() {
        return this.resizable;
    }

    private void ensureCapacity(int count) {
        if (resizable) {
            // The extra 4 bytes keep room for the trailing member count that copyTo writes after
            // the data. Example: with writePos 9 in a 64-byte buffer, adding a 60-byte string
            // needs 65 bytes; 9 + 65 + 4 = 78 exceeds 64, so the buffer grows to 64 + 65 + 64 =
            // 193.
            if (this.writePos + count + 4 > this.buffer.length) {
                byte[] data = new byte[this.buffer.length + count + 64];
                // Only bytes up to writePos are copied; the header fields there are written later
                // by copyTo.
                ByteUtil.copy(data, 0, this.buffer, 0, this.writePos);
                this.buffer = data;
            }
            // Runs before count is incremented, so growing by 10 when full always leaves a slot
            // for the member being added.
            if (this.count == this.offsets.length) {
                int[] dst = new int[this.offsets.length + 10];
                System.arraycopy(this.offsets,0,dst,0,this.offsets.length);
                this.offsets = dst;
            }
        }
    }

    public static Arguments create()
    {
        // Starts with room for 64 bytes and 10 members; writePos begins at 9, just after the
        // header.
        return new Arguments(true,new byte[64],0,new int[10],0,0);
    }

    public static Arguments parse(byte[] buffer) {
        return parse(buffer, 0);
    }

    public static Arguments parse(byte[] buffer, int start) {
        // The 9 header bytes must fit at or after start.
        if (buffer == null || start < 0 || start > buffer.length - 9) return null;
        if (buffer[start] != 0x01) return null;
        int offset = start + 1;
        int count = ByteUtil.readInt(buffer, offset);
        offset = offset + 4;
        int size = ByteUtil.readInt(buffer, offset);
        offset = offset + 4;
        // The size bound ensures the 4-byte trailer lies inside the array, since offset + size + 4
        // cannot exceed buffer.length.
        if (count < 0 || size < 0 || size > buffer.length - offset - 4) return null;
        int trailingCount = ByteUtil.readInt(buffer, size + offset);
        // Header and trailer counts must agree, which rejects truncated or misaligned input.
        if (count != trailingCount) return null;
        // every member takes at least 2 bytes of data
        if (count > size) return null;
        int end = offset + size;
        int[] memberOffsets = new int[count];
        for (int i = 0; i < count; i++) {
            // Each case checks that its member fits before end, so a bad length returns null
            // instead of reading past the data.
            if (offset >= end) return null;
            int type = buffer[offset];
            switch (type) {
                case INT:
                    if (end - offset < 1 + 4) return null;
                    memberOffsets[i] = offset;
                    offset = offset + 1 + 4;
                    break;
                case ARGUMENTS:
                case BYTES:
                case STRING:
                    if (end - offset < 1 + 4) return null;
                    int len = ByteUtil.readInt(buffer, offset + 1);
                    // len is checked against the bytes left, so offset never moves past end.
                    if (len < 0 || len > end - offset - 1 - 4) return null;
                    memberOffsets[i] = offset;
                    offset = offset + 1 + 4 + len;
                    break;
                case BYTE:
                    if (end - offset < 1 + 1) return null;
                    memberOffsets[i] = offset;
                    offset = offset + 1 + 1;
                    break;
                case LONG:
                    if (end - offset < 1 + 8) return null;
                    memberOffsets[i] = offset;
                    offset = offset + 1 + 8;
                    break;
                default:
                    return null;
            }
        }
        // Not resizable: the view wraps the caller's array without copying, so later changes to
        // that array show through its getters.
        return new Arguments(false, buffer, start, memberOffsets, count, size);
    }
}

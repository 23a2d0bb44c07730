package xpod.longtooth;

import java.io.IOException;
import java.io.InputStream;

public class DatagramInputStream extends InputStream {

    /**
     * Largest chunk passed to the sink per write. Example: 3000 bytes go out as 1376, 1376 and
     * 248.
     */
    public static int BYTE_COUNT_MAX = 1376;

    private PacketSink sink;

    final void setSink(PacketSink value)
    {
        sink = value;
    }


    public void send(byte[] value,int offset,int count) {
        // With no sink, a null array, a non-positive count or a range past the array, nothing is
        // written.
        if (!(sink==null||value==null||count<=0||offset<0||count+offset>value.length))
        {
            int position = offset;
            int remaining = count;
            // split the data into chunks of at most BYTE_COUNT_MAX bytes
            while (remaining> BYTE_COUNT_MAX) {
                byte[] dst = new byte[BYTE_COUNT_MAX];
                System.arraycopy(value, position, dst, 0, BYTE_COUNT_MAX);
                sink.write(dst, 0, BYTE_COUNT_MAX);
                position += BYTE_COUNT_MAX;
                remaining -= BYTE_COUNT_MAX;
            }
            if (remaining > 0) {
                byte[] dst2 = new byte[remaining];
                System.arraycopy(value, position, dst2, 0, remaining);
                sink.write(dst2, 0, remaining);
            }

        }
    }

    public void close() throws IOException {
        // Signals the end with a zero-length write. The sink must be set before close.
        sink.write(new byte[0],0,0);
    }

    /** Nothing is read from this stream: it only hands the data sent to it on to its sink. */
    @Override
    public int read() throws IOException {
        return -1;
    }
}

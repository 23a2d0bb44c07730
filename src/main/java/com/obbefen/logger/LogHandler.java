/*
 * Appends timestamped text lines to one log file on a background Looper, up to a size cap.
 * LoggerSender posts messages with what 999 and a String obj. handleMessage checks external
 * storage and creates the file and its parent directories if needed. It then writes the timestamp,
 * the text and a newline through a FileChannel. The path and cap are read from Settings only once,
 * in the constructor, so they must be set before the handler is built; an empty path turns writing
 * off, and a write that would reach the cap truncates the file first.
 */
package com.obbefen.logger;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class LogHandler extends Handler {
    private static final String TAG = "LogHandler";

    private String fileName  = "logs.log";
    /**
     * 2097152 bytes is 2 MiB, the cap used when no size is configured.
     */
    private int logStorage   = 2097152;
    /**
     * Each timestamp is 25 bytes: 10 for the date, 8 for the time, 4 for '+' and milliseconds, and
     * three spaces; the last space separates it from the text. SimpleDateFormat is not
     * thread-safe, and it is used only inside handleMessage, which runs on the Looper's thread.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss +SSS ");


    public LogHandler(Looper looper) {
        super(looper);

        fileName = Settings.getString(Settings.LOG_FILE_PATH);
        // A null or empty path sets the cap to 0, which makes handleMessage drop every message.
        if (TextUtils.isEmpty(fileName)){
            logStorage = 0;
        } else {
            logStorage = Settings.getInt(Settings.MAX_LOG_FILE_SIZE);
            // getInt returns -1 for a key that was never set, so a missing size falls back to the
            // 2 MiB default. An explicit 0 is kept and turns logging off, as an empty path does.
            if (logStorage < 0)
                logStorage = 2097152;
        }
    }


    @Override
    public void handleMessage(Message msg) {
        // 999 is the code LoggerSender puts on every log message; any other code or a missing
        // payload is ignored.
        if (logStorage <= 0 || msg == null || msg.what != 999 || msg.obj == null)
            return;

        try {


            // Only the external storage root is checked here; the log file itself is checked again
            // below, since fileName may point anywhere.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (!file.canRead() || !file.canWrite()) {
                Log.e(TAG, "ExternalStorageDirectory can not read || write");
                return;
            }
            File logFile = new File(fileName);
            if (!logFile.exists()) {
                try {
                    File dir = logFile.getParentFile();
                    // mkdirs creates every missing ancestor, and its result is not checked, so a
                    // failure shows up as an IOException from createNewFile.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Null marks a failed creation, so the check below logs and returns instead of
                    // writing.
                    logFile = null;
                }
            }
            if (logFile == null) {
                Log.e(TAG, "logFile open fuirle ,maybe logFile.createNewFile failed");
                return;
            }
            if (!logFile.canRead() || !logFile.canWrite()) {
                Log.e(TAG, "logFile can not read || write");
                return;
            }


            String logStr = (String)msg.obj;
            byte[] logData = logStr.getBytes("UTF-8");

            logStr = dateFormat.format(new Date());
            byte[] timeData = logStr.getBytes("UTF-8");
            // Only the timestamp and text bytes are counted. For example, a 2097100-byte file plus
            // 25 + 40 new bytes gives 2097165, which reaches the 2097152 cap and makes the next
            // branch truncate.
            long totalsize = logData.length + timeData.length;

            totalsize = totalsize + logFile.length();
            FileOutputStream os = null;
            FileChannel chan = null;
            try {
                // over log file max size .clean the first data
                if (totalsize >= logStorage) {
                    os = new FileOutputStream(logFile,false); // clean old data
                    chan = os.getChannel();
                } else {
                    os = new FileOutputStream(logFile,true);
                    chan = os.getChannel();
                    chan.position(chan.size()); // set position with the end
                }

                // Entries are written as timestamp, text, newline, so each call adds one line
                // unless the text holds its own line breaks.
                chan.write(ByteBuffer.wrap(timeData));
                chan.write(ByteBuffer.wrap(logData));
                chan.write(ByteBuffer.wrap(new byte[] {'\n'}));

            } catch (IOException e) {
                Log.e(TAG, "when write log to file occurs a error");
                e.printStackTrace();

            } finally {
                // Both are closed in finally so the file descriptor is released even after a
                // failed write.
                try {
                    if (chan != null) {
                        chan.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The JDK is required to support "UTF-8", so in practice this is never reached.
            e.printStackTrace();
        }
    }


}

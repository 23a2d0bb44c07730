/*
 * Lazily created singleton that owns a background HandlerThread and forwards log text to a
 * LogHandler on it, so file writes stay off the caller's thread. The thread and handler are built
 * on the first Instance() call, which is also when LogHandler reads Settings.
 */
package com.obbefen.logger;

import android.os.HandlerThread;
import android.os.Message;

class LoggerSender {

    private HandlerThread handlerThread  = null;
    private LogHandler handler      = null;


    private LoggerSender() {
        handlerThread = new HandlerThread("Obbefen_Log_Thread");
        handlerThread.start();
        handler = new LogHandler(handlerThread.getLooper());
    }


    public void formatLog(String tag, String values) {
        // Messages are dropped rather than queued once the thread has quit.
        if (handler == null || handlerThread == null || !handlerThread.isAlive()) {
            return;
        }

        Message message = handler.obtainMessage();
        // 999 is the only code LogHandler.handleMessage accepts.
        message.what    = 999;

        message.obj = values;

        message.sendToTarget();
    }


    public static LoggerSender Instance() {
        return Holder.LOGGER_SENDER;
    }

    private static final class Holder {
        public static final LoggerSender LOGGER_SENDER = new LoggerSender();
    }
}

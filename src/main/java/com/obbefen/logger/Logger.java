package com.obbefen.logger;

import android.text.TextUtils;
import android.util.Log;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;

/**
 * Writes log lines to logcat and, once Settings.LOG_FILE_PATH is set, to that file (through
 * LoggerSender's thread); zipLogFile packs that file for a feedback mail.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        toFile("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        toFile("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toFile("E", tag, msg);
    }

    private static void toFile(String level, String tag, String msg) {
        // LogHandler reads the path once, when the sender is first made, so nothing is sent
        // before the app has configured it.
        if (TextUtils.isEmpty(Settings.getString(Settings.LOG_FILE_PATH))) {
            return;
        }
        LoggerSender.Instance().formatLog(tag, level + "/" + tag + ": " + msg);
    }

    /**
     * Zips the log file to Settings.LOG_ZIP_FILE_PATH, AES-encrypted with Settings.LOG_ZIP_FILE_PWD
     * when that is set. An old zip is replaced; without a log file nothing is made.
     */
    public static void zipLogFile() throws IOException {
        String logPath = Settings.getString(Settings.LOG_FILE_PATH);
        String zipPath = Settings.getString(Settings.LOG_ZIP_FILE_PATH);
        String password = Settings.getString(Settings.LOG_ZIP_FILE_PWD);
        if (TextUtils.isEmpty(logPath) || TextUtils.isEmpty(zipPath)) {
            throw new IOException("log file or zip file path not set");
        }
        File zip = new File(zipPath);
        if (zip.exists() && !zip.delete()) {
            throw new IOException("can not delete " + zipPath);
        }
        File logFile = new File(logPath);
        if (!logFile.exists()) {
            return;
        }
        File dir = zip.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        ZipParameters parameters = new ZipParameters();
        ZipFile zipFile;
        if (TextUtils.isEmpty(password)) {
            zipFile = new ZipFile(zip);
        } else {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            zipFile = new ZipFile(zip, password.toCharArray());
        }
        try {
            zipFile.addFile(logFile, parameters);
        } finally {
            zipFile.close();
        }
    }
}

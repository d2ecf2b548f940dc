/*
 * Keeps one process-wide capture manager. The first getInstance call prepares an emptied crashLog
 * directory under the app's OBB dir and records the process id. start and stop then create and
 * release a LogcatWriter that is given that pid and path. A new writer is built on the first start
 * and on the first start after each stop.
 */
package com.lorrato.sdk.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogcatManager {
    private static String logPath;
    private static LogcatManager instance = null;
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
    private int pid;
    private LogcatWriter writer = null;

    private LogcatManager(Context context) {
        init(context);
        this.pid = android.os.Process.myPid();
    }

    /**
     * Directories are emptied recursively but are not removed themselves; plain files are deleted
     * only if they exist.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            int i = 0;
            while (i < files.length) {
                deleteFile(files[i]);
                i++;
            }
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns the crashLog path after making sure the directory exists and clearing any files left
     * in it.
     */
    public static String getFilePath(Context context, String name) {
        String path = context.getObbDir() + File.separator + name;
        Log.e("path2", path);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        deleteFile(file);
        return path;
    }

    /**
     * The Context is used only on the first call; later calls return the existing instance
     * whatever is passed.
     */
    public static LogcatManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatManager(context);
        }
        return instance;
    }

    public void init(Context context) {
        logPath = getFilePath(context.getApplicationContext(), "crashLog");
        if (logPath != null && logPath.length() == 0) {
            return;
        }
    }

    public void start() {
        // An existing writer is reused, so a second start calls start again on the same writer.
        if (this.writer == null) {
            this.writer = new LogcatWriter(this, String.valueOf(this.pid), logPath);
        }
        this.writer.start();
    }

    public void stop() {
        if (this.writer != null) {
            this.writer.stopLogging();
            // Dropping the reference lets the next start build a fresh writer.
            this.writer = null;
        }
    }
}

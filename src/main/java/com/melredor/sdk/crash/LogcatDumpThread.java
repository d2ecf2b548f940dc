/*
 * Copies one process's log output into a file named after the current day, on its own thread,
 * until it is asked to stop or the output ends. The constructor opens the file and builds the
 * command. run reads the command's output line by line and writes the matching lines. requestStop
 * clears a volatile flag that the read loop checks between lines.
 */
package com.melredor.sdk.crash;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public final class LogcatDumpThread extends Thread {

    final Object manager;

    private Process process;
    private BufferedReader reader = null;
    private volatile boolean running = true;
    String command = null;
    /**
     * Stays null if the file could not be opened; run still reads output then but writes nothing.
     */
    private FileOutputStream outputStream = null;
    private String pid;

    public LogcatDumpThread(Object manager, String pid, String path) {

        this.manager = manager;
        this.pid = pid;
        try {
            Date date = new Date();
            //Date 类型  转  String
            String todate = LogcatManager.dateFormat.format(date);
            File logName = new File(path, "Logcat-dump" + todate + ".log");
            // Opened without append mode, so a second dump on the same day overwrites that day's
            // file.
            outputStream = new FileOutputStream(logName);
        } catch (FileNotFoundException e) {
            Log.d("LogcatManager", "e:" + e.getMessage());
            e.printStackTrace();
        }
        command = "logcat  | grep \"(" + this.pid + ")\"";
    }

    /**
     * Takes effect only after the blocking readLine in run returns, since the flag is checked
     * between lines.
     */
    public final void requestStop() {
        running = false;
    }

    @Override
    public final void run() {
        try {
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            while (running && reader != null) {
                String message = reader.readLine();
                if (message == null || !running) {
                    break;
                } else if (message.length() != 0 && outputStream != null) {
                    // Only lines that contain the pid text reach the file.
                    if (message.contains(pid)) {
                        outputStream.write((message + "\n").getBytes());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path; it ends the child process and closes both streams so the
            // file handle is released.
            if (process != null) {
                process.destroy();
                process = null;
            }
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }
        }
    }
}

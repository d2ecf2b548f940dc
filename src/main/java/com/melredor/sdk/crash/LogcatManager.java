/*
 * Runs one logcat dump for this app process, through a lazily created singleton. Creating the
 * instance resolves the crashLog directory: external storage when write permission is granted,
 * otherwise the app's files directory. It then creates that directory and deletes files in it
 * whose path lacks today's date. start launches a LogcatDumpThread there for this process id, and
 * stop asks the thread to finish and drops it, so a later start builds a fresh thread.
 */
package com.melredor.sdk.crash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.permission.PermissionManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatManager {

	private static LogcatManager instance = null;
	private LogcatDumpThread logcatThread = null;
	private static String crashLogPath;
	private int pid;
	private boolean running;
	
	/**
	 * Shared with LogcatDumpThread for file names and used by deleteFile, so the files kept are
	 * those whose path contains the same yyyy-MM-dd text.
	 */
	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	private LogcatManager(Context context) {
		init(context);
		pid = android.os.Process.myPid();
	}

	/**
	 * Recurses into directories but deletes only plain files, so the directories themselves
	 * remain.
	 */
	public static void deleteFile(File f) {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			// listFiles can return null when the directory cannot be read; nothing in it is deleted then.
			for (int i = 0; files != null && i < files.length; i++) {
				deleteFile(files[i]);
			}
		} else {
			if (f.exists()) {
				Date date = new Date();
				String today = dateFormat.format(date);
				if (!f.getAbsolutePath().contains(today)) {
					f.delete();
				}
			}
		}
	}

	public static String getFilePath(Context shellContext, String path) {
		try {
			//有存储权限时使用外部存储目录，否则使用应用私有目录
            Log.d("LogcatManager", "getFilePath");
            String crashPath;
			// Permission is checked against the SDK's own context, while the fallback directory
			// comes from shellContext.
			if (PermissionManager.hasPermission(MLSDK.getInstance().getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
				crashPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
			} else {
				crashPath = shellContext.getFilesDir().getAbsolutePath() + File.separator + path;
			}
			Log.d("LogcatManager", "getFilePath" + crashPath);
			//创建路径文件
			File filePath = new File(crashPath);
			if (!filePath.exists()) {
				// mkdir creates only the last path element, so the parent must already exist.
				filePath.mkdir();
			}

			//删除多余的文件
			deleteFile(filePath);

			return crashPath;
		} catch (Exception e) {
		}

		// Reached after any exception; a null path makes start do nothing.
		return null;
	}

	public static LogcatManager getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatManager(context);
		}
		return instance;
	}

	public void init(Context context) {
		crashLogPath = getFilePath(context.getApplicationContext(), "crashLog");
		if (crashLogPath == null || crashLogPath.length() == 0)
			return;
	}

	public void start() {
		if (crashLogPath == null)
			return;
		if (running) {
			return;
		}
		Log.d("LogcatManager", "start");
		// A Thread can be started only once, and stop clears logcatThread, so each start after a
		// stop gets a new thread.
		if (logcatThread == null) {
			logcatThread = new LogcatDumpThread(this, String.valueOf(pid), crashLogPath);
		}
		logcatThread.start();
		running = true;
	}

	public void stop() {
		if (logcatThread != null) {
			running = false;
			logcatThread.requestStop();
			logcatThread = null;
		}
	}
}

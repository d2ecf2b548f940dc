/*
 * Buffers ULog entries in a synchronized list that a daemon Timer drains through PrintTask, and
 * offers printImmediate for a single synchronous post.
 */
package com.melredor.sdk.log;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 主要负责日志的网络打印功能；提供将日志信息打印至网络服务器端的方式。
 * 将想打印的日志缓存在内存队列中，以默认1秒的时间间隔定时处理；外部也提供直接提交服务器的方法，可以在需要立即响应的地方调用。
 */
public class URemoteLogPrinter {

	private Timer timer;
	private int intervalMillis = 1000;
	private List logList;
	String endpoint;
	private boolean started;
	
	public URemoteLogPrinter(){
		
	}
	
	public URemoteLogPrinter(String endpoint, int intervalMillis){
		this.logList = Collections.synchronizedList(new ArrayList());
		this.endpoint = endpoint;
		this.intervalMillis = intervalMillis;
	}
	/**
	 * Copying and clearing under the list's lock means an entry added meanwhile lands in either
	 * this snapshot or the next one, never neither.
	 */
	public List getAndClear(){
		synchronized(logList){
			List list = new ArrayList(logList);
			logList.clear();
			return list;
		}
	}
	public void print(ULog  log){
		this.start();
		synchronized(logList){
			logList.add(log);
		}
	}
	/**
	 * The same JSON text is sent twice, as a "log" header and as a "log" parameter.
	 */
	public void printImmediate(String url, ULog log){
		Map params = new HashMap();
		Map headers = new HashMap();
		headers.put("log", log.toJSON());
		params.put("log", log.toJSON());
		MLHttpUtils.sendPost(url,params,headers);
	}
	
	public void start(){
		if(started) return;
		started = true;
				
		PrintTask task = new PrintTask(this);
		timer = new Timer(true);
		// The first run is after 100 ms, then every intervalMillis ms (1000 by default). The
		// daemon timer does not keep the JVM alive.
		timer.scheduleAtFixedRate(task, 100, intervalMillis);
	}
	/**
	 * Clearing started lets a later print or start create a new Timer.
	 */
	public void stop(){
		if(timer != null)
			timer.cancel();
		started = false;
	}
}

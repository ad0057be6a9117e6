/*
 * Builds request tasks with sequential ids and passes them to ThreadPoolUtil. All getTaskEntity
 * overloads funnel into the four-argument form, which fills in the URL, id, request type 2,
 * listener and parser. put then wraps a task in a TaskRunnable, while putDownload wraps it in a
 * DownloadRunnable.
 */
package com.ixvilio.libs.http;

import com.ixvilio.libs.util.ThreadPoolUtil;

/**
 * Define task http task utility methods.
 */
public class TaskExecutor {
	private static int sTaskId = 0;
	/**
	 * Synchronized so concurrent callers get distinct ids.
	 */
	public synchronized static int createTaskId() {
		// Ids count up from 0. Once the counter reaches MAX_VALUE it resets, so that value is
		// never returned and the next id is 0 again.
		if (sTaskId == Integer.MAX_VALUE) {
			sTaskId = 0;
		} 
		
		return sTaskId ++;
	}
	
	public static TaskEntity getTaskEntity(String url) {
		return getTaskEntity(url, null, null);
	}
	
	public static TaskEntity getTaskEntity(String url, ParserFactory parser) {
		return getTaskEntity(url, null, parser);
	}
	
	public static TaskEntity getTaskEntity(String url, TaskEntity.OnResultListener listener ) {
		return getTaskEntity(url, listener, null);
	}
	
	public static TaskEntity getTaskEntity(String url, TaskEntity.OnResultListener listener, ParserFactory parser ) {
		int taskId = createTaskId();
		TaskEntity taskEntity = new TaskEntity();
		taskEntity.baseUrl = url;
		taskEntity.taskId = taskId;
		taskEntity.reqType = 2;
		taskEntity.listener = listener;
		taskEntity.parser = parser;
		return taskEntity;
	}
	
	public static void put(final TaskEntity task) {
		// submit is used for ordinary tasks, while downloads go through execute.
		ThreadPoolUtil.submit(new TaskRunnable(task));
	}
	
	public static void putDownload(final TaskEntity task) {
		ThreadPoolUtil.execute(new DownloadRunnable(task));
	}
	
}

/*
 * Holds one lazily created, process-wide pool of three daemon threads fed from a priority queue;
 * submit passes each Task straight to the executor, and the queue orders waiting tasks through
 * their compareTo.
 */
package com.belnoto.task;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs Tasks on a small pool of background threads. Waiting tasks are ordered by
 * Task.compareTo, so higher priorities start first.
 */
public class TaskManager {

	private static final int POOL_SIZE = 3;

	private static TaskManager instance;

	private final ThreadPoolExecutor executor;

	private TaskManager() {
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				// Threads are named TaskManager-1, -2, -3; a thread made to replace one that died
				// takes the next number.
				Thread thread = new Thread(r, "TaskManager-" + count.incrementAndGet());
				// Daemon threads do not keep the process alive.
				thread.setDaemon(true);
				return thread;
			}
		};
		// The queue is unbounded, so the pool never grows past POOL_SIZE threads.
		executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(), factory);
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/**
	 * Queues the task. execute is used rather than ExecutorService.submit, whose wrapper would
	 * hide the task's priority from the queue.
	 */
	public void submit(Task task) {
		// While fewer than three threads exist, a task starts a new thread at once; the priority
		// order only applies to tasks waiting behind three busy threads.
		executor.execute(task);
	}
}

/*
 * Orders queued background work by priority, then by creation order: a global counter numbers each
 * Task as it is constructed, and compareTo checks priority first and that number second. run is
 * final and only calls doTask.
 */
package com.belnoto.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of background work for TaskManager. Subclasses put the work in doTask, which runs on a
 * pool thread, so views must be updated through a Handler. A task with a higher priority leaves
 * the queue first; tasks of equal priority run in the order they were submitted.
 */
public abstract class Task implements Runnable, Comparable<Task> {

	public static final int TASK_PRIORITY_LOW = 1;

	public static final int TASK_PRIORITY_NORMAL = 5;

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final int priority;

	/**
	 * Taken when the task is constructed, so equal-priority tasks leave the queue in the order
	 * they were created.
	 */
	private final long sequence = SEQUENCE.getAndIncrement();

	public Task(int priority) {
		this.priority = priority;
	}

	/**
	 * The work itself; runs on a TaskManager thread.
	 */
	protected abstract void doTask();

	@Override
	public final void run() {
		doTask();
	}

	@Override
	public int compareTo(Task another) {
		if (priority != another.priority) {
			// A higher priority compares as smaller, so PriorityBlockingQueue, which hands out the
			// smallest first, gives NORMAL (5) before LOW (1).
			return priority > another.priority ? -1 : 1;
		}
		return sequence < another.sequence ? -1 : (sequence == another.sequence ? 0 : 1);
	}
}

/*
 * Callback with one no-argument method, called to signal that a task has finished.
 */
package com.belnoto.task;

public interface TaskStateListener {
	public void onFinished();
}

/*
 * Adds a text message to SwingWorker's progress. setMessage stores it and fires a "message" change
 * with the old and new value to the worker's listeners.
 */
package org.dranovex.asaf.task;

import javax.swing.SwingWorker;

/**
 * A job that an action runs in the background; the status bar shows its message and progress.
 */
public abstract class Task<T, V> extends SwingWorker<T, V>
{
	private String message;

	public String getMessage()
	{
		return message;
	}

	protected void setMessage(String message)
	{
		String old = this.message;
		this.message = message;
		firePropertyChange("message", old, message);
	}
}

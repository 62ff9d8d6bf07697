/*
 * Starts each task passed to execute and forwards that task's property changes to the monitor's
 * own listeners. Only the most recently started task gets through: tasks started earlier keep the
 * relay as a listener, but their events are dropped.
 */
package org.dranovex.asaf.task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Runs the tasks and passes on the "message", "progress" and "state" changes of the one that runs
 * last.
 */
public class TaskMonitor
{
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	private Task<?, ?> foregroundTask;

	private final PropertyChangeListener relay = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// This is an identity check against the latest task. Without it, events from older
			// tasks that are still running would mix with those of the current one.
			if (evt.getSource() == foregroundTask)
			{
				support.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		}
	};

	public void execute(Task<?, ?> task)
	{
		// The field is set before the listener is added and the worker is started, so the first
		// state and progress events already pass the check.
		foregroundTask = task;
		task.addPropertyChangeListener(relay);
		task.execute();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		support.addPropertyChangeListener(listener);
	}
}

/*
 * activate stores the bindings and reads the label, tool tip and accelerator from resources keyed
 * by the bound name. actionPerformed checks isEnabled, lets the subclass build an optional Task,
 * hands that task to the task monitor, and then refreshes every action.
 */
package org.dranovex.asaf;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.dranovex.asaf.task.Task;
import org.osgi.framework.BundleContext;

/**
 * An action of the menu bar and the tool bar. Its bindings place it there ("action.menu.path",
 * "action.menu.priority", "action.toolbar.priority" and their separators), and its label,
 * accelerator and tool tip come from the resources under "action.name".
 */
public abstract class AppAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	private Map<String, Object> bindings;

	public void activate(BundleContext context, Map<String, Object> bindings)
	{
		this.bindings = bindings;
		String name = getName();
		putValue(NAME, ResourceMap.getString(name + ".Action.text"));
		putValue(SHORT_DESCRIPTION, ResourceMap.getString(name + ".Action.shortDescription"));
		// getKeyStroke returns null for a missing or unparsable text, which leaves the action
		// without an accelerator.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(ResourceMap.getString(name + ".Action.accelerator")));
	}

	public String getName()
	{
		return (String) bindings.get("action.name");
	}

	public Object getBinding(String key)
	{
		return bindings.get(key);
	}

	/**
	 * Hands the state that isEnabled() computes on to the menu items and buttons of this action.
	 */
	public void update()
	{
		super.setEnabled(isEnabled());
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// This guards invocations by key or from code while the computed state is false, even if
		// update has not run since.
		if (!isEnabled())
		{
			return;
		}
		Task<?, ?> task = processAction(event);
		if (task != null)
		{
			ASAF.getTaskMonitor().execute(task);
		}
		// Every action is refreshed even when no task was made, so each enabled state follows what
		// this action changed.
		ASAF.getFrameView().getComponentManager().updateActions();
	}

	public abstract Task<?, ?> processAction(ActionEvent event);
}

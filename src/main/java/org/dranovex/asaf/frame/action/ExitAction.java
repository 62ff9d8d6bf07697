/*
 * Adds "exit" as the last item of the file menu, after a separator. On exit it asks FrameView
 * whether the program may close. If it may, the dock layout is saved and the OSGi framework is
 * stopped.
 */
package org.dranovex.asaf.frame.action;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;
import org.osgi.framework.BundleException;

/**
 * Saves the layout and stops the framework, which ends the launcher, unless the user keeps a
 * modified tab open.
 */
public class ExitAction extends AppAction
{
	private static final long serialVersionUID = 1L;

	private FrameView frameView;

	public ExitAction(FrameView frameView)
	{
		this.frameView = frameView;
		Map<String, Object> bindings = new HashMap<String, Object>();

		bindings.put("action.name", "exit");
		bindings.put("action.group", "file");
		bindings.put("action.menu.priority", 1000);
		bindings.put("action.menu.path", "file#100");
		// With exit at 1000, the separator at 990 draws a line just above it.
		bindings.put("action.menu.separator", "#990");

		activate(null, bindings);
	}

	@Override
	public Task<?, ?> processAction(ActionEvent event)
	{
		// When canExit() refuses, nothing is saved or stopped.
		if (frameView.canExit())
		{
			frameView.saveDockSettings();
			try
			{
				// Bundle 0 is the OSGi system bundle, and stopping it shuts down the whole
				// framework. A BundleException is only printed, so the window stays open.
				ASAF.getBundleContext().getBundle(0).stop();
			}
			catch (BundleException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
}

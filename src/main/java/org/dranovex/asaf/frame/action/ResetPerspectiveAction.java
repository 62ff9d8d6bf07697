/*
 * Adds a window-menu item that asks FrameView to reset the current perspective. At priority 500 it
 * comes after the other perspective items, which use 100 to 400.
 */
package org.dranovex.asaf.frame.action;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

public class ResetPerspectiveAction extends AppAction
{
	private static final long serialVersionUID = 1L;

	private FrameView frameView;

	public ResetPerspectiveAction(FrameView frameView)
	{
		this.frameView = frameView;
		Map<String, Object> bindings = new HashMap<String, Object>();

		bindings.put("action.name", "resetPerspective");
		bindings.put("action.group", "window");
		bindings.put("action.menu.priority", 500);
		bindings.put("action.menu.path", "window#300");

		activate(null, bindings);
	}

	@Override
	public Task<?, ?> processAction(ActionEvent event)
	{
		frameView.resetCurrentPerspective();
		return null;
	}
}

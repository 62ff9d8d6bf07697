/*
 * Asks for a name and has FrameView save the current dock layout under it, as a window-menu item.
 */
package org.dranovex.asaf.frame.action;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

/**
 * Saves the layout under a name that the user gives; an empty name saves nothing.
 */
public class SaveAsPerspectiveAction extends AppAction
{
	private static final long serialVersionUID = 1L;

	private FrameView frameView;

	public SaveAsPerspectiveAction(FrameView frameView)
	{
		this.frameView = frameView;
		Map<String, Object> bindings = new HashMap<String, Object>();

		bindings.put("action.name", "saveAsPerspective");
		bindings.put("action.group", "window");
		bindings.put("action.menu.priority", 300);
		bindings.put("action.menu.path", "window#300");

		activate(null, bindings);
	}

	@Override
	public Task<?, ?> processAction(ActionEvent event)
	{
		// showInputDialog returns null on cancel, which the check below treats like an empty name.
		String name = JOptionPane.showInputDialog(frameView.getFrame(),
				ResourceMap.getString("saveAsPerspective.text"),
				ResourceMap.getString("saveAsPerspective.Action.text"), JOptionPane.QUESTION_MESSAGE);
		if (name != null && !name.trim().isEmpty())
		{
			// Surrounding spaces are trimmed, so "  work " is saved as "work".
			frameView.saveCurrentPerspective(name.trim());
		}
		return null;
	}
}

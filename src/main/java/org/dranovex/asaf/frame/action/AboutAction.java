/*
 * Adds an "about" item to the help menu, which sits at 900 in the menu bar. The item shows a
 * dialog with the program's title, version and logo. The title and version fill the placeholders
 * of the "about.text" resource. The dialog's title comes from the action's own "about.Action.text"
 * resource.
 */
package org.dranovex.asaf.frame.action;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.task.Task;

public class AboutAction extends AppAction
{
	private static final long serialVersionUID = 1L;

	public AboutAction()
	{
		Map<String, Object> bindings = new HashMap<String, Object>();

		bindings.put("action.name", "about");
		bindings.put("action.group", "help");
		bindings.put("action.menu.priority", 100);
		bindings.put("action.menu.path", "help#900");

		activate(null, bindings);
	}

	@Override
	public Task<?, ?> processAction(ActionEvent event)
	{
		JOptionPane.showMessageDialog(ASAF.getMainFrame(),
				ResourceMap.getString("about.text", ASAF.getTitle(), ASAF.getVersion()),
				ResourceMap.getString("about.Action.text"), JOptionPane.INFORMATION_MESSAGE,
				new ImageIcon(ASAF.getLogo()));
		return null;
	}
}

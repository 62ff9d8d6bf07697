/*
 * Shows the stored web service port, or ASAF.WEB_SERVICE_PORT when none is stored, in an input
 * dialog. A valid entry is saved trimmed. An invalid one shows an error and keeps the old value.
 * Cancel does nothing.
 */
package org.dranovex.asaf.frame.action;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.task.Task;

/**
 * Keeps the port that the program claims from the next start on; a value that is not a port
 * number is refused.
 */
public class WebServicePortAction extends AppAction
{
	private static final long serialVersionUID = 1L;

	public WebServicePortAction()
	{
		Map<String, Object> bindings = new HashMap<String, Object>();

		bindings.put("action.name", "webServicePort");
		bindings.put("action.group", "settings");
		bindings.put("action.menu.priority", 400);
		bindings.put("action.menu.path", "settings#400");

		activate(null, bindings);
	}

	@Override
	public Task<?, ?> processAction(ActionEvent event)
	{
		// With no selection values, the dialog shows a text field and returns the typed String, or
		// null on cancel.
		String port = (String) JOptionPane.showInputDialog(ASAF.getMainFrame(),
				ResourceMap.getString("webServicePort.text"), ResourceMap.getString("webServicePort.Action.text"),
				JOptionPane.QUESTION_MESSAGE, null, null, ASAF.getSetting("WebServicePort", ASAF.WEB_SERVICE_PORT));
		if (port != null)
		{
			if (isPort(port))
			{
				ASAF.setSetting("WebServicePort", port.trim());
			}
			else
			{
				JOptionPane.showMessageDialog(ASAF.getMainFrame(), ResourceMap.getString("invalidPort.text", port),
						ResourceMap.getString("error.Dialog.title"), JOptionPane.ERROR_MESSAGE);
			}
		}
		return null;
	}

	/**
	 * Package-private so that ProxyAction can check its port the same way.
	 */
	static boolean isPort(String port)
	{
		try
		{
			int number = Integer.parseInt(port.trim());
			// Accepts 1 to 65535 after trimming: " 8080 " passes, while "0", "65536" and "abc"
			// fail.
			return number > 0 && number < 65536;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}

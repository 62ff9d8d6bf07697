/*
 * Shows the four proxy settings in a two-column form, with the password in a password field. On OK
 * the values are written back. The port is checked with WebServicePortAction.isPort only when a
 * host is given. An invalid port shows an error and saves none of the four values.
 */
package org.dranovex.asaf.frame.action;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.task.Task;

/**
 * Keeps the proxy host, port, user and password that the version check and the update download
 * use; an empty host means no proxy.
 */
public class ProxyAction extends AppAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each key is both the setting name and the prefix of its label resource, such as
	 * "ProxyPort.text". Its position must match the field array below.
	 */
	private static final String[] KEYS = { "ProxyHost", "ProxyPort", "ProxyUser", "ProxyPassword" };

	public ProxyAction()
	{
		Map<String, Object> bindings = new HashMap<String, Object>();

		bindings.put("action.name", "proxy");
		bindings.put("action.group", "settings");
		bindings.put("action.menu.priority", 300);
		bindings.put("action.menu.path", "settings#400");

		activate(null, bindings);
	}

	@Override
	public Task<?, ?> processAction(ActionEvent event)
	{
		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		// The order matches KEYS: host, port, user, and the password last.
		JTextField[] fields = { new JTextField(20), new JTextField(6), new JTextField(20), new JPasswordField(20) };
		for (int i = 0; i < KEYS.length; i++)
		{
			// A setting that is not yet stored shows as an empty field.
			fields[i].setText(ASAF.getSetting(KEYS[i], ""));
			panel.add(new JLabel(ResourceMap.getString(KEYS[i] + ".text")));
			panel.add(fields[i]);
		}
		if (JOptionPane.showConfirmDialog(ASAF.getMainFrame(), panel, ResourceMap.getString("proxy.Action.text"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
		{
			return null;
		}
		String port = fields[1].getText().trim();
		// With an empty host, any port text is accepted, because no proxy is used.
		if (!fields[0].getText().trim().isEmpty() && !WebServicePortAction.isPort(port))
		{
			JOptionPane.showMessageDialog(ASAF.getMainFrame(), ResourceMap.getString("invalidPort.text", port),
					ResourceMap.getString("error.Dialog.title"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		for (int i = 0; i < KEYS.length; i++)
		{
			String value = fields[i].getText();
			// The password is saved exactly as typed, since spaces may belong to it; the other
			// values are trimmed.
			ASAF.setSetting(KEYS[i], fields[i] instanceof JPasswordField ? value : value.trim());
		}
		return null;
	}
}

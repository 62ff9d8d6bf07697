/*
 * Runs the program's main with two daemon threads beside it. One scans for showing dialogs every
 * 300 ms, prints their titles and clicks a button. The other reads commands from standard input.
 * As daemon threads, neither keeps the process alive once the program's own threads end.
 * LauncherTest reads the printed lines from this process's output.
 */
package org.dranovex.asaf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the program through ASAF.main as a user does, and answers its dialogs for the tests that
 * run it in a process of its own: it prints "Dialog: <title>" and clicks "No" where offered, else
 * the first button. Standard input takes "exit" (the window's close button) and "property <name>".
 */
public class Launch
{
	public static void main(String[] args) throws Exception
	{
		Thread dialogs = new Thread()
		{
			public void run()
			{
				while (true)
				{
					for (Window window : Window.getWindows())
					{
						if (window instanceof JDialog && window.isShowing())
						{
							System.out.println("Dialog: " + ((JDialog) window).getTitle());
							AbstractButton button = button((JDialog) window, "No");
							// If the dialog has no No button, the first button found depth-first
							// is clicked instead.
							button = button != null ? button : button((JDialog) window, null);
							button.doClick();
						}
					}
					try
					{
						Thread.sleep(300);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		};
		dialogs.setDaemon(true);
		dialogs.start();

		Thread commands = new Thread()
		{
			public void run()
			{
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String line; (line = in.readLine()) != null;)
					{
						if (line.equals("exit"))
						{
							// This reader thread is not the event thread, so the WINDOW_CLOSING
							// event is dispatched through invokeLater.
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									JFrame frame = ASAF.getMainFrame();
									frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
								}
							});
						}
						else if (line.startsWith("property "))
						{
							// The text after "property " (9 characters) is the property name. For
							// example, "property asaf.standalone" prints asaf.standalone= followed
							// by its value, or null when the property is unset.
							System.out.println(line.substring(9) + "=" + System.getProperty(line.substring(9)));
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		commands.setDaemon(true);
		commands.start();

		ASAF.main(args);
	}

	static AbstractButton button(Container container, String text)
	{
		// Searches depth-first: a matching button at this level is returned before any nested one.
		// A null text matches any button, and null comes back when nothing matches.
		for (Component component : container.getComponents())
		{
			if (component instanceof AbstractButton && (text == null || text.equals(((AbstractButton) component).getText())))
			{
				return (AbstractButton) component;
			}
			AbstractButton button = component instanceof Container ? button((Container) component, text) : null;
			if (button != null)
			{
				return button;
			}
		}
		return null;
	}
}

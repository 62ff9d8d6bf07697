/*
 * Starts the program once inside the test JVM, in a temporary home. Tests get helpers that run
 * code on the event thread and wait for it, or queue it and return, plus lookups for showing
 * dialogs, components and menu items, and a poll for conditions. perform only queues an action, so
 * a test can answer the dialog it opens. performAndWait also waits until the queue has drained,
 * and answer clicks a button in the showing dialog and waits likewise.
 */
package org.dranovex.asaf;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.dranovex.asaf.frame.FrameView;

/**
 * The program in the tests' own process: the Activator and ASAF.showFrame, as Main joins them,
 * with a home of its own; and what the tests do to it on the event thread.
 */
class Program
{
	static FrameView frame;

	static File home;

	/**
	 * synchronized, with the null check, so test classes in one JVM start one program. user.home
	 * and the settings file are set before the Activator and the frame start, so code started
	 * afterwards that reads user.home sees the temporary folder.
	 */
	static synchronized FrameView start() throws Exception
	{
		if (frame == null)
		{
			home = Files.createTempDirectory("asaf-home").toFile();
			System.setProperty("user.home", home.getPath());
			new File(home, ".asaf").mkdirs();
			Files.write(new File(home, ".asaf/settings.properties").toPath(), ("WebServicePort=" + freePort()).getBytes());
			// The Activator is started directly with a null context, outside any framework.
			new Activator().start(null);
			ASAF.showFrame();
			frame = ASAF.getFrameView();
		}
		return frame;
	}

	static int freePort() throws IOException
	{
		// Port 0 lets the system pick a free port. The socket is closed on return, and only the
		// number is kept.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	static <T> T call(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		// get rethrows whatever the callable threw, wrapped in an ExecutionException.
		return task.get();
	}

	static void run(Runnable run) throws Exception
	{
		SwingUtilities.invokeAndWait(run);
	}

	/** Runs later on the event thread, so that the test can answer the dialog it opens. */
	static void later(Runnable run)
	{
		SwingUtilities.invokeLater(run);
	}

	static void perform(String action)
	{
		// The action runs on the event thread with the main frame as the source; the caller does
		// not wait.
		later(() -> ASAF.getAction(action).actionPerformed(new ActionEvent(frame.getFrame(), 0, action)));
	}

	static void performAndWait(String action) throws Exception
	{
		perform(action);
		// Waiting on an empty runnable means the queued action has finished, unless it is still
		// held in a modal dialog.
		run(() -> {});
	}

	static JDialog dialog() throws Exception
	{
		// Up to 100 tries, 100 ms apart, so about ten seconds. The first showing JDialog in
		// Window.getWindows order is returned.
		for (int i = 0; i < 100; i++)
		{
			for (Window window : Window.getWindows())
			{
				if (window instanceof JDialog && window.isShowing())
				{
					return (JDialog) window;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** Clicks the button of the showing dialog, then waits until the dialog's job is done. */
	static void answer(String button) throws Exception
	{
		JDialog dialog = dialog();
		// Launch.button looks for the button with this text depth-first. The empty runnable
		// afterwards waits until the events the click queued have run.
		run(() -> Launch.button(dialog, button).doClick());
		run(() -> {});
	}

	static <T extends Component> T find(Container container, Class<T> type)
	{
		for (Component component : container.getComponents())
		{
			// Depth-first: a component of the type is taken before anything inside it is searched.
			T found = type.isInstance(component) ? type.cast(component)
					: component instanceof Container ? find((Container) component, type) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	static JMenuItem item(JMenu menu, String text)
	{
		// Only direct menu items are searched, not submenus.
		for (Component component : menu.getMenuComponents())
		{
			if (component instanceof JMenuItem && text.equals(((JMenuItem) component).getText()))
			{
				return (JMenuItem) component;
			}
		}
		return null;
	}

	static void until(Callable<Boolean> condition) throws Exception
	{
		// Polled on the event thread up to 100 times, 100 ms apart, then asserted once more so a
		// condition that never held fails the test.
		for (int i = 0; i < 100 && !call(condition); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(call(condition));
	}
}

/*
 * Keeps the program-wide state in static members: folders under the user's home, settings in a
 * properties file, the main window, the OSGi bundle context, one task monitor and a channel of
 * view events. The static block reads the settings once, when the class is first used, and
 * setSetting writes the whole set back on each change. Activator hands over the window and context
 * through init, so the accessors that reach the window work only after that call. showFrame ends
 * the starting phase.
 */
package org.dranovex.asaf;

import java.awt.Image;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.felix.main.Main;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.frame.view.ConsoleView;
import org.dranovex.asaf.task.TaskMonitor;
import org.osgi.framework.BundleContext;

/**
 * The program's static facade: its folders, settings, main window and actions.
 */
public class ASAF
{
	public static final String HOME_DIR = System.getProperty("user.home") + File.separator + ".asaf"
			+ File.separator;

	public static final String CACHE_DIR = HOME_DIR + "cache";

	public static final String PERSPECTIVES_FILE = HOME_DIR + "perspectives.xml";

	// Main appends the file name of a download, so the separator ends it.
	public static final String UPDATE_DIR = HOME_DIR + "updates" + File.separator;

	// Two lines: the running instance's peer id and its port.
	public static final String PEER_ID = HOME_DIR + "peer.id";

	/** The port that the running program claims while the "WebServicePort" setting is not set. */
	public static final String WEB_SERVICE_PORT = "8765";

	private static final File SETTINGS_FILE = new File(HOME_DIR + "settings.properties");

	/**
	 * Both accessors are synchronized on the class, so a store to disk never interleaves with
	 * another thread's change.
	 */
	private static final Properties settings = new Properties();

	private static final PropertyChangeSupport viewEvents = new PropertyChangeSupport(ASAF.class);

	private static final TaskMonitor taskMonitor = new TaskMonitor();

	/**
	 * Null when the manifest gives no implementation version, until setVersion replaces it.
	 */
	private static String version = ASAF.class.getPackage().getImplementationVersion();

	private static FrameView frameView;

	private static BundleContext context;

	private static boolean starting = true;

	static
	{
		// The folder is created before anything writes there. Without a settings file the settings
		// start empty, and a read error is printed and keeps whatever loaded so far.
		new File(HOME_DIR).mkdirs();
		if (SETTINGS_FILE.isFile())
		{
			try (InputStream in = new FileInputStream(SETTINGS_FILE))
			{
				settings.load(in);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		// When either check on Main returns true, main returns without starting the framework.
		if (!Main.invalidJRE() && !Main.isRunning())
		{
			ConsoleView.captureOutput();
			// Without these properties no version check is made.
			Main.setCheckVersionURL(System.getProperty("asaf.checkVersionURL"));
			Main.setProjectURL(System.getProperty("asaf.projectURL"));
			Main.setDownloadURL(System.getProperty("asaf.downloadURL"));
			Main.start("asaf", args);
		}
	}

	/**
	 * Activator calls this on the event thread. Before this call, getAction, showFrame and the
	 * file tab methods throw NullPointerException.
	 */
	static void init(FrameView view, BundleContext bundleContext)
	{
		frameView = view;
		context = bundleContext;
	}

	public static synchronized String getSetting(String key, String defaultValue)
	{
		return settings.getProperty(key, defaultValue);
	}

	/**
	 * A write error is only printed, and the value still holds in memory for this run.
	 */
	public static synchronized void setSetting(String key, String value)
	{
		settings.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(SETTINGS_FILE))
		{
			settings.store(out, null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static String getLastOpenFile()
	{
		return getSetting("LastOpenFile", "");
	}

	public static void setLastOpenFile(String path)
	{
		setSetting("LastOpenFile", path);
	}

	public static String getLastOpenDir()
	{
		// Returns null when no folder was remembered yet, unlike getLastOpenFile, which returns an
		// empty string.
		return getSetting("LastOpenDir", null);
	}

	public static void setLastOpenDir(String path)
	{
		setSetting("LastOpenDir", path);
	}

	public static String getVersion()
	{
		return version;
	}

	public static void setVersion(String ver)
	{
		version = ver;
	}

	public static String getTitle()
	{
		return ResourceMap.getString("App.title");
	}

	public static Image getLogo()
	{
		return ResourceMap.getImageIcon("App.icon").getImage();
	}

	public static FrameView getFrameView()
	{
		return frameView;
	}

	public static BundleContext getBundleContext()
	{
		return context;
	}

	public static JFrame getMainFrame()
	{
		// Returns null before init instead of throwing, so dialogs can pass it as their parent.
		return frameView == null ? null : frameView.getFrame();
	}

	public static Action getAction(String name)
	{
		return frameView.getComponentManager().getAction(name);
	}

	public static TaskMonitor getTaskMonitor()
	{
		return taskMonitor;
	}

	public static boolean isStarting()
	{
		return starting;
	}

	public static void showFrame() throws Exception
	{
		// invokeAndWait blocks the caller until the window shows and every action's enabled state
		// is refreshed. starting turns false only after both.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				frameView.show();
				frameView.getComponentManager().updateActions();
				starting = false;
			}
		});
	}

	public static FileTab getFileTab(File file)
	{
		return frameView.getFileTab(file);
	}

	public static void showFileTab(FileTab fileTab)
	{
		frameView.showFileTab(fileTab);
	}

	public static void setSelectedFileTab(FileTab fileTab)
	{
		frameView.setSelectedFileTab(fileTab);
	}

	public static void addViewListener(PropertyChangeListener listener)
	{
		viewEvents.addPropertyChangeListener(listener);
	}

	public static void fireViewEvent(String name, Object data)
	{
		// The old value is always null, so PropertyChangeSupport fires every event, even one
		// carrying the same data as the last.
		viewEvents.firePropertyChange(name, null, data);
	}
}

/*
 * Launches the application inside an embedded OSGi framework. It handles splash progress, an
 * optional cache wipe, bundled modules and deployment packages, pending update files, a background
 * version check, a tray icon, and a start loop that restarts after framework updates. Static
 * fields carry state between start, the shutdown hook, the tray listener and the version-check
 * thread, so the URL setters must run before start. Separate helpers let a launcher refuse old
 * runtimes and detect a second running instance through a peer-id file and a UDP probe.
 */
package org.apache.felix.main;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.Version;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.deploymentadmin.DeploymentAdmin;
import org.osgi.service.deploymentadmin.DeploymentPackage;
import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.Activator;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.SystemInfo;
import org.dranovex.asaf.Utils;
import org.dranovex.asaf.splash.SplashScreen;

public class Main
{
	/**
	 * Shared with the shutdown hook, which stops the framework only when it has been created.
	 */
	private static Framework framework = null;
	private static TrayIcon trayIcon = null;
	private static Activator asaf = null;

	/**
	 * Read only by checkNewVersion; the check thread is launched only when this is set before
	 * start.
	 */
	private static String checkVersionURL = null;
	private static String projectURL = null;
	private static String downloadURL = null;
	
	/**
	 * Filled in start before the framework exists and drained after the bundled packages are
	 * installed.
	 */
	private static List<File> updates = new ArrayList<File>();

	public static void start(String name, String[] args) throws Exception
	{
		System.setProperty("asaf.standalone", "true");

		// --bootstrap <id> <ip> <port> selects the p2p super peer
		if (args.length == 4 && args[0].equals("--bootstrap"))
		{
			System.setProperty("asaf.p2p.super.id", args[1]);
			System.setProperty("asaf.p2p.super.ip", args[2]);
			System.setProperty("asaf.p2p.super.port", args[3]);
		}

		if (SystemInfo.isMacOS())
		{
			// Use the Mac OS screen menu bar
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}

		SplashScreen.showSplash();
		
		File cache = new File(ASAF.CACHE_DIR);
		// The perspectives file is removed together with the cache, and only when the cache
		// directory already exists.
		if (cache.isDirectory() && //
				Arrays.asList(args).contains("-clean"))
		{
			new File(ASAF.PERSPECTIVES_FILE).delete();
			Utils.deleteDirectory(cache);
		}
		
		File updatesDir = new File(ASAF.UPDATE_DIR);
		if (updatesDir.exists())
		{
			// checkNewVersion downloads "<id>-<ver>.update" into this same directory, so a
			// downloaded file is applied on the next launch.
			for (File file : updatesDir.listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					if (!name.endsWith(".update") && !name.endsWith(".pkg"))
					{
						return false;
					}
					return true;
				}
			}))
			{
				updates.add(file);
			}
		}
		else
		{
			try
			{
				updatesDir.mkdir();
			}
			catch (Exception e)
			{
			}
		}
		
		// Start the stop hook that attempts to cleanly shutdown
		// the embedded Felix instance when the VM exits.
		Runtime.getRuntime().addShutdownHook(new Thread("Felix Shutdown Hook")
		{
			public void run()
			{
				try
				{
					if (framework != null)
					{
						// The shutdown mode is set before the activator stops so it can read it;
						// the framework is stopped after the activator.
						System.setProperty("asaf.shutdown.mode", Integer.toString(0));
						asaf.stop(framework.getBundleContext());
						framework.stop();
						// A timeout of 0 waits without limit, so the hook does not return before
						// the framework has stopped.
						framework.waitForStop(0);
					}
				}
				catch (Exception ex)
				{
					System.err.println("Error stopping framework: " + ex);
				}
			}
		});

		try
		{
			// Create the framework instance found by the service loader.
			FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class).iterator().next();
			// A null configuration makes the framework use its defaults.
			framework = factory.newFramework(null);

			// Initialize the framework, but don't start it yet.
			framework.init();

			SplashScreen.increaseProgress();
			
			// Install and start the bundled modules.
			AutoProcessor.processAutoDeploy(framework.getBundleContext());

			// Add Fife
			new org.fife.Activator().start(framework.getBundleContext());
			SplashScreen.increaseProgress();

			// Add Deployment package's framework extension
			new org.apache.felix.deploymentadmin.Activator().start(framework.getBundleContext());
			SplashScreen.increaseProgress();

			// Start the ASAF activator
			asaf = new Activator();
			asaf.start(framework.getBundleContext());

			// Use the deployment admin service to install packages
			DeploymentAdmin admin = Utils.getService(framework.getBundleContext(),
					DeploymentAdmin.class);

			JarFile jar;
			
			// Read *.pkg from the packages folder (assuming
			// that it is a test) or from the EXEs JAR
			Map<String, InputStream> packageMap = new HashMap<String, InputStream>();
			
			// We also keep the jar files to reopen a package
			// when it has to be updated
			Map<String, JarFile> jarMap = new HashMap<String, JarFile>();

			if (Boolean.getBoolean("asaf.test"))
			{
				// Test mode reads one package, packages/<name>.pkg, keyed by the launch name.
				packageMap.put(name, new FileInputStream("packages/" + name + ".pkg"));
			}
			else
			{
				URL url = Main.class.getClassLoader().getResource("META-INF/packages");
				if (url != null)
				{
					URLConnection urlConnection = url.openConnection();
					if (urlConnection instanceof JarURLConnection)
					{
						JarURLConnection jarUrlConnection = (JarURLConnection) urlConnection;
						jar = jarUrlConnection.getJarFile();

						Enumeration<JarEntry> e = jar.entries();
						while (e.hasMoreElements())
						{
							JarEntry jarEntry = e.nextElement();
							String filename = jarEntry.getName();
							if (filename.startsWith("META-INF/packages/") //
									&& filename.endsWith(".pkg"))
							{
								// The 18-character "META-INF/packages/" prefix and ".pkg" suffix
								// are cut off, so META-INF/packages/asaf.pkg gives the key "asaf".
								packageMap.put(filename.substring(18, filename.length() - 4),
										jar.getInputStream(jarEntry));
								
								// Keyed by the full entry name, which the update branch rebuilds
								// from the short key.
								jarMap.put(filename, jar);
							}
						}
					}
				}
			}

			for (Map.Entry<String, InputStream> entry : packageMap.entrySet())
			{
				DeploymentPackage pkg = admin.getDeploymentPackage(entry.getKey());
				if (pkg == null)
				{
					DeploymentPackage dp = admin.installDeploymentPackage(entry.getValue());

					System.out.println("Installed package '" + entry.getKey() + "', version=" + dp.getVersion());
				}
				else //compare the version with the installed package
				{
					if (Boolean.getBoolean("asaf.test"))
					{
						String oldVersion = pkg.getVersion().toString();
						// Test mode reinstalls an existing package without comparing versions.
						String newVersion = admin.installDeploymentPackage(entry.getValue())
								.getVersion().toString();

						System.out.println("Updated package '" + entry.getKey() + "' from " + oldVersion
								+ " to " + newVersion);
					}
					else
					{
						JarInputStream jin = null;
						try
						{
							InputStream fin = entry.getValue();
							// Reading the manifest consumes this stream, so the update below opens
							// a fresh one from jarMap.
							jin = new JarInputStream(fin);
							String newVersion = jin.getManifest().getMainAttributes()
									.getValue("DeploymentPackage-Version");
							// Only a strictly newer version is installed: 2.0.1 over 2.0.0
							// updates, while an equal or older version is skipped.
							if (Version.parseVersion(newVersion).compareTo(pkg.getVersion()) > 0)
							{
								String oldVersion = pkg.getVersion().toString();
								
								String pkgFilename = "META-INF/packages/" + entry.getKey() + ".pkg";
								JarFile pkgJarFile = jarMap.get(pkgFilename);
								admin.installDeploymentPackage(pkgJarFile.getInputStream(pkgJarFile.getEntry(pkgFilename)));
								
								System.out.println("Updated package '" + entry.getKey() + "' from " + oldVersion + " to " + newVersion);
							}
						}
						catch (Exception e)
						{
							// A failed update is logged and the remaining packages are still
							// processed.
							e.printStackTrace();
						}
						
						finally
						{
							if (jin != null) {
								try
								{
									jin.close();
								}
								catch (Exception e)
								{
								}
							}
						}
					}
				}
			}
			
			for (File file : updates)
			{
				// Updates run after the bundled packages, so a downloaded version is applied over
				// the shipped one; installUpdates catches its own errors, so the file is deleted
				// either way.
				installUpdates(admin, file);

				//Delete the updates
				file.delete();
			}

			SplashScreen.increaseProgress();
			
			DeploymentPackage p = admin.getDeploymentPackage(name);
			if (p != null)
			{
				// Set before the version check and the tray tooltip, which both read
				// ASAF.getVersion().
				ASAF.setVersion(p.getVersion().toString());
			}
			
			if (checkVersionURL != null)
			{
				new Thread("Check New Version")
				{
					public void run()
					{
						checkNewVersion(name);
					}
				}.start(); // check the latest version
			}
				
			SplashScreen.increaseProgress();
			
			if (SystemTray.isSupported()) {
				initSystemTray(name);
			}
			
			SplashScreen.increaseProgress();
		
			// The start runs again after every stop caused by a framework update; any other stop
			// ends the loop.
			do {
				framework.start();
				SplashScreen.setProgress(100);
				ASAF.showFrame();
			}
			// restart while the framework was stopped for an update
			while (framework.waitForStop(0).getType() == FrameworkEvent.STOPPED_UPDATE);
			
			if (trayIcon != null) {
				SystemTray.getSystemTray().remove(trayIcon);
			}

			// Reached only after a final stop, once the tray icon has been removed.
			System.exit(0);
		}
		catch (Exception ex)
		{
			System.err.println("Could not create framework: " + ex);
			ex.printStackTrace();
			System.exit(1);
		}
	}

	private static void installUpdates(DeploymentAdmin admin, File source)
	{
		// The package name is the file name before its last dash, or before its extension when
		// there is none: asaf-2.0.1.update gives "asaf" and tools.pkg gives "tools".
		String name = source.getName(); 
		int dash = name.lastIndexOf('-');
		if (dash > 0) {
			name = name.substring(0, dash);
		} else {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		
		DeploymentPackage pkg = admin.getDeploymentPackage(name);
		String oldVersion = null;
		// A null package means this is a first install, which selects the "Installed" message
		// below.
		if (pkg != null) {
			oldVersion = pkg.getVersion().toString();
		}

		FileInputStream fin = null;
		try
		{
			fin = new FileInputStream(source);
			String newVersion = admin.installDeploymentPackage(
					fin).getVersion().toString();
			if (oldVersion == null)
			{
				System.out.println("Installed package '" + name + "', version="
					+ newVersion);
			}
			else
			{
				System.out
					.println("Updated package '" + name + "' from " + oldVersion
							+ " to " + newVersion);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try
				{
					fin.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	public static void setCheckVersionURL(String url) {
		checkVersionURL = url;
	}
	
	public static void setProjectURL(String url) {
		projectURL = url;
	}
	
	public static void setDownloadURL(String url) {
		downloadURL = url;
	}

	private static void initSystemTray(String name) {
		SystemTray tray = SystemTray.getSystemTray();

		
		PopupMenu menu = null;
		Image image = null;
		
		if (SystemInfo.isWindows())
		{
		    image = ASAF.getLogo().getScaledInstance(16, 16, Image.SCALE_SMOOTH);
		}
		else
			image = ASAF.getLogo().getScaledInstance(24, 24, Image.SCALE_SMOOTH);

		
		// No AWT menu is attached; the tooltip is a fixed text for "asaf", else the upper-cased
		// name plus version, e.g. "demo" gives "DEMO-<version>".
		trayIcon = new TrayIcon(image, name.equals("asaf") ? "ASAF-2.0.0"
					: name.toUpperCase() + "-" + ASAF.getVersion(), menu);

		trayIcon.addMouseListener(new MouseAdapter() {
			
			
			public void mouseReleased(MouseEvent e) {
				// A right-click opens a Swing popup offering only the exit action.
				if (e.getButton() == MouseEvent.BUTTON3) {
					JPopupMenu popup = new JPopupMenu();
					popup.add(ASAF.getAction("exit"));

					if (SystemInfo.isMacOS()) {
						// On macOS the popup is placed at the screen pointer position; elsewhere
						// the event coordinates are used.
						popup.setLocation((int) MouseInfo.getPointerInfo().getLocation().getX(), 
								(int) MouseInfo.getPointerInfo().getLocation().getY());
					} else {
						popup.setLocation(e.getX(), e.getY());
					}
					popup.setInvoker(popup);
					
					popup.setVisible(true);
					
					e.consume();
				} else {
					// Any other button toggles the main frame, bringing it to the front when
					// shown.
					JFrame frame = ASAF.getMainFrame();
					if (frame != null) {
						if (frame.isVisible())
							frame.setVisible(false);
						else
						{
							frame.setVisible(true);
							frame.toFront();
						}
					}
				}
			}
		});

		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			System.err.println(e);
		}
	}
	
	public static boolean invalidJRE() {
		// The specification version is parsed as a number, so "1.5" gives 1.5 and is rejected.
		double javaVersion = Double.valueOf(System.getProperty("java.specification.version"));
		if (javaVersion < 1.6) {
			JOptionPane.showMessageDialog(null, "The current Java version is not supported. " +
					"ASAF should be running under JDK 1.6 (at least)", 
					"Java Version Not Supported",
					JOptionPane.WARNING_MESSAGE);
			return true;
		} else if (System.getProperty("java.runtime.name", "").startsWith("OpenJDK")) {
			if (JOptionPane.showConfirmDialog(null, 
					"An incompatible Java version has been detected which has been reported to cause strange bugs.\n" +
					"Please install the latest release of the Oracle Java SE Runtime Environment (JRE) from:\n" +
					"http://java.oracle.com or if it is already installed, make sure it is used.\n" +
					"Aborting now?",
					"Java Version Incompatible",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isRunning() {
		//There is one instance only
		//Use port to ensure that a application is running
		boolean running = false;
		
		// The peer-id file holds the peer id on its first line and the port on its second.
		File portIdFile = new File(ASAF.PEER_ID);
				
		if (portIdFile.isFile()) {
			//Check if the port is being used
			String[] portInfo = readPeerInfo();
			int port = Integer.parseInt(portInfo[1]);
			
			if (isPortInUse(port)) {
				//Ask the peer for its id
				String response = getPeerResponse(port);
				// "no" means no reply arrived; either that or a matching id counts as a running
				// instance.
				if (response.equals("no") || response.equals(portInfo[0])) {
					//The application is, in fact, running
					JOptionPane.showMessageDialog(null, "Another instance of the application is already running.", 
							"Application already running", JOptionPane.WARNING_MESSAGE);
					
					running = true;
				}//else the port belongs to a different instance
				
			} else {
				running = false;
			}
		}

		return running;
	}

	private static String getPeerResponse(int port) {
		String response = "";
		
		DatagramSocket dgSocket = null;
		
		try {
			dgSocket = new DatagramSocket();
			// After 6 seconds receive throws, which turns into the "no" answer.
			dgSocket.setSoTimeout(6000); // wait 6s
			
			// A one-byte probe goes to the local host on the recorded port.
			DatagramPacket requestPacket = new DatagramPacket(new byte[1], 
					1, InetAddress.getLocalHost(), port);
			dgSocket.send(requestPacket);
			
			DatagramPacket responsePacket = new DatagramPacket(new byte[64], 64);
			dgSocket.receive(responsePacket);
	
			// The reply, at most 64 bytes, is decoded as the peer id and compared by the caller.
			response = new String(responsePacket.getData(), 0, responsePacket.getLength());
		} catch (Exception e) {
			response = "no";
		} finally {
			dgSocket.close();
		}
		
		return response;
	}

	private static String[] readPeerInfo() {
		List<String> list = new ArrayList<String>();
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(ASAF.PEER_ID)); 
			
			String line;
			while ((line = reader.readLine()) != null)
				list.add(line);
			
			reader.close();
		} catch (IOException e) {
			
		}
		
		// Each line of the file becomes one element, and the array is empty if the file cannot be
		// read.
		return list.toArray(new String[list.size()]);
	}

	private static boolean isPortInUse(int port) {
		ServerSocket sSocket = null;
		DatagramSocket dgSocket = null;
		try {
			// Both a TCP and a UDP bind must succeed; a failure of either counts as in use.
			sSocket = new ServerSocket(port);
			dgSocket = new DatagramSocket(port);
		} catch (IOException ex) {
			//Port is in use
			return true;
		} finally {
			if (dgSocket != null) {
				dgSocket.close();
			}
			
			if (sSocket != null) {
				try {
					// The finally block frees sockets bound by the test before the method returns.
					sSocket.close();
				} catch (IOException e) {
					
				}
			}
		}

		return false;
	}
	
	private static void checkNewVersion(final String id)
	{
		String ver = null;
		try
		{
			// The current version is appended to the check URL.
			URL url = new URL(checkVersionURL + ASAF.getVersion());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			Utils.setProxyAuth(conn);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = null;
				try
				{
					in = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					// Only the first line of the reply is used as the latest version.
					ver = reader.readLine();

					reader.close();
				}
				catch (IOException ex)
				{
				}
				finally
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		
		Version version = null;
		try {
			version = Version.parseVersion(ver);
		} catch (Exception e) {
			// An unreadable version becomes "OK", which suppresses both prompts below.
			ver = "OK";
		} 

		if (ver != null && !"OK".equals(ver) && version != null) {
			// A micro of 0 marks a new release: "2.1.0" shows a dialog and opens the project page.
			if (version.getMicro() == 0) {
				JOptionPane.showMessageDialog(null,
						ResourceMap.getString("newVersion.text", ver),
						ResourceMap.getString("newVersion.Dialog.title"),
						JOptionPane.WARNING_MESSAGE);

				if (Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().browse(new URL(projectURL).toURI());
					} catch (Exception e) {
					}
				}
			} else {// micro > 0
				// A micro above 0 is downloaded: "2.0.3" fetches downloadURL + "2.0.3.update" into
				// UPDATE_DIR as "<id>-2.0.3.update", and start installs it on the next launch.
				String filename = id + "-" + ver + ".update";
				String path = ASAF.UPDATE_DIR + filename;
				if (Utils.download(downloadURL + ver + ".update", path)) {
					System.out.println(filename + " downloaded.");
					JOptionPane.showMessageDialog(null, ResourceMap
							.getString("newUpdate.text", ver),
						ResourceMap.getString("newUpdate.Dialog.title"),
						JOptionPane.INFORMATION_MESSAGE);

				}
			}
		}
	}
}

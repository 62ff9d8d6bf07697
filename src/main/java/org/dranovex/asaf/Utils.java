/*
 * The static block installs a default ProxySelector driven by the proxy settings, and setProxyAuth
 * and download use the same settings for HTTP. A map from file extension to FileTab subclass
 * decides which editor createFileTab builds. openFile reuses an open tab or creates one, then
 * records the path as the last open file and at the head of the recent list in the settings.
 */
package org.dranovex.asaf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Utils
{
	public static final int RECENT_FILES = 10;

	private static final Map<String, Class<? extends FileTab>> fileEditors = new HashMap<String, Class<? extends FileTab>>();

	static
	{
		// HTTP connections go through the proxy of the proxy settings, read when they connect.
		final ProxySelector systemSelector = ProxySelector.getDefault();
		// The previous selector is kept, so an empty "ProxyHost" falls back to it. A non-numeric
		// "ProxyPort" throws out of select.
		ProxySelector.setDefault(new ProxySelector()
		{
			@Override
			public List<Proxy> select(URI uri)
			{
				String host = ASAF.getSetting("ProxyHost", "");
				if (host.isEmpty())
				{
					return systemSelector.select(uri);
				}
				int port = Integer.parseInt(ASAF.getSetting("ProxyPort", "80"));
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e)
			{
			}
		});
	}

	/**
	 * Missing parent folders are created and an existing file is overwritten. An error is printed,
	 * and the caller gets no result.
	 */
	public static void saveToFile(InputStream in, File file)
	{
		try
		{
			file.getParentFile().mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Deletion is depth first, because File.delete fails on a folder that is not empty. listFiles
	 * returns null for a plain file, so the recursion ends there and deletes it.
	 */
	public static void deleteDirectory(File directory)
	{
		File[] files = directory.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				deleteDirectory(file);
			}
		}
		directory.delete();
	}

	public static <T> T getService(BundleContext context, Class<T> type)
	{
		ServiceReference<T> reference = context.getServiceReference(type);
		return reference == null ? null : context.getService(reference);
	}

	/**
	 * Files whose name ends with the extension open in the editor class, which offers the
	 * constructors (File, File, boolean) and (File, boolean) of FileTab.
	 */
	public static void registerFileEditor(String extension, Class<? extends FileTab> editor)
	{
		// Keys are lowercased here and in getFileEditor, so "XML" and "xml" share an editor. A
		// later registration for the same extension replaces the earlier one.
		fileEditors.put(extension.toLowerCase(), editor);
	}

	public static Class<? extends FileTab> getFileEditor(File file)
	{
		String name = file.getName().toLowerCase();
		// For "Report.TAR.GZ" the key is "gz". Without a dot, lastIndexOf gives -1, so "Makefile"
		// looks up "makefile".
		return fileEditors.get(name.substring(name.lastIndexOf('.') + 1));
	}

	public static FileTab createFileTab(File file)
	{
		Class<? extends FileTab> fileEditor = getFileEditor(file);
		if (fileEditor == null)
		{
			return new FileTab(file, null, true);
		}
		try
		{
			// Only the (File, File, boolean) constructor is used here, with no source and savable
			// true. A failure is printed and gives null.
			return fileEditor.getConstructor(File.class, File.class, boolean.class).newInstance(file, null, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens a tab for the file, or brings its open tab to front, and remembers it as the last open
	 * and a recent file.
	 */
	public static void openFile(File file)
	{
		FileTab fileTab = ASAF.getFileTab(file);
		if (fileTab == null)
		{
			fileTab = createFileTab(file);
			if (fileTab == null)
			{
				return;
			}
			ASAF.showFileTab(fileTab);
		}
		else
		{
			fileTab.toFront();
		}

		String path = file.getAbsolutePath();
		ASAF.setLastOpenFile(path);
		List<String> recent = getRecentFiles();
		// Removing the path first moves an existing entry to the front instead of listing it
		// twice. With 10 entries plus a new path the list has 11, and subList keeps the first 10,
		// dropping the oldest.
		recent.remove(path);
		recent.add(0, path);
		ASAF.setSetting("RecentFiles", String.join("\n", recent.subList(0, Math.min(RECENT_FILES, recent.size()))));
	}

	public static List<String> getRecentFiles()
	{
		String recent = ASAF.getSetting("RecentFiles", "");
		// Returns a new, modifiable list. The empty check is needed because splitting "" would
		// give one empty entry.
		return recent.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(recent.split("\n")));
	}

	/**
	 * Sends the user and password of the proxy settings to the proxy.
	 */
	public static void setProxyAuth(HttpURLConnection conn)
	{
		String user = ASAF.getSetting("ProxyUser", "");
		// Credentials are sent only when a proxy host is set and the user is not empty. The header
		// is "Basic " plus Base64 of "user:password" in UTF-8.
		if (!ASAF.getSetting("ProxyHost", "").isEmpty() && !user.isEmpty())
		{
			String credentials = user + ":" + ASAF.getSetting("ProxyPassword", "");
			conn.setRequestProperty("Proxy-Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
	}

	/**
	 * @return true when the file was written
	 */
	public static boolean download(String url, String path)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			setProxyAuth(conn);
			// Any status but 200 returns false before the file is opened, so an existing file at
			// path stays as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return false;
			}
			try (InputStream in = conn.getInputStream())
			{
				// The parent folder must already exist, because this method, unlike saveToFile,
				// does not create it.
				Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
}

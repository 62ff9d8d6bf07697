/*
 * Installs and starts the OSGi bundle JARs shipped as modules, either from the "modules" directory
 * when the asaf.test system property is true or from META-INF/modules inside the JAR holding this
 * class. Bundles already in the framework are indexed by location, so only modules whose
 * "META-INF/modules/<name>.jar" location is new get installed. All installs finish before any
 * start. Every non-fragment module is then started, and each failure is logged without stopping
 * the rest.
 */
package org.apache.felix.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.dranovex.asaf.splash.SplashScreen;

public class AutoProcessor
{
	public static void processAutoDeploy(BundleContext context)
	{
		// Retrieve all bundles and record their location.
		Map<String, Bundle> installedBundleMap = new HashMap<String, Bundle>();
		Bundle[] bundles = context.getBundles();
		for (Bundle bundle : bundles)
		{
			// Keying by location lets a module recorded by an earlier run be recognized when its
			// location equals an entry name collected below.
			installedBundleMap.put(bundle.getLocation(), bundle);
		}

		Map<String, InputStream> autoDeployMap = new HashMap<String, InputStream>();

		try
		{
			if (Boolean.getBoolean("asaf.test"))
			{
				File[] modules = new File("modules").listFiles(new FilenameFilter()
				{
					public boolean accept(File dir, String name)
					{
						if (name.endsWith(".jar"))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				});

				if (modules != null)
				{
					for (File module : modules)
					{
						// Test mode builds the same key as the packaged branch, so
						// modules/core.jar becomes META-INF/modules/core.jar and keeps one
						// location whichever source supplied it.
						autoDeployMap.put("META-INF/modules/" + module.getName(), new FileInputStream(module));
					}
				}
			}
			else
			{
				URL url = AutoProcessor.class.getClassLoader().getResource("META-INF/modules");
				if (url == null)
				{
					// Without this resource nothing is installed or started.
					return;
				}

				URLConnection urlConnection = url.openConnection();
				if (urlConnection instanceof JarURLConnection)
				{
					JarURLConnection jarUrlConnection = (JarURLConnection) urlConnection;
					JarFile jar = jarUrlConnection.getJarFile();

					Enumeration<JarEntry> e = jar.entries();
					while (e.hasMoreElements())
					{
						JarEntry jarEntry = e.nextElement();
						String filename = jarEntry.getName();
						if (filename.startsWith("META-INF/modules/") //
								&& filename.endsWith(".jar"))
						{
							// The streams stay open until the install loop below either consumes
							// or closes them.
							autoDeployMap.put(filename, jar.getInputStream(jarEntry));
						}
					}
				}
			}
		}
		catch (IOException ex)
		{
			// Entries collected before the failure are still processed below.
			ex.printStackTrace();
		}

		// Now loop through the auto-deploy map and install any
		// bundles that are not installed yet.
		List<Bundle> toStartList = new ArrayList<Bundle>();
		for (Map.Entry<String, InputStream> entry : autoDeployMap.entrySet())
		{
			Bundle bundle = installedBundleMap.remove(entry.getKey());

			try
			{
				// If the bundle is not currently installed, then install it.
				if (bundle == null)
				{
					bundle = context.installBundle(entry.getKey(), entry.getValue());
					// Progress advances only for newly installed modules, not reused ones.
					SplashScreen.increaseProgress();

					System.out.println("Installed module '" + bundle.getSymbolicName() + "', version=" + bundle.getVersion());
				}
				else
				{
					// An already installed bundle is reused, so its unread stream is closed here.
					entry.getValue().close();
				}

				// Fragments cannot be started, so only remember the other bundles.
				if (bundle != null && !isFragment(bundle))
				{
					toStartList.add(bundle);
				}
			}
			catch (BundleException | IOException ex)
			{
				// A failing module is logged and skipped while the rest continue.
				System.err.println("Auto-deploy install: " + ex + (ex.getCause() != null ? " - " + ex.getCause() : ""));
			}
		}

		// Starting waits until every module is installed so bundles among the modules can resolve
		// against each other; the order follows HashMap iteration and is not fixed.
		for (Bundle bundle : toStartList)
		{
			try
			{
				System.out.println(bundle.getSymbolicName() + " starting...");
				bundle.start();
			}
			catch (BundleException ex)
			{
				System.err.println("Auto-deploy start: " + ex + (ex.getCause() != null ? " - " + ex.getCause() : ""));
			}
		}
	}

	private static boolean isFragment(Bundle bundle)
	{
		// A bundle carrying a Fragment-Host header is a fragment.
		return bundle.getHeaders().get(Constants.FRAGMENT_HOST) != null;
	}

}

package org.dranovex.asaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the program in processes of its own, one after the other, in one working folder and home.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LauncherTest
{
	private static File dir;

	private static File home;

	private static File updates;

	private static Run updateServer;

	private static String serverURL;

	/**
	 * The process started in a1. It keeps running through a2 and is ended in a3.
	 */
	private static Run first;

	/**
	 * Every process started, including the update server, so stop can end them all.
	 */
	private static List<Run> runs = new ArrayList<Run>();

	@BeforeClass
	public static void prepare() throws Exception
	{
		dir = Files.createTempDirectory("asaf-launch").toFile();
		home = new File(dir, "home");
		new File(home, ".asaf").mkdirs();
		// The web-service port is set to a port that is free at this moment.
		Files.write(new File(home, ".asaf/settings.properties").toPath(), ("WebServicePort=" + Program.freePort()).getBytes());
		new File(dir, "modules").mkdirs();
		write(new File(dir, "modules/test.module.jar"), bundle("test.module", null), null);
		write(new File(dir, "modules/test.fragment.jar"), bundle("test.fragment", "test.module"), null);
		new File(dir, "packages").mkdirs();
		// Version 1.0.0 of the asaf package, with test.bundle under bundles/.
		write(new File(dir, "packages/asaf.pkg"), deploymentPackage("1.0.0"), "bundles/test.bundle.jar");

		updates = new File(dir, "server");
		updates.mkdirs();
		int port = Program.freePort();
		serverURL = "http://localhost:" + port + "/";
		// Java runs the single source file directly, given the port and the folder to serve.
		// Waiting for its start line ensures the server answers before any test.
		updateServer = new Run(Arrays.asList(java(), new File("stubs/UpdateServer.java").getAbsolutePath(), "" + port, updates.getPath()));
		updateServer.await("Update server on port");
	}

	@AfterClass
	public static void stop()
	{
		for (Run run : runs)
		{
			run.process.destroy();
		}
	}

	@Test
	public void a1_modulesAndPackagesAreInstalled() throws Exception
	{
		first = new Run();
		// The first start installs the package and both modules. The fragment is installed but
		// never started, since OSGi fragments attach to their host instead of starting.
		first.await("Installed package 'asaf', version=1.0.0");
		first.await("Dialog: Java Version Incompatible");
		assertTrue(first.output(), first.output().contains("Installed module 'test.module', version=1.0.0"));
		assertTrue(first.output(), first.output().contains("Installed module 'test.fragment', version=1.0.0"));
		assertTrue(first.output(), first.output().contains("test.module starting..."));
		assertFalse(first.output(), first.output().contains("test.fragment starting..."));
	}

	@Test
	public void a2_secondStartIsRefusedWhileOneRuns() throws Exception
	{
		Run second = new Run();
		// While first still runs, a second start shows the already-running dialog, ends within 20
		// s and installs nothing.
		second.await("Dialog: Application already running");
		assertTrue(second.process.waitFor(20, TimeUnit.SECONDS));
		assertFalse(second.output(), second.output().contains("Installed"));
		assertTrue(first.process.isAlive());
	}

	@Test
	public void a3_exitEndsTheProcessWithZero() throws Exception
	{
		first.exit();
		// A clean exit leaves the saved layout in perspectives.xml, which a6 expects -clean to
		// remove.
		assertTrue(new File(home, ".asaf/perspectives.xml").isFile());
	}

	@Test
	public void a4_restartInstallsUpdatesAndDownloadsANewOne() throws Exception
	{
		// One update waits in the home's updates folder (1.0.1), and a newer one (1.0.2) sits on
		// the server.
		write(new File(home, ".asaf/updates/asaf-1.0.1.update"), deploymentPackage("1.0.1"), "bundles/test.bundle.jar");
		write(new File(updates, "1.0.2.update"), deploymentPackage("1.0.2"), "bundles/test.bundle.jar");
		// Options starting with -D become system properties of the child, pointing the version
		// check and downloads at the stub server.
		Run run = new Run("-Dasaf.checkVersionURL=" + serverURL + "version/",
				"-Dasaf.downloadURL=" + serverURL + "download/");
		run.await("Updated package 'asaf' from 1.0.0 to 1.0.0");
		// The waiting 1.0.1 file is installed and then deleted. The version check for 1.0.1 then
		// leads to 1.0.2 being downloaded and announced.
		run.await("Updated package 'asaf' from 1.0.0 to 1.0.1");
		run.await("asaf-1.0.2.update downloaded.");
		updateServer.await("GET /version/1.0.1 200");
		run.await("Dialog: New Update");
		// No module is installed anew on this start.
		assertFalse(run.output(), run.output().contains("Installed module"));
		assertFalse(new File(home, ".asaf/updates/asaf-1.0.1.update").exists());
		run.exit();
	}

	@Test
	public void a5_downloadedUpdateIsInstalledAndNewVersionAnnounced() throws Exception
	{
		// With 1.1.0 on the server, the check after installing the downloaded 1.0.2 leads to the
		// New Version dialog. The --bootstrap arguments pass through to ASAF.main, and the test
		// reads them back as asaf.p2p.super.id.
		write(new File(updates, "1.1.0.update"), deploymentPackage("1.1.0"), "bundles/test.bundle.jar");
		Run run = new Run("-Dasaf.checkVersionURL=" + serverURL + "version/",
				"-Dasaf.projectURL=" + serverURL + "project", "--bootstrap", "peer1", "localhost", "9000");
		// asaf.test installs packages/asaf.pkg again before the updates
		run.await("Updated package 'asaf' from 1.0.0 to 1.0.2");
		run.await("Dialog: New Version");
		// send writes a line to the child's standard input, where Launch's command thread reads
		// it.
		run.send("property asaf.p2p.super.id");
		run.await("asaf.p2p.super.id=peer1");
		run.exit();
	}

	@Test
	public void a6_cleanRemovesCacheAndLayout() throws Exception
	{
		File marker = new File(home, ".asaf/cache/marker");
		// A marker file in the cache shows whether -clean emptied it.
		marker.createNewFile();
		Run run = new Run("-clean");
		// -clean has no -D prefix, so it goes after the class name as a program argument.
		run.await("Updated package 'asaf'");
		run.send("property asaf.standalone");
		run.await("asaf.standalone=true");
		assertFalse(marker.exists());
		assertFalse(new File(home, ".asaf/perspectives.xml").exists());
		run.exit();
	}

	/** A process of its own, with what it printed. */
	private static class Run
	{
		final Process process;

		/**
		 * StringBuffer is synchronized, so the reader thread can append while the test thread
		 * reads.
		 */
		final StringBuffer output = new StringBuffer();

		/** The program, through Launch; options that start with -D go to Java. */
		Run(String... options) throws IOException
		{
			this(command(options));
		}

		Run(List<String> command) throws IOException
		{
			// The child runs in the shared folder with errors merged into standard output, so
			// await sees both streams.
			process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
			runs.add(this);
			// Draining the output until end of stream keeps the child from blocking on a full
			// pipe.
			new Thread()
			{
				public void run()
				{
					try
					{
						BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
						for (String line; (line = in.readLine()) != null;)
						{
							output.append(line).append('\n');
						}
					}
					catch (IOException e)
					{
					}
				}
			}.start();
		}

		static List<String> command(String... options)
		{
			// Uses the surefire test class path when it is set, otherwise this JVM's class path,
			// so the child can load Launch and the program.
			List<String> command = new ArrayList<String>(Arrays.asList(java(), "-cp",
					System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
					"-Duser.home=" + home, "-Dasaf.test=true"));
			List<String> arguments = new ArrayList<String>();
			// Options are split by prefix. For example, Run("-Dx=1", "-clean") gives java -cp …
			// -Duser.home=… -Dasaf.test=true -Dx=1 org.dranovex.asaf.Launch -clean.
			for (String option : options)
			{
				(option.startsWith("-D") ? command : arguments).add(option);
			}
			command.add(Launch.class.getName());
			command.addAll(arguments);
			return command;
		}

		String output()
		{
			return output.toString();
		}

		void await(String text) throws InterruptedException
		{
			// Polls every 100 ms, up to 300 times, so about 30 s. If the text never comes, the
			// failure message shows all output.
			for (int i = 0; i < 300 && !output().contains(text); i++)
			{
				Thread.sleep(100);
			}
			assertTrue("no '" + text + "' in:\n" + output(), output().contains(text));
		}

		void send(String command)
		{
			// autoflush true makes the line reach the child at once. The stream is left open,
			// because closing a PrintStream closes the underlying stream and would end the child's
			// input.
			PrintStream in = new PrintStream(process.getOutputStream(), true);
			in.println(command);
		}

		void exit() throws InterruptedException
		{
			send("exit");
			// The child must end within 30 s with exit code 0; its output is shown on failure.
			assertTrue(output(), process.waitFor(30, TimeUnit.SECONDS));
			assertEquals(output(), 0, process.exitValue());
		}
	}

	private static String java()
	{
		// The java launcher of the JVM running the tests.
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}

	private static Manifest bundle(String name, String host)
	{
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.putValue("Bundle-ManifestVersion", "2");
		attributes.putValue("Bundle-SymbolicName", name);
		attributes.putValue("Bundle-Version", "1.0.0");
		if (host != null)
		{
			attributes.putValue("Fragment-Host", host);
		}
		return manifest;
	}

	/** A deployment package named "asaf" that holds the bundle test.bundle. */
	private static Manifest deploymentPackage(String version)
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("DeploymentPackage-SymbolicName", "asaf");
		manifest.getMainAttributes().putValue("DeploymentPackage-Version", version);
		// A per-entry section names the bundle held by the jar entry at that path.
		Attributes entry = new Attributes();
		entry.putValue("Bundle-SymbolicName", "test.bundle");
		entry.putValue("Bundle-Version", "1.0.0");
		manifest.getEntries().put("bundles/test.bundle.jar", entry);
		return manifest;
	}

	/** Writes a jar with the manifest, holding the bundle test.bundle under entry when it is given. */
	private static void write(File file, Manifest manifest, String entry) throws IOException
	{
		file.getParentFile().mkdirs();
		// JarOutputStream writes the manifest first, as META-INF/MANIFEST.MF.
		try (OutputStream out = new FileOutputStream(file); JarOutputStream jar = new JarOutputStream(out, manifest))
		{
			if (entry != null)
			{
				ByteArrayOutputStream bundle = new ByteArrayOutputStream();
				// The inner bundle is an empty jar carrying only test.bundle's manifest. It is
				// built in memory and stored as one entry.
				new JarOutputStream(bundle, bundle("test.bundle", null)).close();
				jar.putNextEntry(new JarEntry(entry));
				jar.write(bundle.toByteArray());
			}
		}
	}
}

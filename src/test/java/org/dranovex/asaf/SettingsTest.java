/*
 * Checks the settings and Help menus of the shared program started by Program.start, reading
 * results from ASAF settings, UIManager and the dialogs shown. Dialog-driven checks open the
 * dialog with perform, set its fields on the event thread and click through with answer. Settings
 * that tests change are put back afterwards (language to en, proxy host emptied) so other tests in
 * the JVM are not affected.
 */
package org.dranovex.asaf;

import static org.dranovex.asaf.Program.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The settings and Help menus.
 */
public class SettingsTest
{
	@BeforeClass
	public static void startProgram() throws Exception
	{
		start();
	}

	@Test
	public void aLookAndFeelIsAppliedAtOnceAndKept() throws Exception
	{
		AppMenu menu = frame.getComponentManager().getMenu("lookAndFeel");
		run(() -> item(menu, "Nimbus").doClick());
		// Clicking Nimbus switches the look and feel at once and stores its class name under
		// Theme. The menu bar's UI class, Synth-based under Nimbus, shows the component tree was
		// updated.
		assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
		assertEquals(UIManager.getLookAndFeel().getClass().getName(), ASAF.getSetting("Theme", null));
		assertTrue(frame.getMenuBar().getUI().getClass().getName().contains("Synth"));
		run(() -> item(menu, "Metal").doClick());
		// After Metal is clicked, only Metal stays selected.
		assertTrue(item(menu, "Metal").isSelected() && !item(menu, "Nimbus").isSelected());
	}

	@Test
	public void theChosenLanguageShowsFromTheNextStart() throws Exception
	{
		run(() -> item(frame.getComponentManager().getMenu("language"), "Deutsch").doClick());
		assertEquals("de", ASAF.getSetting("Language", null));
		// A fresh class loader over target/classes, with the test loader's parent, loads
		// ResourceMap anew, as a new start would. There the stored Language gives Datei for
		// file.Menu.text.
		try (URLClassLoader next = new URLClassLoader(
				new URL[] { new File("target/classes").toURI().toURL() }, ASAF.class.getClassLoader().getParent()))
		{
			Object menu = next.loadClass(ResourceMap.class.getName()).getMethod("getString", String.class, Object[].class)
					.invoke(null, "file.Menu.text", new Object[0]);
			assertEquals("Datei", menu);
		}
		Properties base = new Properties(), german = new Properties();
		base.load(ResourceMap.class.getResourceAsStream("resources/ASAF.properties"));
		german.load(ResourceMap.class.getResourceAsStream("resources/ASAF_de.properties"));
		// Both resource files must hold exactly the same keys.
		assertEquals(base.keySet(), german.keySet());
		// Sets the language back to en for later tests.
		ASAF.setSetting("Language", "en");
	}

	/** Enters the values into the proxy dialog; returns what it showed. */
	static List<String> proxyDialog(String... values) throws Exception
	{
		perform("proxy");
		// The text fields are collected depth-first. Values fill them from the first field on, and
		// fields beyond the values keep their text.
		List<JTextField> fields = new ArrayList<JTextField>();
		collect(dialog(), fields);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < values.length; i++)
		{
			JTextField field = fields.get(i);
			String value = values[i];
			// The text before the change is recorded, so a second call returns what the first one
			// stored.
			shown.add(field.getText());
			run(() -> field.setText(value));
		}
		answer("OK");
		return shown;
	}

	static void collect(Container container, List<JTextField> fields)
	{
		for (Component component : container.getComponents())
		{
			if (component instanceof JTextField)
			{
				fields.add((JTextField) component);
			}
			else if (component instanceof Container)
			{
				collect((Container) component, fields);
			}
		}
	}

	@Test
	public void theProxyIsKeptAndDownloadsGoThroughItWithItsUser() throws Exception
	{
		List<String> requests = new ArrayList<String>();
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", exchange -> {
			// Records the requested URI, which is absolute when sent through a proxy, together
			// with the Proxy-Authorization header. Every request is answered with the four bytes
			// data.
			requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("data".getBytes());
			exchange.close();
		});
		proxy.start();
		try
		{
			String port = "" + proxy.getAddress().getPort();
			// The values go in as host, port, user and password, in field order.
			proxyDialog("localhost", port, "user", "secret");
			assertEquals("secret", ASAF.getSetting("ProxyPassword", null));
			// The second dialog shows the kept host and port. "no port" as the port brings up a
			// message, answered by the extra OK, and the stored port stays unchanged.
			assertEquals(Arrays.asList("localhost", port), proxyDialog("localhost", "no port"));
			answer("OK");
			assertEquals(port, ASAF.getSetting("ProxyPort", null));

			File target = new File(home, "download.update");
			// A host under the reserved .invalid domain can't resolve, so the data can only come
			// through the proxy. The first request must carry the full URL and the expected Basic
			// Proxy-Authorization value.
			assertTrue(Utils.download("http://updates.invalid/1.0.1.update", target.getPath()));
			assertEquals("data", new String(Files.readAllBytes(target.toPath())));
			assertEquals("http://updates.invalid/1.0.1.update Basic dXNlcjpzZWNyZXQ=", requests.get(0));
		}
		finally
		{
			proxy.stop(0);
			// The proxy host is cleared even when an assertion fails, since the server is stopped
			// here.
			ASAF.setSetting("ProxyHost", "");
		}
	}

	@Test
	public void theWebServicePortRefusesWhatIsNoPortNumber() throws Exception
	{
		String port = ASAF.getSetting("WebServicePort", null);
		perform("webServicePort");
		JTextField field = find(dialog(), JTextField.class);
		// "http" is not a number. An error naming it appears, and after OK the old port stays;
		// 9123 is then accepted and stored.
		run(() -> field.setText("http"));
		answer("OK");
		assertEquals(ResourceMap.getString("invalidPort.text", "http"), find(dialog(), JOptionPane.class).getMessage());
		answer("OK");
		assertEquals(port, ASAF.getSetting("WebServicePort", null));
		perform("webServicePort");
		JTextField again = find(dialog(), JTextField.class);
		run(() -> again.setText("9123"));
		answer("OK");
		assertEquals("9123", ASAF.getSetting("WebServicePort", null));
	}

	@Test
	public void aboutShowsTheTitleVersionAndLogo() throws Exception
	{
		ASAF.setVersion("1.2.3");
		perform("about");
		JOptionPane pane = find(dialog(), JOptionPane.class);
		// The message is the title, a newline, then Version with the version just set.
		assertEquals("ASAF\nVersion 1.2.3", pane.getMessage());
		assertNotNull(pane.getIcon());
		answer("OK");
	}
}

/*
 * On start, builds the main window on the Swing event thread and registers it and the context with
 * ASAF. It then installs the default dock layout and routes window closing to the "exit" action,
 * and finally claims the peer port on the calling thread. The peer port is a UDP socket that a
 * daemon thread answers with a random id, which is also written to the peer file. stop closes that
 * socket, which ends the thread's loop, and then closes the window.
 */
package org.dranovex.asaf;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.dranovex.asaf.editor.view.FileSystemView;
import org.dranovex.asaf.editor.view.NavigatorView;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.frame.view.ConsoleView;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import bibliothek.gui.dock.common.perspective.CGridPerspective;
import bibliothek.gui.dock.common.perspective.CPerspective;
import bibliothek.gui.dock.common.perspective.CWorkingPerspective;
import bibliothek.gui.dock.common.perspective.SingleCDockablePerspective;

/**
 * Creates the main window and claims the peer port that tells a second start that the program
 * runs.
 */
public class Activator implements BundleActivator
{
	private FrameView frameView;

	private DatagramSocket peerSocket;

	public void start(final BundleContext context) throws Exception
	{
		// start returns only after frameView exists and ASAF.init has run.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				frameView = new FrameView();
				ASAF.init(frameView, context);
				frameView.getDockController().addMultipleDockableFactory(FileTab.FACTORY_ID, FileTab.FACTORY);

				// A saved layout keeps the user's version of "Default".
				CPerspective perspective = createDefaultPerspective();
				if (frameView.getDockController().getPerspectives().getPerspective("Default") == null)
				{
					frameView.getDockController().getPerspectives().setPerspective("Default", perspective);
				}
				frameView.addBuiltinPerspective("Default", perspective);

				frameView.addWindowListener(new WindowAdapter()
				{
					@Override
					public void windowClosing(WindowEvent e)
					{
						// Closing the window runs the same "exit" action as the menu, with "exit"
						// as the command.
						ASAF.getAction("exit").actionPerformed(
								new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "exit"));
					}
				});
			}
		});
		claimPeerPort();
	}

	private CPerspective createDefaultPerspective()
	{
		CPerspective perspective = frameView.getDockController().getPerspectives().createEmptyPerspective();
		CGridPerspective center = perspective.getContentArea().getCenter();
		// Grid units are relative. The navigator sits top left at 25×30, the file system view
		// below it at 25×40, and the working station to their right at 75×70. The console spans
		// the full width at the bottom at 100×30.
		center.gridAdd(0, 0, 25, 30, new SingleCDockablePerspective(NavigatorView.ID));
		center.gridAdd(0, 30, 25, 40, new SingleCDockablePerspective(FileSystemView.ID));
		center.gridAdd(25, 0, 75, 70, (CWorkingPerspective) perspective.getStation("work"));
		center.gridAdd(0, 70, 100, 30, new SingleCDockablePerspective(ConsoleView.ID));
		return perspective;
	}

	/**
	 * Answers each datagram on the web service port with this instance's id, which a second start
	 * reads from the peer file and asks for.
	 */
	private void claimPeerPort()
	{
		// A non-numeric "WebServicePort" setting throws NumberFormatException out of start.
		int port = Integer.parseInt(ASAF.getSetting("WebServicePort", ASAF.WEB_SERVICE_PORT));
		final String id = UUID.randomUUID().toString();
		try
		{
			// If another process holds the port, the error is printed and neither the peer file
			// nor the answering thread is created.
			peerSocket = new DatagramSocket(port);
			try (Writer writer = new FileWriter(new File(ASAF.PEER_ID)))
			{
				writer.write(id + "\n" + port + "\n");
			}
		}
		catch (IOException e)
		{
			System.err.println("Peer port " + port + ": " + e);
			return;
		}
		Thread answer = new Thread("Peer Port")
		{
			public void run()
			{
				// The reply is the id in the platform charset. Request contents are ignored, and
				// anything past 64 bytes is cut off.
				byte[] reply = id.getBytes();
				// The loop ends when stop closes the socket: receive throws, the catch swallows
				// the exception, and isClosed is checked again.
				while (!peerSocket.isClosed())
				{
					try
					{
						DatagramPacket packet = new DatagramPacket(new byte[64], 64);
						peerSocket.receive(packet);
						peerSocket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
					}
					catch (IOException e)
					{
					}
				}
			}
		};
		// As a daemon, the thread never keeps the JVM alive on its own.
		answer.setDaemon(true);
		answer.start();
	}

	public void stop(BundleContext context) throws Exception
	{
		if (peerSocket != null)
		{
			peerSocket.close();
		}
		if (frameView != null)
		{
			frameView.close();
		}
	}
}

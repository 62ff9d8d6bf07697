/*
 * A splash window with the program title, icon and a 0 to 100 progress bar. Every call hands its
 * work to the event thread with invokeLater. Calls made after showSplash() therefore run after the
 * window exists, in call order. Progress at 100 or more closes the window and clears both fields,
 * so later calls do nothing.
 */
package org.dranovex.asaf.splash;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.ResourceMap;

/**
 * The window that shows the start's progress; it closes at 100.
 */
public class SplashScreen
{
	private static final int STEP = 10;

	/**
	 * Both fields are null before showSplash() has run and after the window closes; they are only
	 * touched on the event thread.
	 */
	private static JWindow window;

	private static JProgressBar progressBar;

	public static void showSplash()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressBar = new JProgressBar(0, 100);
				JPanel panel = new JPanel(new BorderLayout(10, 10));
				panel.setBorder(BorderFactory.createEtchedBorder());
				panel.add(new JLabel(ASAF.getTitle(), ResourceMap.getImageIcon("App.icon"), SwingConstants.CENTER));
				panel.add(progressBar, BorderLayout.SOUTH);
				window = new JWindow();
				window.setContentPane(panel);
				window.setSize(360, 200);
				window.setLocationRelativeTo(null);
				window.setVisible(true);
			}
		});
	}

	public static void increaseProgress()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (progressBar != null)
				{
					// Capped at 90, so only setProgress can reach 100 and close the window; for
					// example, 85 plus 10 becomes 90.
					progressBar.setValue(Math.min(90, progressBar.getValue() + STEP));
				}
			}
		});
	}

	public static void setProgress(final int progress)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// A call before the window is built or after it closed is ignored.
				if (progressBar == null)
				{
					return;
				}
				progressBar.setValue(progress);
				if (progress >= 100)
				{
					window.dispose();
					window = null;
					progressBar = null;
				}
			}
		});
	}
}

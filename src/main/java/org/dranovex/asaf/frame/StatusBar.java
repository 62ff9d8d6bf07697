/*
 * A status bar that mirrors a TaskMonitor through property change events. "message" sets the left
 * label, and "progress" sets the bar. "state" shows the bar while the task is STARTED and hides it
 * otherwise. When the task leaves that state, the message is cleared. A separate label on the
 * right can blink red through a Swing Timer until stopBlinkMessage() is called.
 */
package org.dranovex.asaf.frame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker.StateValue;
import javax.swing.Timer;

import org.dranovex.asaf.task.TaskMonitor;

/**
 * Shows the message and progress of the running task, and a message label that blinks until it
 * is clicked.
 */
public class StatusBar extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * A single space keeps the label at text height when no message is shown.
	 */
	private final JLabel messageLabel = new JLabel(" ");

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	private final JLabel p2pMessageLabel = new JLabel();

	private final Timer blinkTimer = new Timer(500, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// Each 500 ms tick flips between red and null; a null foreground lets the label use
			// its inherited color again.
			p2pMessageLabel.setForeground(Color.RED.equals(p2pMessageLabel.getForeground()) ? null : Color.RED);
		}
	});

	public StatusBar(TaskMonitor taskMonitor)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		progressBar.setVisible(false);
		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
		right.add(p2pMessageLabel);
		right.add(progressBar);
		add(messageLabel, BorderLayout.CENTER);
		add(right, BorderLayout.EAST);

		taskMonitor.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if ("message".equals(evt.getPropertyName()))
				{
					messageLabel.setText((String) evt.getNewValue());
				}
				else if ("progress".equals(evt.getPropertyName()))
				{
					// A real progress value ends the indeterminate mode that STARTED turned on.
					progressBar.setIndeterminate(false);
					progressBar.setValue((Integer) evt.getNewValue());
				}
				else if ("state".equals(evt.getPropertyName()))
				{
					// Any state other than STARTED, such as DONE, hides the bar and clears the
					// message.
					boolean started = evt.getNewValue() == StateValue.STARTED;
					progressBar.setIndeterminate(started);
					progressBar.setVisible(started);
					if (!started)
					{
						messageLabel.setText(" ");
					}
				}
			}
		});
	}

	public JLabel getP2PMessageLabel()
	{
		return p2pMessageLabel;
	}

	public void blinkMessage(String message)
	{
		p2pMessageLabel.setText(message);
		blinkTimer.start();
	}

	public void stopBlinkMessage()
	{
		blinkTimer.stop();
		// Resets to null because the timer may stop on the red phase.
		p2pMessageLabel.setForeground(null);
	}
}

/*
 * Routes System.out and System.err through tee streams. Each tee forwards its text to the original
 * stream and appends it to one static document. Every ConsoleView shows that document in a
 * read-only text area. Capturing starts once, guarded by a static flag, either from the first view
 * or from an earlier explicit captureOutput() call.
 */
package org.dranovex.asaf.frame.view;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.dranovex.asaf.AppView;

/**
 * Shows what the program prints on System.out and System.err, from the moment that
 * captureOutput() is first called.
 */
public class ConsoleView extends AppView
{
	public static final String ID = "console";

	/**
	 * The document is static, so text captured before any view exists still shows, and every view
	 * shares it.
	 */
	private static final PlainDocument output = new PlainDocument();

	/**
	 * Synchronized access keeps the streams from being wrapped twice, which would show each line
	 * twice.
	 */
	private static boolean capturing;

	public ConsoleView()
	{
		super(ID);
		captureOutput();
		JTextArea textArea = new JTextArea(output);
		textArea.setEditable(false);
		add(new JScrollPane(textArea));
	}

	public static synchronized void captureOutput()
	{
		if (!capturing)
		{
			capturing = true;
			System.setOut(tee(System.out));
			System.setErr(tee(System.err));
		}
	}

	/**
	 * @return a stream that writes to the original one and to the console
	 */
	private static PrintStream tee(final PrintStream original)
	{
		// With autoflush on, println and newlines call the flush below. Text printed without a
		// newline waits in the buffer until the next flush.
		return new PrintStream(new ByteArrayOutputStream()
		{
			@Override
			public synchronized void flush()
			{
				// The buffer is copied and emptied under the stream's lock, so each chunk is
				// forwarded exactly once.
				final String text = toString();
				reset();
				original.print(text);
				original.flush();
				// The document is changed only on the event thread; text arriving from any thread
				// is queued there in flush order.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							output.insertString(output.getLength(), text, null);
						}
						catch (BadLocationException e)
						{
						}
					}
				});
			}
		}, true);
	}
}

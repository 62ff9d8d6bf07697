/*
 * A dockable tab that loads a file into a TextEditorPane and keeps its own modified flag in step
 * with the pane's dirty flag, shown as a leading "*" in the title. A pane listener follows "save
 * as": a new full path rebinds the tab to that file. Gaining focus makes the tab ASAF's selected
 * one and sets the frame title. closeTab offers to save before hiding the tab, and Factory with
 * Layout stores the absolute path so a saved layout reopens tabs through Utils.createFileTab.
 */
package org.dranovex.asaf;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.dranovex.asaf.frame.SaveFileAction;
import org.fife.ui.rsyntaxtextarea.FileLocation;
import org.fife.ui.rsyntaxtextarea.TextEditorPane;
import org.fife.ui.rtextarea.RTextScrollPane;

import bibliothek.gui.DockStation;
import bibliothek.gui.dock.common.DefaultMultipleCDockable;
import bibliothek.gui.dock.common.MultipleCDockableFactory;
import bibliothek.gui.dock.common.MultipleCDockableLayout;
import bibliothek.gui.dock.common.event.CFocusListener;
import bibliothek.gui.dock.common.intern.CDockable;
import bibliothek.gui.dock.common.intern.CommonDockable;
import bibliothek.util.xml.XElement;

/**
 * A file in the working area, edited in a TextEditorPane.
 */
public class FileTab extends DefaultMultipleCDockable implements Editable
{
	public static final String FACTORY_ID = "fileTab";

	/** Brings the tabs of a saved layout back. */
	public static final Factory FACTORY = new Factory();

	private File file;

	private final TextEditorPane textEditorPane;

	private final boolean savable;

	/**
	 * True for tabs from the two-argument constructor. closeTab then saves through the saveAs
	 * action, and the flag turns false once the pane reports a new full path.
	 */
	private boolean newFile;

	private boolean modified;

	/**
	 * A tab for an existing file, whose text is read from source, or from the file when source is
	 * null.
	 */
	public FileTab(File file, File source, boolean savable)
	{
		// The pane starts empty, and a read error is printed, leaving the tab open but empty. The
		// tab keeps file as its name and path even when source supplies the text.
		this(file, savable, false);
		try
		{
			textEditorPane.load(FileLocation.create(source == null ? file : source));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		textEditorPane.setCaretPosition(0);
	}

	/**
	 * A tab for a new file, which is not on disk yet.
	 */
	public FileTab(File file, boolean savable)
	{
		this(file, savable, true);
	}

	private FileTab(File file, boolean savable, boolean newFile)
	{
		super(FACTORY);
		this.file = file;
		this.savable = savable;
		this.newFile = newFile;
		textEditorPane = new TextEditorPane();
		textEditorPane.setCodeFoldingEnabled(true);
		add(new RTextScrollPane(textEditorPane));
		setFocusComponent(textEditorPane);
		setCloseable(true);
		setTitleText(file.getName());
		setTitleToolTip(file.getPath());

		textEditorPane.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Dirty events come on edits and also on saves that clear the flag, so the tab's
				// flag and title follow both.
				if (TextEditorPane.DIRTY_PROPERTY.equals(evt.getPropertyName()))
				{
					setModified(textEditorPane.isDirty());
				}
				else if (TextEditorPane.FULL_PATH_PROPERTY.equals(evt.getPropertyName()))
				{
					// saved as another file: the tab stands for that file now
					FileTab.this.file = new File(textEditorPane.getFileFullPath());
					FileTab.this.newFile = false;
					setTitleToolTip(FileTab.this.file.getPath());
					updateTitle();
				}
			}
		});

		addFocusListener(new CFocusListener()
		{
			public void focusGained(CDockable dockable)
			{
				ASAF.setSelectedFileTab(FileTab.this);
				ASAF.getFrameView().setFrameTitle(getFilePath(), FileTab.this.file);
			}

			public void focusLost(CDockable dockable)
			{
			}
		});
	}

	public File getFile()
	{
		return file;
	}

	public String getFilePath()
	{
		return file.getPath();
	}

	public TextEditorPane getTextEditorPane()
	{
		return textEditorPane;
	}

	public boolean isNewFile()
	{
		return newFile;
	}

	public boolean isSavable()
	{
		return savable;
	}

	public boolean isModified()
	{
		return modified;
	}

	/**
	 * @return true when the flag changed
	 */
	public boolean setModified(boolean modified)
	{
		// The early return stops the echo: setDirty below may fire the dirty event again, which
		// finds the flag already matching.
		if (this.modified == modified)
		{
			return false;
		}
		this.modified = modified;
		textEditorPane.setDirty(modified);
		updateTitle();
		return true;
	}

	private void updateTitle()
	{
		// For example, a modified notes.txt shows as "*notes.txt".
		setTitleText((modified ? "*" : "") + file.getName());
	}

	public boolean canUndo()
	{
		return textEditorPane.canUndo();
	}

	public void undo()
	{
		textEditorPane.undoLastAction();
	}

	public boolean canRedo()
	{
		return textEditorPane.canRedo();
	}

	public void redo()
	{
		textEditorPane.redoLastAction();
	}

	public void reload()
	{
		try
		{
			textEditorPane.reload();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closes the tab, asking first whether to save a modified one.
	 *
	 * @return false when the user cancelled
	 */
	public boolean closeTab()
	{
		// Unmodified tabs close without a dialog. Yes saves the file: a new file goes through the
		// saveAs action, and a null result there keeps the tab open, while an existing file is
		// saved in place. No discards the changes. Cancel or dismissing the dialog returns false.
		if (modified)
		{
			int answer = JOptionPane.showConfirmDialog(ASAF.getMainFrame(),
					ResourceMap.getString("saveChanges.text", file.getName()),
					ResourceMap.getString("saveChanges.Dialog.title"), JOptionPane.YES_NO_CANCEL_OPTION);
			if (answer == JOptionPane.YES_OPTION)
			{
				try
				{
					if (newFile)
					{
						if (((SaveFileAction) ASAF.getAction("saveAs")).saveToFile(this) == null)
						{
							return false;
						}
					}
					else
					{
						textEditorPane.save();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// A failed save shows the message and keeps the tab with its text.
					JOptionPane.showMessageDialog(ASAF.getMainFrame(), e.getMessage(), ResourceMap.getString("error.Dialog.title"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else if (answer != JOptionPane.NO_OPTION)
			{
				return false;
			}
		}
		setVisible(false);
		// ASAF's selection is cleared only when it pointed here, so closing a background tab keeps
		// the current one.
		if (ASAF.getFrameView().getSelectedFileTab() == this)
		{
			ASAF.setSelectedFileTab(null);
		}
		return true;
	}

	/**
	 * @return the next or the previous tab of the main station, wrapping around
	 */
	public FileTab getFileTab(boolean next)
	{
		DockStation station = ASAF.getFrameView().getMainDockStation();
		int count = station.getDockableCount();
		for (int i = 0; i < count; i++)
		{
			if (station.getDockable(i) == intern())
			{
				// With count 4 and this tab at index 0, next gives (0+1)%4 = 1 and previous gives
				// (0+3)%4 = 3. Adding count-1 keeps the sum non-negative before the %. A lone tab
				// returns itself.
				int other = (i + (next ? 1 : count - 1)) % count;
				return (FileTab) ((CommonDockable) station.getDockable(other)).getDockable();
			}
		}
		return null;
	}

	/**
	 * Cut needs the same conditions as delete: an editable pane and a non-empty selection.
	 */
	public boolean isCuttable()
	{
		return isDeletable();
	}

	public void cut(ActionEvent event)
	{
		textEditorPane.cut();
	}

	public boolean isCopyable()
	{
		// The selection counts as non-empty when start and end differ, and copying also works in a
		// read-only pane.
		return textEditorPane.getSelectionStart() != textEditorPane.getSelectionEnd();
	}

	public void copy(ActionEvent event)
	{
		textEditorPane.copy();
	}

	public boolean isPastable()
	{
		// Paste needs an editable pane and text on the system clipboard.
		return textEditorPane.isEditable()
				&& Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
	}

	public void paste(ActionEvent event)
	{
		textEditorPane.paste();
	}

	public boolean isDeletable()
	{
		return textEditorPane.isEditable() && isCopyable();
	}

	public void delete(ActionEvent event)
	{
		textEditorPane.replaceSelection("");
	}

	/**
	 * The path of a tab's file, as a saved layout keeps it.
	 */
	public static class Layout implements MultipleCDockableLayout
	{
		private String path;

		public void writeStream(DataOutputStream out) throws IOException
		{
			out.writeUTF(path);
		}

		public void readStream(DataInputStream in) throws IOException
		{
			path = in.readUTF();
		}

		public void writeXML(XElement element)
		{
			element.setString(path);
		}

		public void readXML(XElement element)
		{
			path = element.getString();
		}
	}

	public static class Factory implements MultipleCDockableFactory<FileTab, Layout>
	{
		public Layout write(FileTab tab)
		{
			Layout layout = new Layout();
			layout.path = tab.getFile().getAbsolutePath();
			return layout;
		}

		public FileTab read(Layout layout)
		{
			File file = new File(layout.path);
			// A file that no longer exists, or an editor that fails to construct, gives null
			// instead of a tab.
			return file.isFile() ? Utils.createFileTab(file) : null;
		}

		public boolean match(FileTab tab, Layout layout)
		{
			// Absolute paths are compared on both sides, so a tab opened through a relative path
			// still matches its stored layout.
			return tab.getFile().getAbsolutePath().equals(layout.path);
		}

		public Layout create()
		{
			return new Layout();
		}
	}
}

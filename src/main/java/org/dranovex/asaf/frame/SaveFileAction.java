/*
 * Saves the selected tab under a file name the user picks, through the text editor's saveAs. The
 * written file is then passed to Utils.openFile. If no tab is selected, nothing happens. An
 * IOException is printed and shown in an error dialog, and no background Task is ever returned.
 */
package org.dranovex.asaf.frame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.Utils;
import org.dranovex.asaf.task.Task;
import org.fife.ui.rsyntaxtextarea.FileLocation;

/**
 * Writes the selected tab to a file that the user picks; the tab then stands for that file.
 */
public class SaveFileAction extends AppAction
{
	private static final long serialVersionUID = 1L;

	@Override
	public Task<?, ?> processAction(ActionEvent event)
	{
		FileTab fileTab = ASAF.getFrameView().getSelectedFileTab();
		if (fileTab != null)
		{
			try
			{
				File file = saveToFile(fileTab);
				if (file != null)
				{
					Utils.openFile(file);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(ASAF.getMainFrame(), e.getMessage(), ResourceMap.getString("error.Dialog.title"), JOptionPane.ERROR_MESSAGE);
			}
		}
		return null;
	}

	/**
	 * @return the file written, or null when the user cancelled
	 */
	public File saveToFile(FileTab fileTab) throws IOException
	{
		JFileChooser chooser = new JFileChooser(ASAF.getLastOpenDir());
		// Proposes the tab's current file name inside the chooser's starting directory, which is
		// the last opened directory.
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileTab.getFile().getName()));
		// Cancel, closing the dialog and a dialog error all return something other than
		// APPROVE_OPTION, so nothing is written.
		if (chooser.showSaveDialog(ASAF.getMainFrame()) != JFileChooser.APPROVE_OPTION)
		{
			return null;
		}
		File file = chooser.getSelectedFile();
		// Writing to the new FileLocation also makes the editor treat that file as its own from
		// now on.
		fileTab.getTextEditorPane().saveAs(FileLocation.create(file));
		return file;
	}
}

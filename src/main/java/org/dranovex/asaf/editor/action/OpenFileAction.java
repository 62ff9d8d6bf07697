/*
 * Lets the user choose files and opens each one through Utils.openFile. On macOS a native
 * FileDialog allows a single file; elsewhere a JFileChooser allows several. Both start in the
 * directory remembered by ASAF and update it after a choice. The last opened file is recorded
 * afterwards.
 */
package org.dranovex.asaf.editor.action;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.SystemInfo;
import org.dranovex.asaf.Utils;
import org.dranovex.asaf.task.Task;

public class OpenFileAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  public OpenFileAction() {
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "open");
    bindings.put("action.group", "file");
    bindings.put("action.menu.priority", 200);
    bindings.put("action.menu.path", "file#100");
    bindings.put("action.toolbar.priority", 150);

    activate(null, bindings);
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {
    File selectedFile = null;
    // only use FileDialog for MacOS
    if (SystemInfo.isMacOS()) {
      FileDialog fileDialog = new FileDialog((Frame) null, ResourceMap.getString("open.Dialog.title"));
      fileDialog.setDirectory(ASAF.getLastOpenDir());
      fileDialog.setVisible(true);
      String dirName = fileDialog.getDirectory();
      String fileName = fileDialog.getFile();
      // FileDialog reports directory and file name separately, and either is null when the dialog
      // was cancelled; the two are joined with the platform separator.
      selectedFile = dirName != null && fileName != null ? new File(dirName + System.getProperty("file.separator") + fileName) : null;
      if (selectedFile != null) {
        // The directory is remembered only when a file was actually chosen.
        ASAF.setLastOpenDir(dirName);
        openFiles(new File[]{selectedFile});
      }
    } else {
      final JFileChooser chooser = new JFileChooser(ASAF.getLastOpenDir());
      chooser.setMultiSelectionEnabled(true);
      int returnValue = chooser.showOpenDialog(null);
      if (returnValue == JFileChooser.APPROVE_OPTION) {
        // With multi-selection, getSelectedFile gives one of the chosen files; its parent becomes
        // the last open directory, while every selected file is opened.
        selectedFile = chooser.getSelectedFile();
        ASAF.setLastOpenDir(selectedFile.getParent());
        openFiles(chooser.getSelectedFiles());
      }
    }

    // selectedFile stays null on cancel in both branches, so the last open file is kept.
    if (selectedFile != null) {
      ASAF.setLastOpenFile(selectedFile.getAbsolutePath());
    }

    return null;
  }

  /**
   * Entries for which isFile is false, such as directories or paths that do not exist, are skipped
   * silently.
   */
  public void openFiles(File[] files) {
    for (File file : files) {
      if (file.isFile()) {
        Utils.openFile(file);
      }
    }
  }

}

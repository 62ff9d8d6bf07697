/*
 * Creates an untitled file tab. It picks a name that is free both on disk and among open tabs,
 * then chooses an editor class for that file through Utils.getFileEditor. The tab is built with
 * the file and the flag true, then shown and used to set the frame title.
 */
package org.dranovex.asaf.editor.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.Utils;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

public class NewFileAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  private FrameView frameView;

  public NewFileAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "file");
    bindings.put("action.group", "newFile");
    bindings.put("action.menu.priority", 900);
    bindings.put("action.menu.path", "file#100::new#100");

    activate(null, bindings);
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {
    String filenameTemplate = "New File";
    // Suffix counter; it is pre-incremented, so the first alternative name gets 1.
    int index = 0;
    // A relative path, so exists() checks the current working directory.
    File file = new File(filenameTemplate);
    // pick the first name that is neither on disk nor already open
    while (file.exists() || frameView.getFileTab(file) != null) {
      // Example: if "New File" and "New File 1" are taken, the loop tries "New File 1", then "New
      // File 2", and stops there.
      file = new File(filenameTemplate + " " + (++index));
    }
    FileTab fileTab = null;
    Class<? extends FileTab> fileTabClass = Utils.getFileEditor(file);
    if (fileTabClass != null) {
      try {
        // The editor class must declare a public (File, boolean) constructor; any reflective
        // failure is only printed, and fileTab stays null.
        fileTab = fileTabClass
                .getConstructor(File.class, boolean.class).newInstance(file,
                        true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // With no registered editor class, a plain FileTab is used.
      fileTab = new FileTab(file, true);
    }

    this.frameView.showFileTab(fileTab);
    this.frameView.setFrameTitle(fileTab.getFilePath(), file);

    return null;
  }

}

/*
 * Save command. It extends SaveAsAction to reuse the saveToFile helper for tabs that have never
 * been saved. It is enabled when the selected tab is modified. A new file goes through saveToFile
 * and is then reopened with Utils.openFile. An existing file writes its editor pane in place.
 * IOException from either path is reported in an error dialog.
 */
package org.dranovex.asaf.editor.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.Utils;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

public class SaveAction extends SaveAsAction {

  private static final long serialVersionUID = 3286844311379446571L;

  /**
   * A separate field from SaveAsAction's private one; this class overrides isEnabled and
   * processAction to use its own.
   */
  private FrameView frameView;

  /**
   * Calls the no-argument SaveAsAction constructor implicitly, so only the save bindings below are
   * activated, not the saveAs ones.
   */
  public SaveAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "save");
    bindings.put("action.group", "file");
    bindings.put("action.menu.priority", 400);
    bindings.put("action.menu.path", "file#100");
    bindings.put("action.menu.separator", "#390");
    bindings.put("action.toolbar.priority", 200);

    activate(null, bindings);

  }

  @Override
  public boolean isEnabled() {
    FileTab selectedTab = this.frameView.getSelectedFileTab();
    if (selectedTab != null) {
      return selectedTab.isModified();
    }
    return false;
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {
    FileTab fileTab = this.frameView.getSelectedFileTab();
    if (fileTab != null) {
      try {
        // A tab never written to disk has no target file yet, so it goes through saveToFile.
        if (fileTab.isNewFile()) {
          File file = saveToFile(fileTab);
          // A null result skips reopening, for example when no file was produced.
          if (file != null) {
            Utils.openFile(file);
          }
        } else {
          // The pane is written only when the tab is modified. A successful save clears the pane's
          // dirty flag, and the tab's modified flag follows it.
          if (fileTab.isModified()) {
            fileTab.getTextEditorPane().save();
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(null, e.getMessage(), ResourceMap.getString("error.Dialog.title"), JOptionPane.ERROR_MESSAGE);
      }
    }

    return null;
  }

}

/*
 * Save-all command. It is enabled while the frame reports any modified tabs. When run, it iterates
 * the frame's modified tabs and writes each tab's editor pane. Each IOException is reported in its
 * own error dialog, and the loop then moves on to the next tab.
 */
package org.dranovex.asaf.editor.action;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.ResourceMap;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

public class SaveAllAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  private FrameView frameView;

  public SaveAllAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "saveAll");
    bindings.put("action.group", "file");
    bindings.put("action.menu.priority", 490);
    bindings.put("action.menu.path", "file#100");
    bindings.put("action.toolbar.priority", 290);

    activate(null, bindings);

  }

  @Override
  public boolean isEnabled() {
    // Enablement depends only on the frame; no selected tab is needed.
    return this.frameView.hasModifiedTabs();
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {
    // New files without a path are not routed to a save-as flow here; each modified tab's pane
    // save is called directly.
    for (FileTab fileTab : this.frameView.getModifiedTabs()) {
      try {
        // As in SaveAction, the flag is cleared by the pane only after it was written.
        if (fileTab.isModified()) {
          fileTab.getTextEditorPane().save();
        }
      } catch (IOException e) {
        e.printStackTrace();
        // One failing tab does not stop the remaining tabs from being saved.
        JOptionPane.showMessageDialog(null, e.getMessage(), ResourceMap.getString("error.Dialog.title"), JOptionPane.ERROR_MESSAGE);
      }
    }

    return null;
  }

}

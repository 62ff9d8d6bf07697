/*
 * Undo command for the edit menu and toolbar. Like redo, it reads the frame's selected file tab.
 * It is enabled only when a tab is selected and reports canUndo, and running it calls undo on that
 * tab.
 */
package org.dranovex.asaf.editor.action;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

public class UndoAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  private FrameView frameView;

  public UndoAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "undo");
    bindings.put("action.group", "edit");
    bindings.put("action.menu.priority", 50);
    bindings.put("action.menu.path", "edit#200");
    bindings.put("action.toolbar.priority", 600);

    activate(null, bindings);

  }

  @Override
  public boolean isEnabled() {
    FileTab selectedTab = this.frameView.getSelectedFileTab();
    if (selectedTab == null) {
      return false;
    }
    // Enablement tracks the tab's own undo state, so it changes with edits to the tab.
    return selectedTab.canUndo();
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {

    // No null check here; firing without a selected tab is ruled out only by isEnabled.
    this.frameView.getSelectedFileTab().undo();

    return null;
  }

}

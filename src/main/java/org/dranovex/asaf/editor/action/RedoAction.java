/*
 * Redo command for the edit menu and toolbar. It is enabled only when a file tab is selected and
 * that tab reports it can redo. Running it calls redo on the selected tab.
 */
package org.dranovex.asaf.editor.action;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

public class RedoAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  private FrameView frameView;

  public RedoAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "redo");
    bindings.put("action.group", "edit");
    bindings.put("action.menu.priority", 90);
    bindings.put("action.menu.path", "edit#200");
    bindings.put("action.menu.separator", "#100");
    bindings.put("action.toolbar.priority", 610);

    activate(null, bindings);

  }

  @Override
  public boolean isEnabled() {
    // Redo applies to the selected file tab, not to the focused dockable used by the clipboard
    // actions.
    FileTab selectedTab = this.frameView.getSelectedFileTab();
    if (selectedTab == null) {
      return false;
    }
    return selectedTab.canRedo();
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {

    // No null check: the action expects a selected tab, as its enablement requires.
    this.frameView.getSelectedFileTab().redo();

    return null;
  }

}

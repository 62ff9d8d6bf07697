/*
 * Reload command in the file menu. It is enabled only when a file tab is selected and has unsaved
 * modifications. Running it calls reload on that tab.
 */
package org.dranovex.asaf.editor.action;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.FileTab;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

public class ReloadAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  private FrameView frameView;

  public ReloadAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "reload");
    bindings.put("action.group", "edit");
    bindings.put("action.menu.priority", 710);
    bindings.put("action.menu.path", "file#100");

    activate(null, bindings);

  }

  @Override
  public boolean isEnabled() {
    FileTab selectedTab = this.frameView.getSelectedFileTab();
    if (selectedTab == null) {
      return false;
    }
    // An unmodified tab leaves reload disabled.
    return selectedTab.isModified();
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {

    // Dereferences the selected tab directly, so it depends on a tab being selected when fired.
    this.frameView.getSelectedFileTab().reload();

    return null;
  }

}

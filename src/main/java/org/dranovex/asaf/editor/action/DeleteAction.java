/*
 * Delete command for the edit menu and toolbar. It resolves the focused dockable through the
 * frame's dock controller. That dockable must be Editable: isDeletable decides enablement and
 * delete does the work. Unlike cut, copy and paste, it also supplies menu and toolbar separator
 * bindings.
 */
package org.dranovex.asaf.editor.action;

import bibliothek.gui.dock.common.intern.CDockable;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.dranovex.asaf.AppAction;
import org.dranovex.asaf.Editable;
import org.dranovex.asaf.frame.FrameView;
import org.dranovex.asaf.task.Task;

public class DeleteAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  private FrameView frameView;

  public DeleteAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "delete");
    bindings.put("action.group", "edit");
    bindings.put("action.menu.priority", 300);
    bindings.put("action.menu.path", "edit#200");
    // The separator entries use the same '#' notation as the menu path; they are passed through to
    // activate unchanged.
    bindings.put("action.menu.separator", "#290");
    bindings.put("action.toolbar.priority", 500);
    bindings.put("action.toolbar.separator", "#510");

    activate(null, bindings);

  }

  @Override
  public boolean isEnabled() {
    CDockable dockable = this.frameView.getDockController().getFocusedCDockable();
    boolean enabled = false;
    if (dockable instanceof Editable) {
      // Only an Editable focused dockable can enable delete; any other focus state leaves it
      // disabled.
      enabled = ((Editable) dockable).isDeletable();
    }
    return enabled;
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {

    CDockable dockable = this.frameView.getDockController().getFocusedCDockable();
    // If focus has moved to a non-Editable dockable since isEnabled ran, nothing is deleted.
    if (dockable instanceof Editable) {
      ((Editable) dockable).delete(event);
    }

    return null;
  }

}

/*
 * Cut command for the edit menu and toolbar. isEnabled and processAction both fetch the currently
 * focused dockable from the frame's dock controller. They act only when that dockable implements
 * Editable, asking it isCuttable and then delegating cut with the triggering event.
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

public class CutAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  /**
   * Dock access for this action; it is never replaced after construction.
   */
  private FrameView frameView;

  public CutAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "cut");
    bindings.put("action.group", "edit");
    bindings.put("action.menu.priority", 210);
    bindings.put("action.menu.path", "edit#200");
    bindings.put("action.toolbar.priority", 470);

    activate(null, bindings);
  }

  @Override
  public boolean isEnabled() {
    CDockable dockable = this.frameView.getDockController().getFocusedCDockable();
    boolean enabled = false;
    // Non-Editable or absent focus yields false, so cut is greyed out rather than failing.
    if (dockable instanceof Editable) {
      enabled = ((Editable) dockable).isCuttable();
    }
    return enabled;
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {

    CDockable dockable = this.frameView.getDockController().getFocusedCDockable();
    // The dockable is looked up again instead of reusing the result from isEnabled, because focus
    // may have moved between the two calls.
    if (dockable instanceof Editable) {
      ((Editable) dockable).cut(event);
    }

    return null;
  }

}

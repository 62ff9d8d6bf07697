/*
 * Paste command for the edit menu and toolbar. It works against whichever dock element currently
 * has focus in the frame's dock controller. If that element implements Editable, isPastable drives
 * enablement and paste receives the action event; otherwise the command is disabled and firing it
 * has no effect.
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

public class PasteAction extends AppAction {

  private static final long serialVersionUID = 3286844311379446571L;

  /**
   * The frame whose dock controller is consulted for focus.
   */
  private FrameView frameView;

  public PasteAction(FrameView frameView) {
    this.frameView = frameView;
    Map<String, Object> bindings = new HashMap<String, Object>();

    bindings.put("action.name", "paste");
    bindings.put("action.group", "edit");
    bindings.put("action.menu.priority", 230);
    bindings.put("action.menu.path", "edit#200");
    bindings.put("action.toolbar.priority", 490);

    activate(null, bindings);
  }

  @Override
  public boolean isEnabled() {
    CDockable dockable = this.frameView.getDockController().getFocusedCDockable();
    boolean enabled = false;
    if (dockable instanceof Editable) {
      // Any focus state without an Editable dockable, including no focus, leaves paste disabled.
      enabled = ((Editable) dockable).isPastable();
    }
    return enabled;
  }

  @Override
  public Task<?, ?> processAction(final ActionEvent event) {

    CDockable dockable = this.frameView.getDockController().getFocusedCDockable();
    // Delegation repeats the Editable check, because focus may differ from when enablement was
    // computed.
    if (dockable instanceof Editable) {
      ((Editable) dockable).paste(event);
    }

    return null;
  }

}

/*
 * A close action for dockables of the Eclipse theme. Its annotation places it on the tab in the
 * normal, selected and focused states. Titles get the FLAT_BUTTON view type and every other target
 * gets a plain button. Closing a FileTab goes through closeTab(), and any other dockable is closed
 * the way CCloseAction closes it.
 */
package org.dranovex.asaf.frame.theme.eclipse;

import org.dranovex.asaf.FileTab;

import bibliothek.extension.gui.dock.theme.eclipse.EclipseTabDockAction;
import bibliothek.extension.gui.dock.theme.eclipse.EclipseTabDockActionLocation;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.action.ActionType;
import bibliothek.gui.dock.action.ButtonDockAction;
import bibliothek.gui.dock.action.view.ActionViewConverter;
import bibliothek.gui.dock.action.view.ViewTarget;
import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.action.predefined.CCloseAction;
import bibliothek.gui.dock.common.intern.CDockable;

/**
 * The close action of every tab. In titles it is drawn as a FLAT_BUTTON; a FileTab closes through
 * closeTab(), which asks to save it first.
 */
@EclipseTabDockAction(normal = EclipseTabDockActionLocation.TAB, selected = EclipseTabDockActionLocation.TAB, focused = EclipseTabDockActionLocation.TAB)
public class TabCloseAction extends CCloseAction
{
	/**
	 * A separate ActionType, so a view converter can map title buttons to a view of their own,
	 * apart from ActionType.BUTTON.
	 */
	public static final ActionType<ButtonDockAction> FLAT_BUTTON = new ActionType<ButtonDockAction>("flat button");

	public TabCloseAction(CControl control)
	{
		super(control);
	}

	@Override
	protected Action createAction()
	{
		return new Action()
		{
			@Override
			public <V> V createView(ViewTarget<V> target, ActionViewConverter converter, Dockable dockable)
			{
				// Only ViewTarget.TITLE gets FLAT_BUTTON; every other target, such as a menu,
				// falls back to ActionType.BUTTON.
				return converter.createView(target == ViewTarget.TITLE ? FLAT_BUTTON : ActionType.BUTTON, this,
						target, dockable);
			}
		};
	}

	@Override
	public void close(CDockable dockable)
	{
		if (dockable instanceof FileTab)
		{
			((FileTab) dockable).closeTab();
		}
		else
		{
			// Dockables that are not FileTabs close without a save prompt.
			super.close(dockable);
		}
	}
}

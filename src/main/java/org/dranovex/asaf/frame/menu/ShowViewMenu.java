/*
 * Holds the registered views in adding order and lists them by title. Choosing one makes it
 * visible and brings it to the front.
 */
package org.dranovex.asaf.frame.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.dranovex.asaf.AppMenu;
import org.dranovex.asaf.AppView;
import org.dranovex.asaf.frame.FrameView;

/**
 * Shows a view again, also after it was closed.
 */
public class ShowViewMenu extends AppMenu
{
	private static final long serialVersionUID = 1L;

	private final List<AppView> views = new ArrayList<AppView>();

	public ShowViewMenu(FrameView frameView)
	{
		super("showView", "window#300", 100);
	}

	public void addView(AppView view)
	{
		views.add(view);
		// The whole list is rebuilt on every addition, so item order follows the order of the
		// calls.
		initMenu();
	}

	@Override
	public void initMenu()
	{
		removeAll();
		for (final AppView view : views)
		{
			// The title is read when the item is built; a later title change does not show until
			// the next rebuild.
			JMenuItem item = new JMenuItem(view.getTitleText());
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					view.setVisible(true);
					view.toFront();
				}
			});
			add(item);
		}
	}
}

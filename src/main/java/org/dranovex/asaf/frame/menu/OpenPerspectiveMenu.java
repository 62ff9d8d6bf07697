/*
 * Lists the saved layouts as radio items, marking FrameView's current perspective. Clicking one
 * loads it.
 */
package org.dranovex.asaf.frame.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

import org.dranovex.asaf.AppMenu;
import org.dranovex.asaf.frame.FrameView;

/**
 * Loads one of the saved perspectives.
 */
public class OpenPerspectiveMenu extends AppMenu
{
	private static final long serialVersionUID = 1L;

	private final FrameView frameView;

	public OpenPerspectiveMenu(FrameView frameView)
	{
		super("openPerspective", "window#300", 200);
		this.frameView = frameView;
	}

	@Override
	public void initMenu()
	{
		removeAll();
		for (final String name : frameView.getDockController().layouts())
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(name, name.equals(frameView.getCurrentPerspective()));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					frameView.loadPerspective(name);
					// There is no ButtonGroup, so the menu is rebuilt to move the mark to the
					// loaded perspective. Otherwise the old item would stay selected too.
					initMenu();
				}
			});
			add(item);
		}
	}
}

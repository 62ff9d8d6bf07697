/*
 * Lists every saved layout except "Default" as an item that removes it through FrameView. The
 * items reflect the layouts present when initMenu() last ran.
 */
package org.dranovex.asaf.frame.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import org.dranovex.asaf.AppMenu;
import org.dranovex.asaf.frame.FrameView;

/**
 * Deletes a saved perspective; "Default" stays.
 */
public class DeletePerspectiveMenu extends AppMenu
{
	private static final long serialVersionUID = 1L;

	private final FrameView frameView;

	public DeletePerspectiveMenu(FrameView frameView)
	{
		super("deletePerspective", "window#300", 400);
		this.frameView = frameView;
	}

	@Override
	public void initMenu()
	{
		removeAll();
		for (final String name : frameView.getDockController().layouts())
		{
			// Skipping "Default" is what keeps it from ever being offered for deletion.
			if (name.equals("Default"))
			{
				continue;
			}
			JMenuItem item = new JMenuItem(name);
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					frameView.removeBuiltinPerspective(name);
				}
			});
			add(item);
		}
	}
}

/*
 * Offers one radio item per installed look and feel and marks the stored "Theme". The system look
 * and feel is marked when no theme is stored. A click stores the item's class name, then saves and
 * reloads the dock layout through FrameView.
 */
package org.dranovex.asaf.frame.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.AppMenu;
import org.dranovex.asaf.frame.FrameView;

/**
 * Lists the installed looks and feels; the chosen one is kept in the "Theme" setting and applied
 * at once.
 */
public class LookAndFeelMenu extends AppMenu
{
	private static final long serialVersionUID = 1L;

	private final FrameView frameView;

	public LookAndFeelMenu(FrameView frameView)
	{
		super("lookAndFeel", "settings#400", 100);
		this.frameView = frameView;
	}

	@Override
	public void initMenu()
	{
		removeAll();
		ButtonGroup group = new ButtonGroup();
		String theme = ASAF.getSetting("Theme", UIManager.getSystemLookAndFeelClassName());
		for (final LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
		{
			// Items are matched by class name, because the setting stores the class name and not
			// the display name.
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(info.getName(), info.getClassName().equals(theme));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ASAF.setSetting("Theme", info.getClassName());
					// keep the layout on screen, which loading the perspective brings back
					frameView.getDockController().save();
					frameView.loadPerspective();
				}
			});
			group.add(item);
			add(item);
		}
	}
}

/*
 * A tool bar fixed in place, whose buttons draw their border only while the mouse is over them.
 */
package org.dranovex.asaf.frame;

import javax.swing.JToolBar;

public class MainToolBar extends JToolBar
{
	private static final long serialVersionUID = 1L;

	public MainToolBar()
	{
		setFloatable(false);
		setRollover(true);
	}
}

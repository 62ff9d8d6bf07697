/*
 * Hands the CControl unchanged to CommonEclipseThemeConnector and adds nothing of its own.
 */
package org.dranovex.asaf.frame.theme.eclipse;

import bibliothek.gui.dock.common.CControl;
import bibliothek.gui.dock.common.theme.eclipse.CommonEclipseThemeConnector;

/**
 * Places the actions of the Eclipse theme's tabs as their EclipseTabDockAction annotation says,
 * such as TabCloseAction on every tab.
 */
public class EclipseThemeConnector extends CommonEclipseThemeConnector
{
	public EclipseThemeConnector(CControl control)
	{
		super(control);
	}
}

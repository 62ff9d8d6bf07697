/*
 * Passes its trigger and resource initializer to BasicMiniButton unchanged; being a separate class
 * is all it adds.
 */
package org.dranovex.asaf.frame.theme.eclipse;

import bibliothek.gui.dock.themes.basic.action.BasicResourceInitializer;
import bibliothek.gui.dock.themes.basic.action.BasicTrigger;
import bibliothek.gui.dock.themes.basic.action.buttons.BasicMiniButton;

/**
 * The flat close button of a tab; FrameView removes its borders.
 */
public class TabCloseButton extends BasicMiniButton
{
	private static final long serialVersionUID = 1L;

	public TabCloseButton(BasicTrigger trigger, BasicResourceInitializer initializer)
	{
		super(trigger, initializer);
	}
}

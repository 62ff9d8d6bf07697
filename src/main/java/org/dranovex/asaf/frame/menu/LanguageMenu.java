/*
 * Offers each language as a radio item labelled in that language. A click only stores its code in
 * the "Language" setting.
 */
package org.dranovex.asaf.frame.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

import org.dranovex.asaf.ASAF;
import org.dranovex.asaf.AppMenu;

/**
 * Lists the languages of the resources; the chosen one is kept in the "Language" setting and
 * shows from the next start on.
 */
public class LanguageMenu extends AppMenu
{
	private static final long serialVersionUID = 1L;

	// the base bundle, then its translations
	private static final String[] LANGUAGES = { "en", "de" };

	public LanguageMenu()
	{
		super("language", "settings#400", 200);
	}

	@Override
	public void initMenu()
	{
		removeAll();
		ButtonGroup group = new ButtonGroup();
		// Without a stored setting, the JVM's default language counts as current. If that language
		// is not in LANGUAGES, no item is marked.
		String current = ASAF.getSetting("Language", Locale.getDefault().getLanguage());
		for (final String language : LANGUAGES)
		{
			// getDisplayLanguage(locale) names a language in itself, such as "Deutsch" for "de".
			Locale locale = new Locale(language);
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(locale.getDisplayLanguage(locale),
					language.equals(current));
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ASAF.setSetting("Language", language);
				}
			});
			group.add(item);
			add(item);
		}
	}
}

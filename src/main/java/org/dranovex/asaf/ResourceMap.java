/*
 * Loads one resource bundle at class load, in the "Language" setting's language or else the
 * system's. getString returns null for a missing key, and getImageIcon treats a key's text as a
 * path under the resources folder.
 */
package org.dranovex.asaf;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The program's texts and images, in the language of the "Language" setting.
 */
public class ResourceMap
{
	/**
	 * The no-fallback control skips the default locale, so an unknown language falls straight to
	 * the base properties file.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("org.dranovex.asaf.resources.ASAF",
			new Locale(ASAF.getSetting("Language", Locale.getDefault().getLanguage())),
			ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));

	/**
	 * @return the text, formatted with the arguments, or null when there is no such key
	 */
	public static String getString(String key, Object... args)
	{
		try
		{
			String text = bundle.getString(key);
			// MessageFormat runs only when arguments are given, so argument-free texts keep their
			// quotes and braces as written.
			return args.length == 0 ? text : MessageFormat.format(text, args);
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}

	public static ImageIcon getImageIcon(String key)
	{
		return new ImageIcon(ResourceMap.class.getResource("resources/" + getString(key)));
	}
}

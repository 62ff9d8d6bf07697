/*
 * Classifies the system by the lowercased "os.name", read once; a missing property matches neither
 * test.
 */
package org.dranovex.asaf;

public class SystemInfo
{
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static boolean isMacOS()
	{
		return OS_NAME.startsWith("mac");
	}

	public static boolean isWindows()
	{
		return OS_NAME.startsWith("windows");
	}
}

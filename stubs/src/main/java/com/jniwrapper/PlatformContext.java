/* Stand-in for the JExplorer API: the platform the program runs on. */
package com.jniwrapper;

public class PlatformContext {
	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("windows");
	}

	public static boolean isX32() {
		return !System.getProperty("os.arch").contains("64");
	}
}

/* Stand-in for the TeamDev XPCOM API: the XPCOM runtime; tasks run at once on the caller's thread. */
package com.teamdev.xpcom;

public class Xpcom {
	private static boolean initialized;

	public static boolean isInitialized() {
		return initialized;
	}

	public static void initialize() {
		initialized = true;
	}

	public static void invokeLater(Runnable task) {
		task.run();
	}
}

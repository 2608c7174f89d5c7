package pac1.Bean;

import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;

/**
 * Static logger for code that runs before Utils.scriptLog exists: the same two files as ScriptLog,
 * in <work>/logs (the temp folder without NS_WDIR), with debug lines when the installation
 * setting debugFlag turns them on.
 */
public class Log
{
	private static ScriptLog log;

	private static synchronized ScriptLog get()
	{
		if (log == null)
		{
			ScriptConfig config = new ScriptConfig();
			config.addConfigParam("debugFlag", Config.getValue("debugFlag"));
			config.addConfigParam("logFilePath", getLogFilePath());
			log = new ScriptLog("ScriptRecorder_debug.log", "ScriptRecorder_error.log", config);
		}
		return log;
	}

	public static String getLogFilePath()
	{
		return Config.getWorkPath().equals("") ? System.getProperty("java.io.tmpdir") : Config.getWorkPath() + "/logs";
	}

	public static void debugLog(String cls, String method, String a, String b, String msg)
	{
		get().debugLog(cls, method, a, b, msg);
	}

	public static void errorLog(String cls, String method, String a, String b, String msg)
	{
		get().errorLog(cls, method, a, b, msg);
	}

	public static void stackTraceLog(String cls, String method, String a, String b, String msg, Throwable e)
	{
		get().stackTraceLog(cls, method, a, b, msg, e);
	}
}

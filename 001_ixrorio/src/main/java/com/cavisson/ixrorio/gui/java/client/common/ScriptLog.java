package com.cavisson.ixrorio.gui.java.client.common;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recorder logger: debug lines go to the debug file only when the config's debugFlag is "on" or
 * "true"; errors and stack traces go to the error file and, with debugging on, to the debug file
 * too. Both files are in the folder of setLogFilePath (until then the config's logFilePath, else
 * the system temp folder).
 */
public class ScriptLog
{
	private String debugFile;
	private String errorFile;
	private String logDir;
	private boolean debug;

	public ScriptLog(String debugFile, String errorFile, ScriptConfig config)
	{
		this.debugFile = debugFile;
		this.errorFile = errorFile;
		String flag = config.getValue("debugFlag");
		debug = flag.equalsIgnoreCase("on") || flag.equalsIgnoreCase("true");
		logDir = config.getValue("logFilePath");
		if (logDir.equals("NA") || logDir.equals(""))
			logDir = System.getProperty("java.io.tmpdir");
	}

	public void setLogFilePath(String dir)
	{
		logDir = dir;
	}

	public void debugLog(String cls, String method, String a, String b, String msg)
	{
		if (debug)
			write(debugFile, cls, method, msg, null);
	}

	public void debugLogAlways(String cls, String method, String a, String b, String msg)
	{
		write(debugFile, cls, method, msg, null);
	}

	public void errorLog(String cls, String method, String a, String b, String msg)
	{
		write(errorFile, cls, method, msg, null);
		debugLog(cls, method, a, b, msg);
	}

	/** e may be null. */
	public void stackTraceLog(String cls, String method, String a, String b, String msg, Throwable e)
	{
		write(errorFile, cls, method, msg, e);
		if (debug)
			write(debugFile, cls, method, msg, e);
	}

	private synchronized void write(String file, String cls, String method, String msg, Throwable e)
	{
		new File(logDir).mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDir, file), true)))
		{
			out.println(new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS").format(new Date()) + "|" + cls + "|" + method + "|" + msg);
			if (e != null)
				e.printStackTrace(out);
		}
		catch (Exception ex)
		{
			System.err.println(cls + "|" + method + "|" + msg);
		}
	}
}

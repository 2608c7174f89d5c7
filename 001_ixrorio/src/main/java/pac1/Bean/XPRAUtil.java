package pac1.Bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorder runs in a per-user xpra display session whose sockets are in
 * <work>/.tmp/xpra/<user>.
 */
public class XPRAUtil
{
	/** Stops the user's session (the one of this display) with the xpra command-line tool. */
	public static void stopXpraInstance(String userName)
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add("xpra");
		cmd.add("stop");
		cmd.add("--socket-dir=" + Config.getWorkPath() + "/.tmp/xpra/" + userName);
		if (System.getenv("DISPLAY") != null)
			cmd.add(System.getenv("DISPLAY"));
		try
		{
			Log.debugLog("XPRAUtil", "stopXpraInstance", "", "", "Running " + cmd);
			new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor();
		}
		catch (Exception e)
		{
			Log.errorLog("XPRAUtil", "stopXpraInstance", "", "", "Cannot stop xpra session of " + userName + ": " + e);
		}
	}
}

package pacServletClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import pac1.Bean.ScriptFlowUtils;

/**
 * Client of the server's servlet.
 */
public class ServletReport
{
	/**
	 * Asks the servlet (resolved against codeBase) for the page names of the existing script
	 * detail/proj/subProj/scripts/script; the answer is one page name a line. Returns null, with
	 * the reason appended to error, when the servlet cannot be asked.
	 */
	public ScriptFlowUtils getScriptFlowUtils(URL codeBase, String servlet, String detail, String proj, String subProj, String script,
			String s7, String s8, String s9, StringBuffer error, boolean b)
	{
		try
		{
			URL url = new URL(codeBase, servlet + "?op=getPageNames&detail=" + encode(detail) + "&proj=" + encode(proj)
					+ "&subProj=" + encode(subProj) + "&script=" + encode(script));
			Vector pageNames = new Vector();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)))
			{
				for (String line; (line = in.readLine()) != null;)
					if (!line.trim().isEmpty())
						pageNames.add(line.trim());
			}
			return new ScriptFlowUtils(pageNames);
		}
		catch (IOException e)
		{
			error.append("Unable to get the page names of script " + script + " from " + servlet + ": " + e);
			return null;
		}
	}

	private static String encode(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}

package pacRecorderUtils;

import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pac1.Bean.ScriptFlowUtils;

/**
 * Formats a recorded request body as the BODY argument of a script API call. A body longer than
 * bodyInCavinclude bytes is written to &lt;scriptDir&gt;/&lt;flow&gt;_&lt;page&gt;_&lt;pageIndex&gt;_&lt;position&gt;.body
 * and referenced as "$CAVINCLUDE$=&lt;file&gt;"; a shorter one is written inline, escaped for a
 * double-quoted C/Java/JS literal.
 */
public class HttpRequsetBodyFormatter
{
	private static final String CLASS_NAME = "HttpRequsetBodyFormatter";

	private ScriptLog log;
	private String scriptDir;
	private String flowName;
	private String scriptType;
	private double bodyInCavinclude;
	private boolean webSocketMode;
	private boolean nameValuePair;
	private String nameValueEscapeChars = "";

	public HttpRequsetBodyFormatter(ScriptLog log, String scriptDir, String flowName, String scriptType, double bodyInCavinclude)
	{
		this(log, scriptDir, flowName, scriptType, bodyInCavinclude, false);
	}

	public HttpRequsetBodyFormatter(ScriptLog log, String scriptDir, String flowName, String scriptType, double bodyInCavinclude, boolean webSocketMode)
	{
		this.log = log;
		this.scriptDir = scriptDir;
		this.flowName = flowName;
		this.scriptType = scriptType;
		this.bodyInCavinclude = bodyInCavinclude;
		this.webSocketMode = webSocketMode;
	}

	/** Form bodies one name=value pair a line. */
	public void setEnableDisableNameValuePair(boolean nameValuePair)
	{
		this.nameValuePair = nameValuePair;
	}

	/** Characters percent-encoded in the names and values of those pairs. */
	public void setnameValueEscapeChars(String nameValueEscapeChars)
	{
		this.nameValueEscapeChars = nameValueEscapeChars == null ? "" : nameValueEscapeChars;
	}

	/**
	 * Normal mode: the complete argument, indented two levels, e.g. "BODY=a=1&amp;b=2" (in quotes).
	 * Websocket mode: only the text that goes after BODY=. requestText holds the request headers
	 * (a Content-Type of application/x-www-form-urlencoded allows the name=value lines).
	 */
	public StringBuffer formatReqBody(String requestText, byte[] body, String pageName, int pageIndex, int position, boolean isMainUrl)
	{
		String indent = ScriptFlowUtils.appendIndent() + ScriptFlowUtils.appendIndent();
		String value = null;
		if (bodyInCavinclude > 0 && body.length > bodyInCavinclude)
		{
			String fileName = flowName + "_" + pageName + "_" + pageIndex + "_" + position + ".body";
			try
			{
				Files.write(new File(scriptDir, fileName).toPath(), body);
				log.debugLog(CLASS_NAME, "formatReqBody", "", "", "Body of " + body.length + " bytes written to " + fileName);
				value = "$CAVINCLUDE$=" + fileName;
			}
			catch (IOException e)
			{
				log.stackTraceLog(CLASS_NAME, "formatReqBody", "", "", "Body file " + fileName + " can not be written, body kept inline", e);
			}
		}
		String text = new String(body);
		if (value == null && !webSocketMode && nameValuePair && text.contains("=")
				&& requestText.toLowerCase().matches("(?s).*content-type:\\s*application/x-www-form-urlencoded.*"))
		{
			StringBuffer lines = new StringBuffer(indent + "\"BODY=");
			String[] pairs = text.split("&", -1);
			for (int i = 0; i < pairs.length; i++)
			{
				int eq = pairs[i].indexOf('=');
				String pair = eq < 0 ? encodeChars(pairs[i]) : encodeChars(pairs[i].substring(0, eq)) + "=" + encodeChars(pairs[i].substring(eq + 1));
				lines.append(i == 0 ? "" : (scriptType.equalsIgnoreCase("c") ? "\n" : " +\n") + indent + "\"").append(escape(pair));
				lines.append(i < pairs.length - 1 ? "&\"" : "\"");
			}
			return lines;
		}
		if (value == null)
			value = escape(text);
		return new StringBuffer(webSocketMode ? value : indent + "\"BODY=" + value + "\"");
	}

	private String encodeChars(String s)
	{
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray())
		{
			if (nameValueEscapeChars.indexOf(c) < 0)
				out.append(c);
			else
				for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8))
					out.append(String.format("%%%02X", b));
		}
		return out.toString();
	}

	/** Escapes backslash, double quote and line breaks for a double-quoted literal. */
	private static String escape(String s)
	{
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
	}
}

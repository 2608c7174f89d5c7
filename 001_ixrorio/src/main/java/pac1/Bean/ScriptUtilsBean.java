package pac1.Bean;

import java.util.HashMap;

/**
 * String and path helpers of the script generators and the response dump.
 */
public class ScriptUtilsBean
{
	/** For a double-quoted literal of the script: \ and " get a backslash; null stays null. */
	public static String escapeStr(String s)
	{
		if (s == null)
			return null;
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * A URL path as a file-system path: every character other than letters, digits, '.', '-' and
	 * '_' (and '/' when isDir) becomes '_'. Applying it twice changes nothing.
	 */
	public static String getParsedPath(String path, boolean isDir)
	{
		return path.replaceAll(isDir ? "[^A-Za-z0-9._/-]" : "[^A-Za-z0-9._-]", "_");
	}

	/** A wildcard pattern ('*' = any text) as a regex; works for java.util.regex and Xerces. */
	public static String getRegexStr(String pattern)
	{
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray())
		{
			if (c == '*')
				regex.append(".*");
			else if ("\\.[]{}()+?^$|".indexOf(c) != -1)
				regex.append('\\').append(c);
			else
				regex.append(c);
		}
		return regex.toString();
	}

	/**
	 * Dump place of url: the directory is host and path up to the last '/', the file the rest
	 * (defaultName for none). map (url -> dump file, per recording) keeps one file per url and
	 * gives a different url with the same file a "_<n>" suffix.
	 */
	public static ScriptParsingData parseFileNameAndPath(String url, String dumpPath, String defaultName, HashMap<String, String> map)
	{
		String rest = url.substring(url.indexOf("://") + 3);
		int query = rest.indexOf('?');
		int slash = (query == -1 ? rest : rest.substring(0, query)).lastIndexOf('/');
		String unParsedPath = slash == -1 ? rest + "/" : rest.substring(0, slash + 1);
		String parsedPath = getParsedPath(unParsedPath, true);
		String file = map.get(url);
		if (file == null)
		{
			String name = slash == -1 ? "" : getParsedPath(rest.substring(slash + 1), false);
			if (name.equals(""))
				name = defaultName;
			file = parsedPath + name;
			for (int n = 1; map.containsValue(file); n++)
				file = parsedPath + name + "_" + n;
			map.put(url, file);
		}
		return new ScriptParsingData(parsedPath, file.substring(parsedPath.length()), file, unParsedPath);
	}
}

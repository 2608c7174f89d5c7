package pac1.Bean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * Writes and reads dump/&lt;flow&gt;/url_info.list, one ScriptUrlInfo.toString(n) line per entry.
 */
public class ScriptUrlBean
{
	public static void writeToFile(String path, Vector lines) throws IOException
	{
		File file = new File(path);
		file.getParentFile().mkdirs();
		List<String> text = new ArrayList<String>();
		for (Object line : lines)
			text.add(line.toString());
		Files.write(file.toPath(), text, StandardCharsets.UTF_8);
	}

	/**
	 * Page name to {url, snapshot before, snapshot after} of the page's first URL entry that has
	 * them; empty when url_info.list is missing.
	 */
	public static LinkedHashMap getSnapShotInfoInNsBrowser(String flowDumpDir)
	{
		LinkedHashMap<String, String[]> map = new LinkedHashMap<String, String[]>();
		for (String[] entry : readUrlInfo(flowDumpDir))
		{
			if (!entry[ScriptUrlInfo.CLICK_API].equals("NA"))
				continue;
			String[] info = map.get(entry[ScriptUrlInfo.PAGE]);
			if (info == null)
				map.put(entry[ScriptUrlInfo.PAGE], new String[] {entry[ScriptUrlInfo.URL], entry[ScriptUrlInfo.SNAP_BEFORE], entry[ScriptUrlInfo.SNAP_AFTER]});
			else
				for (int i = 1; i < 3; i++)
					if (info[i].equals("NA"))
						info[i] = entry[ScriptUrlInfo.SNAP_BEFORE + i - 1];
		}
		return map;
	}

	/** The columns of each url_info.list line in flowDumpDir; empty when the file is missing. */
	static List<String[]> readUrlInfo(String flowDumpDir)
	{
		List<String[]> entries = new ArrayList<String[]>();
		try
		{
			for (String line : Files.readAllLines(new File(flowDumpDir, "url_info.list").toPath(), StandardCharsets.UTF_8))
			{
				String[] entry = line.split("\t", -1);
				if (entry.length > ScriptUrlInfo.CLICK_API)
					entries.add(entry);
			}
		}
		catch (IOException e)
		{
			// no url_info.list yet: no entries
		}
		return entries;
	}
}

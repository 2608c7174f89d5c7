package pac1.Bean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and text helpers of the dump.
 */
public class rptUtilsBean
{
	/** Creates dir and appends data to dir/fileName (bodies may come in chunks); false on failure. */
	public static boolean addDumpDirs(String dir, String fileName, byte[] data, String s4)
	{
		new File(dir).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName), true))
		{
			out.write(data);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Percent-encodes the whitespace of a click href, which a url_info.list column cannot hold. */
	public static String encode(String href)
	{
		return href.replace(" ", "%20").replace("\t", "%09").replace("\r", "%0D").replace("\n", "%0A");
	}

	/** Replaces every occurrence of find, taken literally. */
	public static String replace(String src, String find, String repl)
	{
		return src.replace(find, repl);
	}
}

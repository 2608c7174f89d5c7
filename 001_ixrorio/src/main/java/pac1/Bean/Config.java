package pac1.Bean;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Installation settings. The work folder is named by the NS_WDIR environment variable; the
 * settings are plain "key value" (or "key=value") lines in <work>/etc/ixrorio.conf.
 */
public class Config
{
	/** The work folder without a trailing "/"; "" when NS_WDIR is not set. */
	public static String getWorkPath()
	{
		String work = System.getenv("NS_WDIR");
		if (work == null)
			return "";
		return work.endsWith("/") ? work.substring(0, work.length() - 1) : work;
	}

	/** The value of key in <work>/etc/ixrorio.conf, "" when the key or the file is missing. */
	public static String getValue(String key)
	{
		Properties settings = new Properties();
		try (Reader in = new FileReader(getWorkPath() + "/etc/ixrorio.conf"))
		{
			settings.load(in);
		}
		catch (Exception e)
		{
		}
		return settings.getProperty(key, "").trim();
	}
}

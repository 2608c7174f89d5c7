package pac1.Bean;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import com.google.gson.Gson;

/**
 * Loads a recording profile: a JSON object keyed by the field names of the settings type.
 */
public class RecorderSettingsUtility
{
	/** The profile at path as type, or empty when the file is missing or unreadable. */
	public static <T> Optional<T> getBrowserSettingsByProfile(String path, Class<T> type)
	{
		try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))
		{
			return Optional.ofNullable(new Gson().fromJson(in, type));
		}
		catch (Exception e)
		{
			Log.stackTraceLog("RecorderSettingsUtility", "getBrowserSettingsByProfile", "", "", "Cannot read profile " + path, e);
			return Optional.empty();
		}
	}
}

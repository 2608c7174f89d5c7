/*
 * Checks that getBrowserSettingsByProfile gives an empty result, rather than an exception, both
 * for a truncated JSON profile and for a path with no file. @TempDir supplies a fresh folder for
 * each run.
 */
package pac1.Bean;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cavisson.ixrorio.gui.java.client.common.ScriptBrowserSettings;

class RecorderSettingsUtilityTest
{
	@Test
	void brokenAndMissingProfilesGiveEmpty(@TempDir Path dir) throws Exception
	{
		Files.writeString(dir.resolve("bad.prof"), "{url:");
		assertTrue(RecorderSettingsUtility.getBrowserSettingsByProfile(dir.resolve("bad.prof").toString(), ScriptBrowserSettings.class).isEmpty());
		assertTrue(RecorderSettingsUtility.getBrowserSettingsByProfile(dir.resolve("none.prof").toString(), ScriptBrowserSettings.class).isEmpty());
	}
}

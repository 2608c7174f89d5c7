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
	void minimalProfileLoadsWithDefaultsAndBadProfilesGiveEmpty(@TempDir Path dir) throws Exception
	{
		Path prof = dir.resolve("default.prof");
		Files.writeString(prof, "{\"url\":\"http://localhost:8080/\",\"scriptPath\":\"/a/b/c/p/s/scripts/x\","
				+ "\"flowName\":\"f\",\"scriptName\":\"x\",\"protocol\":\"WebClickAndScript\"}");
		ScriptBrowserSettings s = RecorderSettingsUtility.getBrowserSettingsByProfile(prof.toString(), ScriptBrowserSettings.class).get();
		assertEquals("http://localhost:8080/", s.getUrl());
		assertEquals("WebClickAndScript", s.getProtocol());
		assertEquals(ScriptBrowserSettings.NOPROXY, s.getProxySetting());
		assertTrue(s.isEnableJavaScript() && s.isImageDownload());
		assertEquals("Chromium", s.getNSRecordingEngineType());
		assertEquals("", s.getUserAgent());
		assertTrue(s.getFilteredUrls().isEmpty() && s.getHeaderMap().isEmpty() && s.getPauseTimeList().isEmpty());

		Files.writeString(dir.resolve("bad.prof"), "{url:");
		assertTrue(RecorderSettingsUtility.getBrowserSettingsByProfile(dir.resolve("bad.prof").toString(), ScriptBrowserSettings.class).isEmpty());
		assertTrue(RecorderSettingsUtility.getBrowserSettingsByProfile(dir.resolve("none.prof").toString(), ScriptBrowserSettings.class).isEmpty());
	}
}

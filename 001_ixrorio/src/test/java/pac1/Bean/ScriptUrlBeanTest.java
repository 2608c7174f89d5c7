/*
 * Checks that the lines built by ScriptUrlInfo.toString are written by ScriptUrlBean.writeToFile
 * unchanged, and that getSnapShotInfoInNsBrowser reads that file back into a map keyed by page
 * name.
 */
package pac1.Bean;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptUrlBeanTest
{
	@Test
	void urlInfoListIsWrittenAndReadBack(@TempDir Path dir) throws Exception
	{
		Vector<String> lines = new Vector<String>();
		ScriptUrlInfo main = new ScriptUrlInfo();
		main.setPageName("index");
		main.setUrl("http://localhost/");
		main.setUrlType(true);
		main.setSnapShotBeforAction("before_1.png");
		main.setSnapShotAfterAction(null);
		// The argument is the line's 1-based position: 1 for this record, 2 for the next.
		lines.add(main.toString(lines.size() + 1));
		ScriptUrlInfo inline = new ScriptUrlInfo();
		inline.setPageName("index");
		inline.setUrl("http://localhost/a.css");
		inline.setSnapShotAfterAction("after_1.png");
		lines.add(inline.toString(lines.size() + 1));
		// The dump/flow1 folders do not exist yet, so this passes only if writeToFile creates
		// them.
		ScriptUrlBean.writeToFile(dir + "/dump/flow1/url_info.list", lines);

		assertEquals(lines, Files.readAllLines(dir.resolve("dump/flow1/url_info.list")));
		// Both records share the page name index; the expected entry takes the URL and before-shot
		// from the first record and the after-shot from the second.
		String[] info = (String[]) ScriptUrlBean.getSnapShotInfoInNsBrowser(dir + "/dump/flow1" + File.separator).get("index");
		assertArrayEquals(new String[] {"http://localhost/", "before_1.png", "after_1.png"}, info);
		// A folder with no list file gives an empty map rather than an error.
		assertTrue(ScriptUrlBean.getSnapShotInfoInNsBrowser(dir + "/none/").isEmpty());
	}
}

/*
 * Exercises HttpRequsetBodyFormatter on request bodies. A plain body is escaped into one quoted
 * BODY= line. With name-value splitting on, a form body is broken after each & in the layout of
 * the script language, "c" or "java". With the extra true flag, a body over the size limit is
 * written to a file beside the script and replaced by a $CAVINCLUDE$ reference.
 */
package pacRecorderUtils;

import static org.junit.jupiter.api.Assertions.*;

import com.cavisson.ixrorio.gui.java.client.common.ScriptConfig;
import com.cavisson.ixrorio.gui.java.client.common.ScriptLog;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpRequsetBodyFormatterTest
{
	private static final String FORM = "--Request \nPOST http://localhost/login\nContent-Type: application/x-www-form-urlencoded\n";

	@Test
	void bodiesAreEscapedSplitOrWrittenBesideTheScript(@TempDir Path dir)
	{
		ScriptConfig config = new ScriptConfig();
		config.addConfigParam("logFilePath", dir.toString());
		ScriptLog log = new ScriptLog("debug.log", "error.log", config);

		HttpRequsetBodyFormatter c = new HttpRequsetBodyFormatter(log, dir.toString(), "flow1", "c", 1024);
		// Each quote and the backslash gain a backslash, and the trailing newline becomes \n
		// inside the one quoted line.
		assertEquals("    \"BODY={\\\"a\\\":\\\"x\\\\y\\\"}\\n\"", c.formatReqBody("", "{\"a\":\"x\\y\"}\n".getBytes(), "index", 1, 0, true).toString());

		c.setEnableDisableNameValuePair(true);
		// The space is listed as an escape character, so it is percent-encoded as %20 in the split
		// output.
		c.setnameValueEscapeChars(" ");
		assertEquals("    \"BODY=user=a%20b&\"\n    \"pw=1\"", c.formatReqBody(FORM, "user=a b&pw=1".getBytes(), "index", 1, 0, true).toString());
		HttpRequsetBodyFormatter java = new HttpRequsetBodyFormatter(log, dir.toString(), "flow1", "java", 1024);
		java.setEnableDisableNameValuePair(true);
		// For java the pieces are joined with + at each line end; for c they stand side by side.
		assertEquals("    \"BODY=user=a&\" +\n    \"pw=1\"", java.formatReqBody(FORM, "user=a&pw=1".getBytes(), "index", 1, 0, true).toString());

		HttpRequsetBodyFormatter webSocket = new HttpRequsetBodyFormatter(log, dir.toString(), "flow1", "c", 4, true);
		// Ten bytes exceed the limit of 4, so the body goes to a file named from flow, page and
		// the two numbers; the three-byte body below stays inline, escaped, without a BODY=
		// prefix.
		assertEquals("$CAVINCLUDE$=flow1_send_msg__2_3.body", webSocket.formatReqBody("", "0123456789".getBytes(), "send_msg_", 2, 3, true).toString());
		assertTrue(Files.exists(dir.resolve("flow1_send_msg__2_3.body")));
		assertEquals("ab\\\"", webSocket.formatReqBody("", "ab\"".getBytes(), "send_msg_", 2, 4, true).toString());
	}
}

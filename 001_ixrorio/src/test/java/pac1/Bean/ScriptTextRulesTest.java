/*
 * Checks two helpers. escapeStr backslash-escapes quotes and backslashes, keeps newlines and
 * passes null through. getRegexStr turns a wildcard pattern into a regex that must match the whole
 * URL in both java.util.regex and the Xerces engine.
 */
package pac1.Bean;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Pattern;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.junit.jupiter.api.Test;

class ScriptTextRulesTest
{
	@Test
	void escapeStrQuotesForScriptLiterals()
	{
		assertEquals("a\\\"b\\\\c\nd", ScriptUtilsBean.escapeStr("a\"b\\c\nd"));
		assertNull(ScriptUtilsBean.escapeStr(null));
	}

	@Test
	void wildcardPatternMatchesWholeUrlInBothRegexEngines()
	{
		String regex = ScriptUtilsBean.getRegexStr("*/favicon.ico?v=(1)*");
		Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		assertTrue(p.matcher("http://Host/FAVICON.ico?v=(1)&x").matches());
		// "." is literal, so faviconXico fails to match.
		assertFalse(p.matcher("http://host/faviconXico?v=(1)").matches());
		assertTrue(new RegularExpression(regex).matches("http://host/favicon.ico?v=(1)"));
		// The parentheses are literal, so "v=1" fails to match.
		assertFalse(new RegularExpression(regex).matches("http://host/favicon.ico?v=1"));
	}
}

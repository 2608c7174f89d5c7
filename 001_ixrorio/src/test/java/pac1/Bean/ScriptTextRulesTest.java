package pac1.Bean;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Pattern;

import org.apache.xerces.impl.xpath.regex.RegularExpression;
import org.junit.jupiter.api.Test;

class ScriptTextRulesTest
{
	@Test
	void indentIsSpacesOneLevelForStepsTwoForArguments()
	{
		assertEquals("  ", ScriptFlowUtils.appendIndent());
		assertEquals("        ", ScriptFlowUtils.appendIndent(8));
		assertEquals(ScriptFlowUtils.appendIndent() + ScriptFlowUtils.appendIndent(), ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent));
		// the generators find the URL line of a template by a regex starting with appendIndent()
		String template = "ns_web_url(\"p\",\n" + ScriptFlowUtils.appendIndent(ScriptFlowUtils.indent) + "\"URL=$$$URL$$$\"";
		assertTrue(template.replaceAll(ScriptFlowUtils.appendIndent() + "\"URL=\\$\\$\\$URL\\$\\$\\$\"", "X").endsWith("  X"));
	}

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
		assertFalse(p.matcher("http://host/faviconXico?v=(1)").matches());
		assertTrue(new RegularExpression(regex).matches("http://host/favicon.ico?v=(1)"));
		assertFalse(new RegularExpression(regex).matches("http://host/favicon.ico?v=1"));
	}
}

package pac1.Bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Indentation and templates of the generated script files; an instance holds the page names of
 * an existing script (see ServletReport).
 */
public class ScriptFlowUtils
{
	/** Indent of the argument lines of a step: two base levels. */
	public static int indent = 4;

	/** File header of C and JS flows: flow name, user, date, build version. */
	public static String HEADER_TEMPLATE = "/*-----------------------------------------------------------------------------\n"
			+ "    Name: %s\n"
			+ "    Recorded By: %s\n"
			+ "    Date of recording: %s\n"
			+ "    Build: %s\n"
			+ "    Modification History:\n"
			+ "-----------------------------------------------------------------------------*/\n\n";

	public static String IMPORT_HEADER_FOR_C = "#include <stdio.h>\n"
			+ "#include <stdlib.h>\n"
			+ "#include <string.h>\n"
			+ "#include \"../../include/ns_string.h\"\n\n";

	public static String IMPORT_HEADER_FOR_Js = "import { NsFlow } from \"./ns_api.js\";\n\n";

	/** package.json of a JS script; %s = script name. */
	public static String JSON_DATA_FOR_JS = "{\n  \"name\": \"%s\",\n  \"version\": \"1.0.0\",\n  \"type\": \"module\"\n}\n";

	private static final String JAVA_IMPORTS = "import com.ixrorio.script.api.NSApi;\nimport com.ixrorio.script.api.NsFlow;\n\n";

	private Vector pageNames;

	public ScriptFlowUtils(Vector pageNames)
	{
		this.pageNames = pageNames;
	}

	public Vector getAllPageNames()
	{
		return pageNames;
	}

	/** Base statement indent: two spaces (used inside regexes, so spaces only). */
	public static String appendIndent()
	{
		return "  ";
	}

	public static String appendIndent(int n)
	{
		return " ".repeat(n);
	}

	public static String getDateTime()
	{
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
	}

	public static String getHeaders(String flowName, boolean b, String user, String buildVersion)
	{
		return String.format(HEADER_TEMPLATE, flowName, user, getDateTime(), buildVersion) + IMPORT_HEADER_FOR_C;
	}

	/** Package line (old type: the script name alone), header comment and runtime imports. */
	public static String getHeadersForJavaType(String flowName, String scriptName, boolean b, String user, String buildVersion, String s6, boolean oldPackage)
	{
		return "package " + (oldPackage ? "" : "scripts.") + scriptName + ";\n\n"
				+ String.format(HEADER_TEMPLATE, flowName, user, getDateTime(), buildVersion) + JAVA_IMPORTS;
	}

	/** init_script.java / exit_script.java. */
	public static String getDataForJavaTypeFile(String name, String scriptName, boolean b, String user, String buildVersion)
	{
		return getHeadersForJavaType(name, scriptName, b, user, buildVersion, "", false)
				+ "public class " + name + " implements NsFlow\n{\n"
				+ appendIndent() + "public int execute(NSApi nsApi) throws Exception\n"
				+ appendIndent() + "{\n" + appendIndent(indent) + "return 0;\n" + appendIndent() + "}\n}\n";
	}

	/** init_script / exit_script in "c" or "js". */
	public static String getDataForFileWithType(String lang, String name, boolean b, String user, String buildVersion)
	{
		String header = String.format(HEADER_TEMPLATE, name, user, getDateTime(), buildVersion);
		if (lang.equalsIgnoreCase("js"))
			return header + IMPORT_HEADER_FOR_Js + "export class " + name + " extends NsFlow {\n"
					+ appendIndent() + "async execute(nsApi) {\n" + appendIndent(indent) + "return 0;\n" + appendIndent() + "}\n}\n";
		return header + IMPORT_HEADER_FOR_C + "int " + name + "()\n{\n" + appendIndent() + "return 0;\n}\n";
	}

	/** Content of .script.type. */
	public static String getDataForScriptTypeFile(String lang, String subType)
	{
		return "SCRIPT_TYPE=" + lang.toUpperCase() + "\nSCRIPT_SUB_TYPE=" + (subType.equals("") ? "NA" : subType) + "\n";
	}
}

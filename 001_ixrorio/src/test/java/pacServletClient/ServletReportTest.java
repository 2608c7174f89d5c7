package pacServletClient;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pacServlet.IxrorioServlet;

class ServletReportTest
{
	@Test
	void pageNamesOfAnExistingScriptComeFromTheServlet(@TempDir Path root) throws Exception
	{
		Path script = Files.createDirectories(root.resolve("home/user/work/proj/sub/scripts/shop"));
		Files.writeString(script.resolve("flow1.c"), "void flow1()\n{\n  ns_start_transaction(\"index\");\n  ns_web_url(\"index\",\n    \"URL=http://localhost/\");\n"
				+ "  ns_end_transaction(\"index\", NS_AUTO_STATUS);\n  ns_button(\"login\",\n    \"xpath=//input\");\n}\n");
		Files.writeString(script.resolve("init_script.c"), "  ns_web_url(\"notAPage\",\n");
		HttpServer server = IxrorioServlet.start(0, root.toString());
		try
		{
			URL codeBase = new URL("http://localhost:" + server.getAddress().getPort() + "/ixrorio/recorder/");
			StringBuffer error = new StringBuffer();
			ServletReport report = new ServletReport();
			assertEquals(List.of("index", "login"), report.getScriptFlowUtils(codeBase, "../IxrorioServlet", "home/user", "proj", "sub", "shop", "", "", "", error, false).getAllPageNames());
			assertNull(report.getScriptFlowUtils(codeBase, "../IxrorioServlet", "home/user", "proj", "sub", "none", "", "", "", error, false));
			assertFalse(error.toString().isEmpty());
		}
		finally
		{
			server.stop(0);
		}
	}
}

// Stand-in for the IxrorioServlet of the larger program's server (http://host:port/ixrorio/IxrorioServlet),
// reduced to the one request the recorder sends (ServletReport.getScriptFlowUtils):
// op=getPageNames&detail=..&proj=..&subProj=..&script=.. answers the page names of an existing
// script, one a line, read from its flow files on disk: the first quoted argument of every
// ns_xxx("name", ... call. The script is looked up under the scripts root as
// <root>/<detail>/<any>/<proj>/<subProj>/scripts/<script> (the recorder's layout of a script path
// /w/x/y/proj/subProj/scripts/script) or <root>/<proj>/<subProj>/scripts/<script>.
// Usage: java pacServlet.IxrorioServlet [port, default 8080] [scripts root, default ~/Desktop/recorder/scripts]
package pacServlet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IxrorioServlet
{
	private static final Pattern STEP = Pattern.compile("\\bns_(\\w+)\\s*\\(\\s*\"(\\w+)\"\\s*,");

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String root = args.length > 1 ? args[1] : System.getProperty("user.home") + "/Desktop/recorder/scripts";
		start(port, root);
		System.out.println("IxrorioServlet listening on port " + port + ", scripts root " + root);
	}

	/** Starts the server (port 0 picks a free one) and returns it. */
	public static HttpServer start(int port, String root) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ixrorio/IxrorioServlet", exchange -> answer(exchange, new File(root)));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File root) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&"))
			if (pair.contains("="))
				query.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		File script = "getPageNames".equals(query.get("op")) ? findScript(root, query) : null;
		int status = 404;
		StringBuilder body = new StringBuilder();
		if (script != null)
		{
			status = 200;
			for (String page : pageNames(script))
				body.append(page).append('\n');
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static File findScript(File root, Map<String, String> query)
	{
		String tail = query.get("proj") + "/" + query.get("subProj") + "/scripts/" + query.get("script");
		File direct = new File(root, tail);
		if (direct.isDirectory())
			return direct;
		File[] middle = new File(root, String.valueOf(query.get("detail"))).listFiles(File::isDirectory);
		for (File dir : middle == null ? new File[0] : middle)
			if (new File(dir, tail).isDirectory())
				return new File(dir, tail);
		return null;
	}

	/** Page names of every flow file (.c, .java, .js; not init_script/exit_script) of the script. */
	private static Set<String> pageNames(File script) throws IOException
	{
		Set<String> names = new LinkedHashSet<String>();
		File[] files = script.listFiles((dir, name) -> name.matches(".+\\.(c|java|js)") && !name.matches("(init|exit)_script\\..*"));
		for (File file : files == null ? new File[0] : files)
		{
			Matcher m = STEP.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
			while (m.find())
				if (!m.group(1).equals("end_transaction"))
					names.add(m.group(2));
		}
		return names;
	}
}

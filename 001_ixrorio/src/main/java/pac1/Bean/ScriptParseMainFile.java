package pac1.Bean;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the links of one dumped response in place so that it opens offline: every http(s)
 * link of src/href attributes and url(...) becomes the relative path of the file that
 * ScriptUtilsBean.parseFileNameAndPath gives that URL in the dump (host/dirs/parsed name).
 */
public class ScriptParseMainFile
{
	private static final Pattern ATTRIBUTE = Pattern.compile("(?i)(\\s(?:src|href)\\s*=\\s*)(\"[^\"]*\"|'[^']*'|[^\\s\"'>]+)");
	private static final Pattern CSS_URL = Pattern.compile("(?i)(url\\(\\s*)(\"[^\"]*\"|'[^']*'|[^\\s\"')]+)");

	private File file;
	private String base;
	private String rootPath;

	/**
	 * unParsedPath is the URL directory of the file ("host/a/b/", or "/a/b/" on host); rootPath
	 * leads from the file's directory back to the dump root (ScriptHash.getRootPath).
	 */
	public ScriptParseMainFile(String dir, String fileName, String host, String unParsedPath, String rootPath)
	{
		file = new File(dir, fileName);
		base = "http://" + (unParsedPath.startsWith("/") ? host + unParsedPath : unParsedPath);
		this.rootPath = rootPath;
	}

	/** HTML page: src/href attributes and url(...), and drops any base tag. */
	public void updateUrlOfEmbeddedUrlsOfMainURLDumpFile()
	{
		rewrite(true);
	}

	/** CSS file: url(...). */
	public void updateCssUrlInEmbeddedURLDumpFile()
	{
		rewrite(false);
	}

	private void rewrite(boolean html)
	{
		try
		{
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
			if (html)
				text = replace(ATTRIBUTE, text.replaceAll("(?i)<base\\b[^>]*>", ""));
			text = replace(CSS_URL, text);
			Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		}
		catch (IOException e)
		{
			// the dump stays as it was received
		}
	}

	private String replace(Pattern pattern, String text)
	{
		Matcher m = pattern.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find())
		{
			String value = m.group(2);
			String quote = value.startsWith("\"") || value.startsWith("'") ? value.substring(0, 1) : "";
			String link = localPath(value.substring(quote.length(), value.length() - quote.length()));
			m.appendReplacement(out, Matcher.quoteReplacement(m.group(1) + quote + link + quote));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** The dump file of link relative to this file; link itself when it is no http(s) link. */
	private String localPath(String link)
	{
		try
		{
			URI uri = new URI(base).resolve(link.trim().replace("&amp;", "&").replace(" ", "%20"));
			if (link.trim().isEmpty() || link.trim().startsWith("#") || !uri.getScheme().toLowerCase().startsWith("http"))
				return link;
			String path = uri.getRawAuthority() + (uri.getRawPath().isEmpty() ? "/" : uri.getRawPath());
			String name = path.substring(path.lastIndexOf('/') + 1) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			name = ScriptUtilsBean.getParsedPath(name, false);
			return rootPath + ScriptUtilsBean.getParsedPath(path.substring(0, path.lastIndexOf('/') + 1), true) + (name.isEmpty() ? "index" : name);
		}
		catch (Exception e)
		{
			return link;
		}
	}
}

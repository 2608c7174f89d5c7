/*
 * Reads the url_info.list entries through ScriptUrlBean.readUrlInfo, collects the page names in
 * first-seen order, and builds two HTML documents in memory: an ordered list of pages linking to
 * anchors, and one table per page with a row for each of its entries. The three public methods
 * differ only in the two flags they pass to write. Both files are written only after all HTML is
 * built, and an IOException from either write makes the result false.
 */
package pac1.Bean;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes pageList.html (the recorded pages) and pages.html (each page with its URLs, linked to
 * their dump files) into the flow's dump folder, from its url_info.list.
 */
public class ScriptPagesHtml
{
	/**
	 * Dump folder of one flow, read for url_info.list and written with both HTML files.
	 */
	private String flowDumpDir;

	/** s2 is not used by the recorder (it passes ""). */
	public ScriptPagesHtml(String flowDumpDir, String s2)
	{
		// The second argument is dropped, so both constructors' callers get the same output.
		this.flowDumpDir = flowDumpDir;
	}

	/** Without snapshots. */
	public boolean writeDataToPage()
	{
		return write(false, false);
	}

	/** With the snapshots taken before and after each page. */
	public boolean writeDataToNsBrowserPage()
	{
		return write(true, false);
	}

	/** With snapshots, and for click-and-script also the clicks with their snapshots. */
	public boolean writeDataToNsBrowserPage(boolean clickAndScript)
	{
		return write(true, clickAndScript);
	}

	/**
	 * snapshots adds the Snapshots column; clicks keeps click entries (click API column not "NA"),
	 * which are skipped otherwise.
	 */
	private boolean write(boolean snapshots, boolean clicks)
	{
		List<String[]> entries = ScriptUrlBean.readUrlInfo(flowDumpDir);
		// The LinkedHashSet drops repeats but keeps first appearance, e.g. entries for pages A, B,
		// A list A then B.
		Set<String> pages = new LinkedHashSet<String>();
		for (String[] e : entries)
			pages.add(e[ScriptUrlInfo.PAGE]);
		StringBuilder list = new StringBuilder("<html><head><title>Pages</title></head><body>\n<h2>Pages</h2>\n<ol>\n");
		StringBuilder detail = new StringBuilder("<html><head><title>Page details</title></head><body>\n");
		for (String page : pages)
		{
			// The href fragment uses the same escaped text as the h3 id below, so each list link
			// lands on its page's heading.
			list.append("<li><a href=\"pages.html#").append(html(page)).append("\">").append(html(page)).append("</a></li>\n");
			detail.append("<h3 id=\"").append(html(page)).append("\">").append(html(page)).append("</h3>\n<table border=\"1\">\n")
					.append("<tr><th>Method</th><th>URL</th><th>Status</th><th>Content type</th><th>Size</th><th>Time (s)</th>")
					.append(snapshots ? "<th>Snapshots</th>" : "").append("</tr>\n");
			// All entries are scanned again for each page, so a page's rows keep their
			// url_info.list order.
			for (String[] e : entries)
			{
				boolean click = !e[ScriptUrlInfo.CLICK_API].equals("NA");
				if (!e[ScriptUrlInfo.PAGE].equals(page) || (click && !clicks))
					continue;
				String url = html(e[ScriptUrlInfo.URL]);
				// Click rows show "click <api name>" where URL rows show the HTTP method.
				detail.append("<tr><td>").append(click ? "click " + html(e[ScriptUrlInfo.CLICK_API]) : html(e[ScriptUrlInfo.METHOD]))
						.append("</td><td>").append(e[ScriptUrlInfo.URL_FILE_PATH].equals("NA") ? url
								: "<a href=\"" + html(e[ScriptUrlInfo.URL_FILE_PATH]) + "\">" + url + "</a>")
						.append("</td><td>").append(html(e[ScriptUrlInfo.STATUS])).append("</td><td>").append(html(e[ScriptUrlInfo.CONTENT_TYPE]))
						.append("</td><td>").append(html(e[ScriptUrlInfo.BODY_SIZE])).append("</td><td>").append(html(e[ScriptUrlInfo.TIME])).append("</td>");
				if (snapshots)
				{
					detail.append("<td>");
					// A click row shows its click snapshot; a URL row shows before then after;
					// each "NA" is left out, so the cell can be empty.
					for (int i : click ? new int[] {ScriptUrlInfo.SNAP_CLICK} : new int[] {ScriptUrlInfo.SNAP_BEFORE, ScriptUrlInfo.SNAP_AFTER})
						if (!e[i].equals("NA"))
							detail.append("<a href=\"Snapshots/").append(html(e[i])).append("\"><img src=\"Snapshots/").append(html(e[i]))
									.append("\" width=\"160\"/></a> ");
					detail.append("</td>");
				}
				detail.append("</tr>\n");
			}
			detail.append("</table>\n");
		}
		try
		{
			// Creates the folder if needed; if that fails, Files.write throws and the result is
			// false.
			new File(flowDumpDir).mkdirs();
			// Closing tags are added here; an existing file is overwritten.
			Files.write(new File(flowDumpDir, "pageList.html").toPath(), (list + "</ol>\n</body></html>\n").getBytes(StandardCharsets.UTF_8));
			Files.write(new File(flowDumpDir, "pages.html").toPath(), (detail + "</body></html>\n").getBytes(StandardCharsets.UTF_8));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static String html(String s)
	{
		// '&' is replaced first so the entities added by the later replacements are not escaped
		// again, e.g. "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

package pac1.Bean;

import java.util.HashMap;

/**
 * Gives each recorded page or step a unique name derived from its URL, and the relative path
 * from a dumped file back to the dump root.
 */
public class ScriptHash
{
	/** Names already given (name to "1"); may be replaced, even by null, from outside. */
	public HashMap map = new HashMap();

	private String rootPath = "";

	/**
	 * The last path segment of the URL without extension ("index" when there is none), with
	 * every character outside [A-Za-z0-9_] made '_', prefixed "page_" when it starts with a
	 * digit, and made unique by getUniqPageName.
	 */
	public String getPageFromURL(String url)
	{
		String path = url == null ? "" : url.replaceFirst("[?#].*", "").replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/]*", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.lastIndexOf('.') > 0)
			name = name.substring(0, name.lastIndexOf('.'));
		name = name.replaceAll("[^A-Za-z0-9_]", "_");
		if (name.isEmpty())
			name = "index";
		if (Character.isDigit(name.charAt(0)))
			name = "page_" + name;
		return getUniqPageName(name);
	}

	/** name, or name_1, name_2, ... when taken; registered as taken. */
	public String getUniqPageName(String name)
	{
		if (map == null)
			map = new HashMap();
		String unique = name;
		for (int i = 1; map.containsKey(unique); i++)
			unique = name + "_" + i;
		map.put(unique, "1");
		return unique;
	}

	/** Sets the URL path of a dumped file or of its directory, e.g. "/shop/cart/view.html". */
	public void setRootPath(String path)
	{
		rootPath = path;
	}

	/** "./" plus one "../" per directory of the path set, so "/shop/cart/view.html" gives "./../../". */
	public String getRootPath()
	{
		StringBuilder root = new StringBuilder("./");
		for (String dir : rootPath.substring(0, rootPath.lastIndexOf('/') + 1).split("/"))
			if (!dir.isEmpty())
				root.append("../");
		return root.toString();
	}
}

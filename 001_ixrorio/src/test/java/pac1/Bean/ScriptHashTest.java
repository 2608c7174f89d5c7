/*
 * Checks the page names ScriptHash derives from URLs. A root path gives index, repeats get _1,
 * hyphens become underscores, and extension, query and fragment are dropped.
 */
package pac1.Bean;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScriptHashTest
{
	@Test
	void pageNamesAreUniqueIdentifiersFromTheUrl()
	{
		ScriptHash hash = new ScriptHash();
		assertEquals("index", hash.getPageFromURL("http://localhost:8080/"));
		assertEquals("index_1", hash.getPageFromURL("http://localhost:8080/?a=1"));
		assertEquals("view_cart", hash.getPageFromURL("http://localhost/shop/view-cart.html?id=7#top"));
		// A purely numeric last segment is prefixed with page_.
		assertEquals("page_2024", hash.getPageFromURL("http://localhost/news/2024"));
		assertEquals("keyTab", hash.getUniqPageName("keyTab"));
		assertEquals("keyTab_1", hash.getUniqPageName("keyTab"));
		// recording into an existing script whose page names could not be read
		hash.map = null;
		assertEquals("index", hash.getPageFromURL("http://localhost/"));
	}
}

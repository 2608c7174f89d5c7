/* Stand-in for the TeamDev XPCOM API: the browser cache; the stand-in keeps only memory entries. */
package com.teamdev.xpcom.cache;

import org.mozilla.xpcom.HttpChannel;

public class CacheService {
	private static final CacheService instance = new CacheService();

	public static CacheService getInstance() {
		return instance;
	}

	public void clearFileEntries() {
	}

	public void clearOfflineEntries() {
	}

	public void clearOnDiskEntries() {
	}

	public void clearMemoryEntries() {
		HttpChannel.cache.clear();
	}

	public void clearAll() {
		HttpChannel.cache.clear();
	}
}

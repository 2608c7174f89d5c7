/* Stand-in for the TeamDev XPCOM API: creates XPCOM components. */
package com.teamdev.xpcom.util;

import org.mozilla.interfaces.nsISupports;
import org.mozilla.xpcom.Components;

public class XPCOMManager {
	private static final XPCOMManager instance = new XPCOMManager();

	public static XPCOMManager getInstance() {
		return instance;
	}

	/** The contract id is not needed: the interface names the component. */
	public nsISupports newComponent(String contractId, Class<?> type) {
		return Components.create(type);
	}
}

/*
 * Exposes a bridge method that page JavaScript can call on paste, passing the event object and the
 * field value before the paste. The method stores that value in the static
 * `Utils.initialValBeforePaste` for use elsewhere, and logs it.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsObject;

public class ChromePasteEventListener {

	private Browser browser;
	private final String className = "ChromePasteEventListener";

  public ChromePasteEventListener(Browser browser) {
    this.browser = browser;
  }

	@JsAccessible
	public void handleEvent(JsObject evt, Object initialValBeforePaste) {

		String methodName = "handleEvent";
		Utils.scriptLog.debugLog(className, methodName, "", "", "method called.");

		// The cast requires a string or null; any other JavaScript value makes it throw.
		Utils.initialValBeforePaste = (String) initialValBeforePaste;

		Element target = (Element) evt.property("target").get();

		Utils.scriptLog.debugLog(className, methodName, "", "", "initialValBeforePaste=" + Utils.initialValBeforePaste);
	}
}

/*
 * Injects bundled jQuery, jQuery UI and Console.js into the browser's main frame and then exposes
 * an AddCheckPointCallBack to page script as window.AddCheckPoint. The injected jQuery is kept
 * under CavCP.jQuery so the page's own jQuery stays in place. Nothing runs when there is no main
 * frame, and a failure inside the frame is logged and stops the remaining steps.
 */
package com.ixrorio.chromium.browser;

import com.ixrorio.browser.Utils;
import com.ixrorio.resources.ReadJsFileFromJar;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsObject;

public class ExecuteAddCheckPointJs {
	private Browser browser;

	ExecuteAddCheckPointJs(Browser browser) {
		this.browser = browser;
	}

	public void executeAddCheckPointJs() {
		try {

			// When the page already has jQuery, window.CavCP is replaced with a separate empty
			// object, so the injected copy is stored there and not on window.
			String var = "if(typeof jQuery != 'undefined')\r\n" + "{\r\n" + "console.log('*************************************************')\r\n" +  "window.CavCP = {};\r\n" + "}\r\n";
			ReadJsFileFromJar readJsFileFromJar = new ReadJsFileFromJar();
			AddCheckPointCallBack addCheckPointCallback = new AddCheckPointCallBack(browser);

			browser.mainFrame().ifPresent(frame -> {
				Object result = frame.executeJavaScript("typeof jQuery;");
				try {
					// Declaring CavCP at top level makes it an alias of window until the snippet
					// above replaces it.
					frame.executeJavaScript("var CavCP = window;");//CavCP is used to create local environment so that jQuery of application does not get overriden
					frame.executeJavaScript(var);
					String jqueryMinFile = readJsFileFromJar.getJsFileData("jquery.min.js");
					// jQuery is loaded before jquery-ui.js because jQuery UI attaches itself to
					// the global jQuery.
					frame.executeJavaScript(jqueryMinFile);
					jqueryMinFile = readJsFileFromJar.getJsFileData("jquery-ui.js");
					frame.executeJavaScript(jqueryMinFile);
					// noConflict(true) restores the page's earlier jQuery and $ globals and
					// returns the injected copy. If the page had none, CavCP is still window, so
					// the assignment makes window.jQuery the injected copy.
					frame.executeJavaScript("CavCP.jQuery = window.jQuery.noConflict(true);\r\n" + 
							"console.log(\"CavCP = \", CavCP.jQuery);");
					jqueryMinFile = readJsFileFromJar.getJsFileData("Console.js");
					frame.executeJavaScript(jqueryMinFile);
					
					JsObject window = (JsObject) frame.executeJavaScript("window");
					
					// Attaching the callback to window makes it callable from page script.
					window.putProperty("AddCheckPoint", addCheckPointCallback);
				} catch (Exception e) {
					Utils.scriptLog.stackTraceLog("ExecuteAddCheckPointJs", "executeAddCheckPointJs",  "", "", "Exception: ", e);
				}

			});
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog("ExecuteAddCheckPointJs", "executeAddCheckPointJs",  "", "", "Exception: ", e);
		}
	}
}

// Stand-in for the JxBrowser 7 API: a frame; its window object is new with each document, and the scripts run in it are kept in scripts.
package com.teamdev.jxbrowser.internal;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.permission.PermissionType;
import com.teamdev.jxbrowser.permission.callback.RequestPermissionCallback;

public class FrameImpl implements Frame {
	final BrowserImpl browser;
	private final boolean main;
	volatile DomNode.Doc doc;
	volatile JsObjectImpl window = new JsObjectImpl();
	/** The scripts (and injected style sheets) given to this frame since its document was loaded. */
	public final List<String> scripts = new CopyOnWriteArrayList<>();

	FrameImpl(BrowserImpl browser, boolean main) {
		this.browser = browser;
		this.main = main;
	}

	void document(DomNode.Doc doc) {
		this.doc = doc;
		window = new JsObjectImpl();
		scripts.clear();
	}

	public Browser browser() {
		return browser;
	}

	public Optional<Document> document() {
		return Optional.ofNullable(doc);
	}

	/** "window" gives the window object; a script asking for getUserMedia asks the engine for the permission. */
	@SuppressWarnings("unchecked")
	public <T> T executeJavaScript(String script) {
		if (script.trim().equals("window") || script.trim().equals("window;"))
			return (T) window;
		scripts.add(script);
		RequestPermissionCallback ask = browser.engine.callback(RequestPermissionCallback.class);
		if (ask != null && script.contains("getUserMedia")) {
			for (PermissionType t : PermissionType.values()) {
				if (script.contains(t == PermissionType.AUDIO_CAPTURE ? "audio" : "video")) {
					Ev e = new Ev(browser, this, browser.url());
					e.permission = t;
					ask.on(e, new Reply(null));
				}
			}
		}
		return null;
	}

	public boolean isMain() {
		return main;
	}
}

/*
 * Stand-in for the JxBrowser 2 API: a browser. navigate fetches the page (HTTP or file:) on the
 * caller's thread, parses it into a MozDocument, loads its frames, keeps a history and tells the
 * listeners. A Mozilla browser's HTTP requests are seen by the XPCOM observers.
 */
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.dom.DOMDocument;
import com.teamdev.jxbrowser.events.*;
import com.teamdev.jxbrowser.proxy.ProxyConfig;
import com.teamdev.jxbrowser.proxy.ProxyServer;
import com.teamdev.jxbrowser.proxy.ServerType;
import com.teamdev.jxbrowser.security.HttpSecurityHandler;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JPanel;
import org.mozilla.xpcom.HttpChannel;
import org.w3c.dom.NodeList;

public class Browser {
	private final BrowserType type;
	private final List<NavigationListener> navigationListeners = new CopyOnWriteArrayList<>();
	private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
	private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
	private final List<TitleListener> titleListeners = new CopyOnWriteArrayList<>();
	private final List<DisposeListener> disposeListeners = new CopyOnWriteArrayList<>();
	private final List<String> history = new ArrayList<>();
	private int index = -1;
	private final Configurable configurable = new Configurable();
	private final CookieStorage cookieStorage = new CookieStorage();
	private final Component component = new JPanel();
	private HttpSecurityHandler securityHandler;
	private String userAgent = "Mozilla/5.0";
	private MozDocument document;
	private String location = "about:blank";
	private String fetched;
	private String content = "";
	private String statusMessage = "";
	private boolean navigationFinished = true;

	protected Browser(BrowserType type) {
		this.type = type;
		try {
			document = MozDocument.parse(new byte[0], location, this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public BrowserType getType() {
		return type;
	}

	/**
	 * Loads the page before it returns, so listeners fire on the caller's thread, unlike
	 * JxBrowser, whose navigate starts the load and returns at once, leaving waitReady to wait for
	 * it.
	 */
	public void navigate(String url) {
		open(url, null);
	}

	/** A new history entry; post, when not null, is sent as a form. */
	void open(String url, byte[] post) {
		history.subList(index + 1, history.size()).clear();
		history.add(url);
		index++;
		load(url, post, false);
	}

	public boolean canGoBack() {
		return index > 0;
	}

	public void goBack() {
		load(history.get(--index), null, true);
	}

	public boolean canGoForward() {
		return index < history.size() - 1;
	}

	public void goForward() {
		load(history.get(++index), null, true);
	}

	public void refresh() {
		if (index >= 0) {
			load(history.get(index), null, false);
		}
	}

	/** Loads run on the caller's thread, so there is nothing to stop or wait for. */
	public void stop() {
	}

	public void waitReady() {
	}

	public boolean isNavigationFinished() {
		return navigationFinished;
	}

	private void load(String url, byte[] post, boolean fromCache) {
		navigationFinished = false;
		for (NavigationListener l : navigationListeners) {
			l.navigationStarted(new NavigationEvent(this, url));
		}
		progress(0);
		status("Loading " + url);
		fetched = url;
		byte[] data = new byte[0];
		try {
			data = fromCache && HttpChannel.cache.containsKey(url) ? HttpChannel.cache.get(url) : fetch(url, post);
			status("Done");
		} catch (Exception e) {
			status(e.toString());
		}
		location = fetched;
		history.set(index, location);
		content = new String(data, StandardCharsets.UTF_8);
		try {
			document = page(data, location, 0);
		} catch (Exception e) {
			status(e.toString());
		}
		for (TitleListener l : titleListeners) {
			l.titleChanged(new TitleChangedEvent(this, getTitle()));
		}
		progress(100);
		navigationFinished = true;
		for (NavigationListener l : navigationListeners) {
			l.navigationFinished(new NavigationFinishedEvent(this, location));
		}
	}

	/** Parses a page and loads its frames, up to a few levels deep. */
	private MozDocument page(byte[] data, String url, int depth) throws Exception {
		// Only the markup and frames are loaded: scripts, stylesheets and images are neither
		// fetched nor run, unlike a real browser engine, even with the JAVASCRIPT feature enabled.
		MozDocument doc = MozDocument.parse(data, url, this);
		NodeList frames = doc.getElementsByTagName("*");
		for (int i = 0; i < frames.getLength() && depth < 3; i++) {
			if (frames.item(i) instanceof MozDocument.Frame || frames.item(i) instanceof MozDocument.IFrame) {
				String src = ((org.w3c.dom.Element) frames.item(i)).getAttribute("src");
				String address = src.isEmpty() ? "about:blank" : new URL(new URL(url), src).toString();
				MozDocument content = page(src.isEmpty() ? new byte[0] : fetch(address, null), address, depth + 1);
				if (frames.item(i) instanceof MozDocument.Frame) {
					((MozDocument.Frame) frames.item(i)).content = content;
				} else {
					((MozDocument.IFrame) frames.item(i)).content = content;
				}
			}
		}
		return doc;
	}

	/** Fetches a URL, following redirects; fetched is where it ends. */
	private byte[] fetch(String url, byte[] post) throws Exception {
		if (url.equals("about:blank")) {
			return new byte[0];
		}
		URL u = new URL(url);
		for (int hop = 0;; hop++) {
			if (!u.getProtocol().startsWith("http")) {
				fetched = u.toString();
				try (InputStream in = u.openStream()) {
					return in.readAllBytes();
				}
			}
			HttpChannel channel = new HttpChannel(u, post == null ? "GET" : "POST", post);
			channel.requestHeaders.put("Host", u.getPort() == -1 ? u.getHost() : u.getHost() + ":" + u.getPort());
			channel.requestHeaders.put("User-Agent", userAgent);
			channel.requestHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			channel.requestHeaders.put("Accept-Language", "en-us,en;q=0.5");
			List<String> cookies = cookieStorage.manager.get(u.toURI(), Map.of()).get("Cookie");
			if (cookies != null && !cookies.isEmpty()) {
				channel.requestHeaders.put("Cookie", String.join("; ", cookies));
			}
			if (post != null) {
				channel.requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
			}
			byte[] data = channel.open(proxy(u), type == BrowserType.Mozilla);
			cookieStorage.manager.put(u.toURI(), Map.of("Set-Cookie", channel.header("Set-Cookie") == null ? List.of() : List.of(channel.header("Set-Cookie").split("\n"))));
			String to = channel.getResponseStatus() / 100 == 3 && hop < 10 ? channel.header("Location") : null;
			if (to == null) {
				fetched = u.toString();
				return data;
			}
			if (channel.getResponseStatus() != 307 && channel.getResponseStatus() != 308) {
				post = null;
			}
			u = new URL(u, to);
		}
	}

	private Proxy proxy(URL u) {
		ProxyConfig config = BrowserServices.getInstance().getProxyConfig();
		ProxyServer server = config.proxies.get(u.getProtocol().equals("https") ? ServerType.SSL : ServerType.HTTP);
		return server == null || config.exceptions.contains(u.getHost()) ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.host, server.port));
	}

	void status(String text) {
		statusMessage = text;
		for (StatusListener l : statusListeners) {
			l.statusChanged(new StatusChangedEvent(text));
		}
	}

	private void progress(long current) {
		for (ProgressListener l : progressListeners) {
			l.progressChanged(new ProgressChangedEvent(current, 100));
		}
	}

	public DOMDocument getDocument() {
		return document;
	}

	public String getTitle() {
		return document.getTitle();
	}

	public String getCurrentLocation() {
		return location;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getContent() {
		return content;
	}

	public void addNavigationListener(NavigationListener listener) {
		navigationListeners.add(listener);
	}

	public void addProgressListener(ProgressListener listener) {
		progressListeners.add(listener);
	}

	public void addStatusListener(StatusListener listener) {
		statusListeners.add(listener);
	}

	public void addTitleListener(TitleListener listener) {
		titleListeners.add(listener);
	}

	public void addDisposeListener(DisposeListener listener) {
		disposeListeners.add(listener);
	}

	/**
	 * Only tells the dispose listeners; nothing is released and the browser can still navigate
	 * afterwards, unlike JxBrowser, where dispose releases the native browser.
	 */
	public void dispose() {
		for (DisposeListener l : disposeListeners) {
			l.browserDisposed(new DisposeEvent());
		}
	}

	/** Kept; the stand-in does not check certificates itself. */
	public void setHttpSecurityHandler(HttpSecurityHandler handler) {
		securityHandler = handler;
	}

	public Configurable getConfigurable() {
		return configurable;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public CookieStorage getCookieStorage() {
		return cookieStorage;
	}

	/**
	 * A plain empty panel that never shows the page, unlike the JxBrowser component, which
	 * displays it.
	 */
	public Component getComponent() {
		return component;
	}

	/** The component as drawn; at least one pixel. */
	public Image toImage(boolean wait) {
		// Paints the empty panel, so the image is blank rather than the rendered page as in
		// JxBrowser; the wait argument is ignored.
		BufferedImage image = new BufferedImage(Math.max(1, component.getWidth()), Math.max(1, component.getHeight()), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		component.paint(g);
		g.dispose();
		return image;
	}
}

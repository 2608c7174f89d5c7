// Stand-in for the JxBrowser 7 API: a browser: it loads pages on its own thread, firing the navigation callbacks and events in order, keeps the history, and plays the default actions of DOM events.
package com.teamdev.jxbrowser.internal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.SwingUtilities;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.BrowserSettings;
import com.teamdev.jxbrowser.browser.SavePageType;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.browser.callback.InjectCssCallback;
import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFileCallback;
import com.teamdev.jxbrowser.browser.callback.OpenFilesCallback;
import com.teamdev.jxbrowser.browser.callback.OpenPopupCallback;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.browser.event.StatusChanged;
import com.teamdev.jxbrowser.browser.event.TitleChanged;
import com.teamdev.jxbrowser.devtools.DevTools;
import com.teamdev.jxbrowser.dom.Node;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.dom.event.MouseEvent;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameDocumentLoadFinished;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.LoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.FormData;
import com.teamdev.jxbrowser.net.UploadData;
import com.teamdev.jxbrowser.ui.Bitmap;
import com.teamdev.jxbrowser.zoom.Zoom;
import com.teamdev.jxbrowser.zoom.ZoomLevel;

public class BrowserImpl extends Hub implements Browser, Navigation, BrowserSettings, Zoom, ZoomLevel, DevTools {
	final EngineImpl engine;
	private final FrameImpl main = new FrameImpl(this, true);
	private final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "page loader");
		t.setDaemon(true);
		return t;
	});
	private final List<String> history = new ArrayList<>();
	private int index = -1;
	private volatile String url = "about:blank", title = "";
	private volatile boolean closed, loading, stopped;
	boolean images = true;
	private double zoom;

	BrowserImpl(EngineImpl engine) {
		this.engine = engine;
	}

	/**
	 * Unlike the library, which renders the page, this stub draws the title, URL and page text as
	 * plain lines on a fixed 800 by 600 white image.
	 */
	public Bitmap bitmap() {
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 800, 600);
		g.setColor(Color.BLACK);
		int y = 20;
		for (String line : (title + "\n" + url + "\n" + main.document().map(Node::textContent).orElse("")).split("\n"))
			if (!line.isBlank() && y < 600) {
				g.drawString(line.trim(), 10, y);
				y += 16;
			}
		g.dispose();
		return new Picture(image);
	}

	/** The text a view shows. */
	public String text() {
		return title + " - " + url;
	}

	public synchronized void close() {
		if (closed)
			return;
		closed = true;
		loader.shutdown();
		engine.browsers.remove(this);
		fire(BrowserClosed.class, new Ev(this, main, url));
	}

	public DevTools devTools() {
		return this;
	}

	/** Set when DevTools were shown for this browser. */
	public volatile boolean devToolsShown;

	/**
	 * This stub only sets the flag, whereas the library opens a DevTools window.
	 */
	public void show() {
		devToolsShown = true;
	}

	public Engine engine() {
		return engine;
	}

	public boolean isClosed() {
		return closed;
	}

	public Optional<Frame> mainFrame() {
		return Optional.of(main);
	}

	public Navigation navigation() {
		return this;
	}

	public Browser browser() {
		return this;
	}

	/**
	 * Empty in this stub, so the size is ignored, whereas the library resizes the browser.
	 */
	public void resize(int width, int height) {
	}

	/**
	 * This stub writes only the parsed HTML to file and ignores dir and type, whereas the library
	 * also saves the page's resources into dir.
	 */
	public boolean saveWebPage(Path file, Path dir, SavePageType type) {
		try {
			Files.writeString(file, main.doc == null ? "" : main.doc.html);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public BrowserSettings settings() {
		return this;
	}

	public void enableImages() {
		images = true;
	}

	public void disableImages() {
		images = false;
	}

	/**
	 * The JavaScript and plugin switches do nothing in this stub, whereas the library turns those
	 * features on and off for the browser.
	 */
	public void enableJavaScript() {
	}

	public void disableJavaScript() {
	}

	public void enablePlugins() {
	}

	public void disablePlugins() {
	}

	public String title() {
		return title;
	}

	public String url() {
		return url;
	}

	public Zoom zoom() {
		return this;
	}

	public void in() {
		zoom += 0.5;
	}

	public void out() {
		zoom -= 0.5;
	}

	public ZoomLevel level() {
		return this;
	}

	public double value() {
		return zoom;
	}

	public synchronized boolean canGoBack() {
		return index > 0;
	}

	public synchronized boolean canGoForward() {
		return index < history.size() - 1;
	}

	public synchronized void goBack() {
		if (canGoBack())
			load(history.get(--index), "GET", null, false);
	}

	public synchronized void goForward() {
		if (canGoForward())
			load(history.get(++index), "GET", null, false);
	}

	public void reload() {
		load(url, "GET", null, false);
	}

	public void stop() {
		stopped = true;
	}

	public boolean isLoading() {
		return loading;
	}

	public void loadUrl(String url) {
		load(url, "GET", null, true);
	}

	void load(String address, String method, UploadData body, boolean addToHistory) {
		loading = true;
		stopped = false;
		loader.execute(() -> run(address, method, body, addToHistory));
	}

	private void run(String address, String method, UploadData body, boolean addToHistory) {
		try {
			StartNavigationCallback start = callback(StartNavigationCallback.class);
			if (start != null)
				start.on(new Ev(this, main, address));
			fire(NavigationStarted.class, new Ev(this, main, address));
			EngineImpl.Page page = engine.fetch(this, address, method, body);
			if (stopped || closed)
				return;
			synchronized (this) {
				if (addToHistory) {
					history.subList(index + 1, history.size()).clear();
					history.add(page.url());
					index++;
				}
			}
			url = page.url();
			build(main, page);
			loading = false;
			fire(LoadFinished.class, new Ev(this, main, url));
			Ev t = new Ev(this, main, url);
			t.text = title = main.doc.title;
			fire(TitleChanged.class, t);
		} catch (IOException | InterruptedException | RuntimeException e) {
			Ev failed = new Ev(this, main, address);
			failed.text = String.valueOf(e.getMessage());
			fire(FrameLoadFailed.class, failed);
		} finally {
			loading = false;
		}
	}

	/** Makes the document of a frame and fires its events; iframes load before the frame's FrameLoadFinished. */
	private void build(FrameImpl f, EngineImpl.Page page) throws IOException, InterruptedException {
		f.document(DomNode.parse(f, page.body(), page.url()));
		Ev e = new Ev(this, f, page.url());
		e.main = f.isMain();
		InjectJsCallback js = callback(InjectJsCallback.class);
		if (js != null)
			js.on(e);
		InjectCssCallback css = callback(InjectCssCallback.class);
		if (css != null && css.on(e) instanceof Reply r && r.value != null)
			f.scripts.add((String) r.value);
		fire(NavigationFinished.class, e);
		List<DomNode.El> frames = new ArrayList<>();
		for (DomNode.El el : elements(f.doc)) {
			String src = el.attributeValue(el.name.equals("LINK") ? "href" : "src");
			if (src.isEmpty())
				continue;
			boolean resource = el.name.equals("SCRIPT") || el.name.equals("IMG") && images
					|| el.name.equals("LINK") && el.attributeValue("rel").toLowerCase().contains("stylesheet");
			if (el.name.equals("IFRAME"))
				frames.add(el);
			else if (resource)
				try {
					engine.fetch(this, resolve(page.url(), src), "GET", null);
				} catch (IOException x) {
					// a missing resource does not stop the page
				}
		}
		fire(FrameDocumentLoadFinished.class, e);
		for (DomNode.El el : frames) {
			FrameImpl child = new FrameImpl(this, false);
			try {
				build(child, engine.fetch(this, resolve(page.url(), el.attributeValue("src")), "GET", null));
			} catch (IOException x) {
				fire(FrameLoadFailed.class, new Ev(this, child, el.attributeValue("src")));
			}
		}
		fire(FrameLoadFinished.class, e);
	}

	private static List<DomNode.El> elements(DomNode n) {
		List<DomNode.El> all = new ArrayList<>();
		for (Node k : n.kids) {
			if (k instanceof DomNode.El el) {
				all.add(el);
				all.addAll(elements(el));
			}
		}
		return all;
	}

	static String resolve(String base, String relative) {
		try {
			return new URL(new URL(base), relative).toString();
		} catch (IOException e) {
			return relative;
		}
	}

	/** The browser's part after a DOM event: context menu, status, links, popups, file choosers and form submits. */
	void act(DomEvent e) {
		DomNode t = e.target;
		String type = e.type.value();
		DomNode.El link = t.closest("A");
		String href = link == null ? "" : link.attributeValue("href");
		if (e instanceof DomEvent.Mouse m && type.equals("mousedown") && m.button == MouseEvent.Button.RIGHT) {
			ShowContextMenuCallback menu = callback(ShowContextMenuCallback.class);
			if (menu != null) {
				Ev p = new Ev(this, t.doc.frame, url);
				p.box = m.location;
				menu.on(p, new Reply(null));
			}
		} else if (type.equals("mouseover") && !href.isEmpty()) {
			Ev s = new Ev(this, t.doc.frame, url);
			s.text = resolve(t.doc.url, href);
			fire(StatusChanged.class, s);
		} else if (type.equals("click")) {
			String kind = t instanceof DomNode.El el ? el.attributeValue("type").toLowerCase() : "";
			if (t instanceof DomNode.Input in && kind.equals("file"))
				chooseFiles(in);
			else if (!href.isEmpty() && !href.startsWith("#") && !href.startsWith("javascript:")) {
				if (link.attributeValue("target").equals("_blank"))
					popup(resolve(t.doc.url, href));
				else
					load(resolve(t.doc.url, href), "GET", null, true);
			} else if ((t instanceof DomNode.Input && (kind.equals("submit") || kind.equals("image")))
					|| (t.name.equals("BUTTON") && (kind.isEmpty() || kind.equals("submit")))) {
				DomNode.El form = t.closest("FORM");
				if (form != null)
					form.dispatch(t.doc.createEvent(EventType.SUBMIT));
			}
		} else if (type.equals("submit") && t instanceof DomNode.Form form)
			submit(form);
	}

	private void chooseFiles(DomNode.Input in) {
		Ev p = new Ev(this, in.doc.frame, url);
		p.extensions = Arrays.stream(in.attributeValue("accept").split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
		Reply tell = new Reply(r -> {
			if ("open".equals(r.kind) && ((Path[]) r.value).length > 0) {
				in.file = ((Path[]) r.value)[0].toString();
				in.value("C:\\fakepath\\" + ((Path[]) r.value)[0].getFileName());
				in.dispatch(in.doc.createEvent(EventType.CHANGE));
			}
		});
		if (in.attributes().containsKey("multiple")) {
			OpenFilesCallback c = callback(OpenFilesCallback.class);
			if (c != null)
				c.on(p, tell);
		} else {
			OpenFileCallback c = callback(OpenFileCallback.class);
			if (c != null)
				c.on(p, tell);
		}
	}

	/** Opens a popup browser on the same engine; it loads after the Swing work the callbacks queued. */
	void popup(String address) {
		Ev p = new Ev(this, main, address);
		CreatePopupCallback create = callback(CreatePopupCallback.class);
		if (create != null)
			create.on(p);
		BrowserImpl popup = (BrowserImpl) engine.newBrowser();
		p.popup = popup;
		p.box = new Box(0, 0, 800, 600);
		OpenPopupCallback open = callback(OpenPopupCallback.class);
		if (open != null)
			open.on(p);
		SwingUtilities.invokeLater(() -> popup.loadUrl(address));
	}

	private void submit(DomNode.Form form) {
		List<FormData.Pair> pairs = new ArrayList<>();
		for (DomNode.El el : elements(form)) {
			String name = el.attributeValue("name"), kind = el.attributeValue("type").toLowerCase();
			if (name.isEmpty() || el.attrs.containsKey("disabled"))
				continue;
			if (el instanceof DomNode.Input in && !List.of("submit", "button", "image", "file", "reset").contains(kind)
					&& (!kind.equals("checkbox") && !kind.equals("radio") || in.attrs.containsKey("checked")))
				pairs.add(new Request.Pair(name, in.value()));
			else if (el instanceof DomNode.TextArea ta)
				pairs.add(new Request.Pair(name, ta.value()));
			else if (el instanceof DomNode.Select s)
				s.options().stream().filter(o -> o.isSelected()).forEach(o -> pairs.add(new Request.Pair(name, ((DomNode.Option) o).value())));
		}
		String action = resolve(form.doc.url, form.attributeValue("action").isEmpty() ? form.doc.url : form.attributeValue("action"));
		String enctype = form.attributeValue("enctype").toLowerCase();
		List<String[]> files = new ArrayList<>();
		for (DomNode.El el : elements(form))
			if (el instanceof DomNode.Input in && el.attributeValue("type").equalsIgnoreCase("file") && !in.value().isEmpty())
				files.add(new String[] { el.attributeValue("name"), in.file != null ? in.file : in.value() });
		if (form.attributeValue("method").equalsIgnoreCase("post") && enctype.equals("multipart/form-data"))
			try {
				load(action, "POST", Request.Multipart.of(pairs, files), true);
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		else if (form.attributeValue("method").equalsIgnoreCase("post") && enctype.equals("text/plain")) {
			StringBuilder text = new StringBuilder();
			for (FormData.Pair p : pairs)
				text.append(p.key()).append('=').append(p.value()).append("\r\n");
			load(action, "POST", new Request.Text(text.toString()), true);
		} else if (form.attributeValue("method").equalsIgnoreCase("post"))
			load(action, "POST", new Request.Form(pairs), true);
		else {
			StringBuilder query = new StringBuilder();
			for (FormData.Pair p : pairs)
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p.key(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(p.value(), StandardCharsets.UTF_8));
			load(action.replaceAll("[?#].*", "") + "?" + query, "GET", null, true);
		}
	}
}

package com.ixrorio.chromium.tabbedFactory;

/**
 * A tab's caption and content, paired for life.
 */
public class Tab {
	private final TabCaption caption;
	private final TabContent content;

	public Tab(TabCaption caption, TabContent content) {
		this.caption = caption;
		this.content = content;
	}

	public TabCaption getCaption() {
		return caption;
	}

	public TabContent getContent() {
		return content;
	}
}

/* Stand-in for the JxBrowser 2 API: the status text changed. */
package com.teamdev.jxbrowser.events;

public class StatusChangedEvent {
	private final String statusText;

	public StatusChangedEvent(String statusText) {
		this.statusText = statusText;
	}

	public String getStatusText() {
		return statusText;
	}
}

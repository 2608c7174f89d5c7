/* Stand-in for the JxBrowser 2 API: loading progress. */
package com.teamdev.jxbrowser.events;

public class ProgressChangedEvent {
	private final long currentProgress;
	private final long maxProgress;

	public ProgressChangedEvent(long currentProgress, long maxProgress) {
		this.currentProgress = currentProgress;
		this.maxProgress = maxProgress;
	}

	public long getCurrentProgress() {
		return currentProgress;
	}

	public long getMaxProgress() {
		return maxProgress;
	}
}

// Stand-in for the JxBrowser 7 API: the options an engine is made with.
package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;

public final class EngineOptions {
	private Path userDataDir;
	private String userAgent;

	private EngineOptions() {
	}

	/**
	 * This stub drops the rendering mode and all settings but user agent and data directory; the
	 * library applies them.
	 */
	public static Builder newBuilder(RenderingMode mode) {
		return new Builder();
	}

	public Path userDataDir() {
		return userDataDir;
	}

	/** The user agent set on the builder, or null. */
	public String userAgent() {
		return userAgent;
	}

	public static final class Builder {
		private final EngineOptions o = new EngineOptions();

		private Builder() {
		}

		public Builder addSwitch(String sw) {
			return this;
		}

		public Builder chromiumDir(Path dir) {
			return this;
		}

		public Builder disableChromiumTraffic() {
			return this;
		}

		public Builder disableWebSecurity() {
			return this;
		}

		public Builder enableIncognito() {
			return this;
		}

		public Builder enableProprietaryFeature(ProprietaryFeature feature) {
			return this;
		}

		public Builder userAgent(String userAgent) {
			o.userAgent = userAgent;
			return this;
		}

		public Builder userDataDir(Path dir) {
			o.userDataDir = dir;
			return this;
		}

		public EngineOptions build() {
			return o;
		}
	}
}

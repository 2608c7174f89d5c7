// Stand-in for the JxBrowser 7 API: a cookie value.
package com.teamdev.jxbrowser.cookie;

public final class Cookie {
	public final String domain;
	public String name = "", value = "", path = "/";

	private Cookie(String domain) {
		this.domain = domain;
	}

	public static Builder newBuilder(String domain) {
		return new Builder(new Cookie(domain));
	}

	public static final class Builder {
		private final Cookie c;

		private Builder(Cookie c) {
			this.c = c;
		}

		public Builder name(String name) {
			c.name = name;
			return this;
		}

		public Builder value(String value) {
			c.value = value;
			return this;
		}

		public Builder path(String path) {
			c.path = path;
			return this;
		}

		/**
		 * Returns the builder's own object, so later setters still change it, unlike JxBrowser.
		 */
		public Cookie build() {
			return c;
		}
	}
}

// Stand-in for the JxBrowser 7 API: a proxy setting.
package com.teamdev.jxbrowser.net.proxy;

public interface ProxyConfig {
}

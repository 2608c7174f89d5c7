package com.ixrorio.chromium.util;

/**
 * Marks a listener that handles recorded HTTP headers. It declares no members.
 */
public interface ChromeHeaderUtils {
}

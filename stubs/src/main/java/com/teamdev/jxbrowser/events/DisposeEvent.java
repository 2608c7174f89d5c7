/* Stand-in for the JxBrowser 2 API: a browser was disposed. */
package com.teamdev.jxbrowser.events;

public class DisposeEvent {
}

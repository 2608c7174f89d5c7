/* Stand-in for the JExplorer API: a navigation error status. */
package com.jniwrapper.win32.ie.event;

public class StatusCode {
}

// Stand-in for the JxBrowser 7 API: kinds of permission a page asks for.
package com.teamdev.jxbrowser.permission;

public enum PermissionType {
	AUDIO_CAPTURE, VIDEO_CAPTURE
}

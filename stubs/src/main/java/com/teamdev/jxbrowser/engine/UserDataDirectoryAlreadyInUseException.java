// Stand-in for the JxBrowser 7 API: the user data directory is used by another engine.
package com.teamdev.jxbrowser.engine;

public class UserDataDirectoryAlreadyInUseException extends RuntimeException {
	public UserDataDirectoryAlreadyInUseException(String message) {
		super(message);
	}
}

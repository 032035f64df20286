/*
 * Checked exception carrying a message and the underlying cause of a failed image load.
 */
package com.gartetor.image.loader;

public class LoadingException extends Exception {
	public LoadingException(String message, Throwable cause) {
		super(message, cause);
	}
}

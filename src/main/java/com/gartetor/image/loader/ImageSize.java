/*
 * Immutable width and height pair, readable only inside the image loader package.
 */
package com.gartetor.image.loader;

public class ImageSize {
	final int width;
	final int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

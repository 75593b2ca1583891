/*
 * Checked exception for content handling; the two-argument constructor keeps only the
 * MagickException as cause, so its message comes from that cause.
 */
package com.cyrirex.commons.cdn;

import magick.MagickException;

public class ContentHanlderException extends Exception {

	private static final long serialVersionUID = 2360067913251064477L;

	public ContentHanlderException(String message) {
		super(message);
	}

	public ContentHanlderException(String message, MagickException e) {
		super(e);
	}

}

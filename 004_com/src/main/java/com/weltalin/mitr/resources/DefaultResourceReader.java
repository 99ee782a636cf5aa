package com.weltalin.mitr.resources;

import com.weltalin.mitr.resource.AbstractDataParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text resource bundled with the application; the path given to splitLines is the one
 * opened.
 */
public final class DefaultResourceReader extends AbstractDataParser {

	private String path;

	protected byte[] readBytes(String url) throws IOException {
		// openStream takes no url, so the field is set before any stream the super call opens.
		path = url;
		return super.readBytes(url);
	}

	protected InputStream openStream() {
		// A path without a leading "/" is resolved against this class's package, and a missing
		// resource gives null.
		return getClass().getResourceAsStream(path);
	}
}

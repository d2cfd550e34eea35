/*
 * Reads the whole request body into memory when the wrapper is built and answers every later read
 * from that copy. getInputStream and getReader each start a fresh stream over the same bytes, so a
 * filter can call getBody and the chain can still read the full body. All text is decoded with the
 * request's character encoding, or UTF-8 when the request names none.
 */
package com.pelvemex.api.rest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Reads the request body once and serves it again, so that a filter can read it and the chain
 * still gets all of it.
 */
public class PelvemexRequestWrapper extends HttpServletRequestWrapper {
	private final byte[] body;
	private final String charset;

	public PelvemexRequestWrapper(HttpServletRequest request) throws IOException {
		super(request);
		charset = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8";
		// This consumes the wrapped request's stream, so the wrapper must be built before anything
		// else reads it; afterwards only the wrapper serves the body.
		body = request.getInputStream().readAllBytes();
	}

	public String getBody() throws IOException {
		return new String(body, charset);
	}

	@Override
	public ServletInputStream getInputStream() {
		// A new stream per call means each reader starts at byte 0 and sees the whole body,
		// however often it is asked for.
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream() {
			@Override
			public int read() {
				return in.read();
			}

			@Override
			public boolean isFinished() {
				// Becomes true once every byte is read; an empty body is finished at once.
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				// The bytes are already in memory, so a read never blocks.
				return true;
			}

			@Override
			public void setReadListener(ReadListener listener) {
				throw new IllegalStateException("The body is already read; no asynchronous reading");
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return new BufferedReader(new InputStreamReader(getInputStream(), charset));
	}
}

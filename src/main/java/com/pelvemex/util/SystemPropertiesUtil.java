/*
 * Fills the JVM system properties through one shared instance. Call setServletContext before
 * loadDefaultTomcatWebXml, which reads from that context. The custom file's location is looked up
 * in the system property pelvemex.custom.properties.path on every call, so an init parameter or
 * default loaded earlier can choose it. Running createCustomPropertiesIfNotExists before
 * loadAndSetCustomProperties keeps the load from failing on a missing file.
 */
package com.pelvemex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * Loads the settings into the system properties: the web app's context parameters, then the
 * default settings shipped in the WAR (which do not override what is already set), then the
 * custom settings file (which overrides).
 */
public class SystemPropertiesUtil {
	static final String DEFAULT_PROPERTIES = "pelvemex-default.properties";
	static final String CUSTOM_PROPERTIES_PATH = "pelvemex.custom.properties.path";

	private static final SystemPropertiesUtil instance = new SystemPropertiesUtil();

	private ServletContext servletContext;

	public static SystemPropertiesUtil getInstance() {
		return instance;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void loadDefaultTomcatWebXml() {
		// servletContext stays null until setServletContext runs.
		Enumeration<String> names = servletContext.getInitParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			System.setProperty(name, servletContext.getInitParameter(name));
		}
	}

	public void loadAndSetTruProperties() {
		// The class loader resolves the name from the classpath root. The try-with-resources
		// closes the stream, and a missing resource ends in IllegalStateException rather than an
		// IOException.
		try (InputStream in = SystemPropertiesUtil.class.getClassLoader().getResourceAsStream(DEFAULT_PROPERTIES)) {
			if (in == null) {
				throw new IllegalStateException(DEFAULT_PROPERTIES + " is not on the classpath");
			}
			Properties props = new Properties();
			props.load(in);
			for (String key : props.stringPropertyNames()) {
				// A value already set, for example by an init parameter or a -D flag, is kept, so
				// defaults fill only the gaps.
				if (System.getProperty(key) == null) {
					System.setProperty(key, props.getProperty(key));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Creates the custom settings file, empty, with its directories, when it does not exist.
	 */
	public void createCustomPropertiesIfNotExists() {
		Path path = customPropertiesPath();
		try {
			if (!Files.exists(path)) {
				// A bare file name has no parent, so no directories are made and the file lands in
				// the working directory.
				if (path.getParent() != null) {
					Files.createDirectories(path.getParent());
				}
				Files.createFile(path);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void loadAndSetCustomProperties() {
		// A missing file gives UncheckedIOException; an empty file sets nothing.
		try (InputStream in = Files.newInputStream(customPropertiesPath())) {
			Properties props = new Properties();
			props.load(in);
			for (String key : props.stringPropertyNames()) {
				System.setProperty(key, props.getProperty(key));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Path customPropertiesPath() {
		// When the property is unset, this fixed path under /tmp is used.
		return Paths.get(System.getProperty(CUSTOM_PROPERTIES_PATH, "/tmp/pelvemex/custom.properties"));
	}
}

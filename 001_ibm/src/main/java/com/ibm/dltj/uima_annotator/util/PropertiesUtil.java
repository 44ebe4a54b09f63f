package com.ibm.dltj.uima_annotator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Properties read from a class resource or a file, with typed getters.
 */
public class PropertiesUtil {

	private final Properties _properties = new Properties();

	/** The properties of a resource beside a class. */
	public PropertiesUtil(Class<?> anchor, String resource) throws IOException {
		InputStream in = anchor.getResourceAsStream(resource);
		if (in == null) {
			throw new FileNotFoundException(resource);
		}
		load(in);
	}

	public PropertiesUtil(File file) throws IOException {
		load(new FileInputStream(file));
	}

	private void load(InputStream in) throws IOException {
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			_properties.load(reader);
		}
	}

	public boolean containsKey(String key) {
		return _properties.containsKey(key);
	}

	/** The value split at commas, trimmed, without empty parts. */
	public List<String> getStringList(String key) {
		return getStringList(key, ",");
	}

	/** The value split at a regular expression, trimmed, without empty parts. */
	public List<String> getStringList(String key, String splitRegex) {
		List<String> list = new ArrayList<String>();
		String value = _properties.getProperty(key);
		if (value != null) {
			for (String part : value.split(splitRegex)) {
				if (!part.trim().isEmpty()) {
					list.add(part.trim());
				}
			}
		}
		return list;
	}

	public double getDouble(String key) {
		return Double.parseDouble(_properties.getProperty(key).trim());
	}

	/** The value as an int, or the default when the key is absent. */
	public int getInteger(String key, int defaultValue) {
		String value = _properties.getProperty(key);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}
}

/*
 * Supplies a ResourceBundle.Control that loads property bundles through a Reader in the charset
 * named by values[0], and offers values[1] as its only format. ResourceBundle asks getFormats for
 * the formats. It then calls newBundle for each candidate locale and moves to the next candidate
 * whenever newBundle returns null.
 */
package com.elrorio.ftpapplet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

class PropertyBundleControl
	extends ResourceBundle.Control
{
	/**
	 * Index 0 holds the charset used to read bundle files and index 1 the single accepted format,
	 * both set once in the static initializer.
	 */
	private static final String[] values;

	final LocalizedText text;

	PropertyBundleControl(
		LocalizedText text)
	{
		super();
		this.text = text;
	}

	@Override
	public List<String> getFormats(
		String name)
	{
		// The Control contract requires a NullPointerException for a null base name.
		if (name == null) {
			throw new NullPointerException();
		}
		return Arrays.asList(values[1]);
	}

	@Override
	public ResourceBundle newBundle(
			String name, Locale locale, String format, ClassLoader loader,
			boolean reload)
			throws IllegalAccessException, InstantiationException,
			IOException {
		boolean alternate = ControlFlags.alternate;
		if ((name == null) || (locale == null) || (format == null) ||
				(loader == null)) {
			throw new NullPointerException();
		}
		ResourceBundle bundle = null;
		// Any other format leaves bundle null, so the lookup falls back to the remaining
		// candidates.
		if (alternate || format.equals(values[1])) {
			String baseName;

			if (alternate) {
				baseName = format;
			}
			else {
				// For base name messages and Locale.FRANCE this gives messages_fr_FR, which
				// toResourceName turns into a slash-separated path ending in the format as
				// extension.
				baseName = toBundleName(name, locale);
			}
			String resourceName;
			resourceName = toResourceName(baseName, format);
			InputStream stream = null;
			// On reload the resource is opened through its URL so that caching can be switched
			// off; otherwise the class loader's stream is used directly.
			if (reload) {
				URL url = loader.getResource(resourceName);
				if (alternate || url != null) {
					URLConnection connection = url.openConnection();
					if (alternate) {
						stream = connection.getInputStream();
					}
					else if (connection != null) {
						// Disable caches to get fresh data for
						// reloading.
						connection.setUseCaches(false);
						stream = connection.getInputStream();
					}
				}
			}
			else {
				stream = loader.getResourceAsStream(resourceName);
			}
			if (stream != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(stream, values[0]));

				bundle = new PropertyResourceBundle(reader);

				// Closing the reader also closes the underlying stream.
				reader.close();
			}
		}
		return bundle;
	}

	static {
		// Fills both entries before any instance exists. Each one is built by XORing every
		// character with a key chosen by its position modulo 5.
		String[] tmp = new String[2];

		char[] tmp2 = "".toCharArray();
		int i = tmp2.length;
		for (int j = 0; i > j; j++) {
			char c1 = tmp2[j];
			int c2;

			switch (j % 5) {
				case 0:
					c2 = c1 ^ 0x26;
					break;
				case 1:
					c2 = c1 ^ 0x39;
					break;
				case 2:
					c2 = c1 ^ 0x7D;
					break;
				case 3:
					c2 = c1 ^ 0x57;
					break;
				default:
					c2 = c1 ^ 0x50;
					break;
			}
			tmp2[j] = (char) c2;
		}
		tmp[0] = new String(tmp2).intern();

		char[] tmp3 = "".toCharArray();
		i = tmp3.length;
		for (int j = 0; i > j; j++) {
			char c1 = tmp3[j];
			int c2;

			switch (j % 5) {
				case 0:
					c2 = c1 ^ 0x26;
					break;
				case 1:
					c2 = c1 ^ 0x39;
					break;
				case 2:
					c2 = c1 ^ 0x7D;
					break;
				case 3:
					c2 = c1 ^ 0x57;
					break;
				default:
					c2 = c1 ^ 0x50;
					break;
			}
			tmp3[j] = (char) c2;
		}
		tmp[1] = new String(tmp3).intern();

		values = tmp;
	}

}

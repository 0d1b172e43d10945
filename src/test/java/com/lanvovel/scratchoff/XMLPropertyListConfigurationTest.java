/*
 * Parses one fixed plist containing a doctype, nested dicts, an array and an empty string element.
 * It then checks that dotted keys return strings, maps and lists from the tree. Keys that are
 * absent, or that pass through a string or list, must return null.
 */
package com.lanvovel.scratchoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLPropertyListConfigurationTest {
	private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\"><dict>\n"
			+ "  <key>Title</key><string>Menu</string>\n"
			+ "  <key>MainList</key><dict>\n"
			+ "    <key>1</key><dict><key>Name</key><string>First</string>\n"
			+ "      <key>image-files</key><array><string>a.jpg</string><string>b.jpg</string></array></dict>\n"
			+ "    <key>2</key><dict><key>Name</key><string></string></dict>\n"
			+ "  </dict>\n"
			+ "</dict></plist>\n";

	/**
	 * A field initializer, so each test instance parses the plist afresh, and a parse error fails
	 * at construction.
	 */
	private final XMLPropertyListConfiguration config = new XMLPropertyListConfiguration(
			new ByteArrayInputStream(PLIST.getBytes(StandardCharsets.UTF_8)));

	@Test
	public void dottedKeysWalkNestedDictsAndArrays() {
		assertEquals("Menu", config.getConfigurationObject("Title"));
		assertEquals(2, ((HashMap<?, ?>) config.getConfigurationObject("MainList")).size());
		assertEquals("First", config.getConfigurationObject("MainList.1.Name"));
		assertEquals("", config.getConfigurationObject("MainList.2.Name"));
		// The array comes back as an ArrayList, which equals Arrays.asList with the same elements
		// in the same order.
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), config.getConfigurationObject("MainList.1.image-files"));
	}

	@Test
	public void missingKeysGiveNull() {
		assertNull(config.getConfigurationObject("MainList.3.Name"));
		assertNull(config.getConfigurationObject("MainList.1.Thumb"));
		// Title holds a String, so the walk stops there and returns null.
		assertNull(config.getConfigurationObject("Title.Name"));
		// The lookup does not index into arrays, so even element 0 gives null.
		assertNull(config.getConfigurationObject("MainList.1.image-files.0"));
	}
}

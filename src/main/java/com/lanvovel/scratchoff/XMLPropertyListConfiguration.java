/*
 * Parses a plist stream once, in the constructor, into nested HashMaps, ArrayLists and Strings,
 * then answers dotted-key lookups by walking that tree. readValue recurses into each dict or array
 * child, so the tree mirrors the XML nesting. getConfigurationObject descends only through maps,
 * so array elements cannot be reached by index. Parse errors surface as IllegalArgumentException
 * and read errors as IllegalStateException.
 */
package com.lanvovel.scratchoff;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads an XML property list (dict, array and string) and looks its values up by dotted keys,
 * e.g. "MainList.1.Name".
 */
public class XMLPropertyListConfiguration {
	private final HashMap<String, Object> mRoot;

	public XMLPropertyListConfiguration(InputStream stream) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, null);
			// Skips the XML declaration, the doctype and any whitespace up to the first element,
			// which require then insists is plist.
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			parser.require(XmlPullParser.START_TAG, null, "plist");
			// Moves to the root element, which the cast below assumes is a dict.
			parser.nextTag();
			mRoot = (HashMap<String, Object>) readValue(parser);
			stream.close();
		} catch (XmlPullParserException e) {
			throw new IllegalArgumentException("Not a property list", e);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the property list", e);
		}
	}

	/** Reads the element the parser stands on and leaves the parser on its end tag. */
	private Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		if (tag.equals("dict")) {
			HashMap<String, Object> dict = new HashMap<String, Object>();
			// nextTag returns END_TAG at the closing dict tag, which ends the loop. Each pass
			// reads one key element and then its value.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "key");
				String key = parser.nextText();
				// Steps from the key's end tag to the value's start tag, where readValue expects
				// to stand.
				parser.nextTag();
				dict.put(key, readValue(parser));
			}
			return dict;
		}
		if (tag.equals("array")) {
			ArrayList<Object> array = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				array.add(readValue(parser));
			}
			return array;
		}
		if (tag.equals("string")) {
			// nextText also leaves the parser on the end tag, as the loops above expect.
			return parser.nextText();
		}
		throw new XmlPullParserException("Unsupported element <" + tag + ">", parser, null);
	}

	/** Walks the dotted key through nested dicts; a key that isn't there gives null. */
	public Object getConfigurationObject(String key) {
		Object value = mRoot;
		// "MainList.1.Name" splits into MainList, 1 and Name. If a part meets a String or
		// ArrayList, the method returns null, so "Title.Name" gives null.
		for (String part : key.split("\\.")) {
			if (!(value instanceof HashMap)) {
				return null;
			}
			// A missing part yields null, which the next pass rejects, so a missing middle key
			// also ends in null.
			value = ((HashMap<String, Object>) value).get(part);
		}
		return value;
	}
}

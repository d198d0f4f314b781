package com.gardatec.selenagomezwallpapers.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the pictures of a category's RSS 2.0 feed. Each item's guid is the picture id and the url
 * attribute of its enclosure is the thumbnail url.
 */
public class RssXmlParser {

	public static class Item {
		public final String pictureId;
		public final String url;

		private Item(String pictureId, String url) {
			this.pictureId = pictureId;
			this.url = url;
		}
	}

	/**
	 * Returns the feed's items in feed order. An item without an enclosure has no picture and is
	 * left out. A missing stream throws IOException.
	 */
	public List<Item> parseThumbUrls(InputStream in) throws XmlPullParserException, IOException {
		if (in == null) {
			throw new IOException("No feed to parse");
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);

		List<Item> items = new ArrayList<Item>();
		boolean inItem = false;
		String pictureId = null;
		String url = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("item")) {
					inItem = true;
					pictureId = null;
					url = null;
				} else if (inItem && name.equals("guid")) {
					pictureId = parser.nextText();
				} else if (inItem && name.equals("enclosure")) {
					url = parser.getAttributeValue(null, "url");
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
				if (url != null) {
					items.add(new Item(pictureId, url));
				}
				inItem = false;
			}
		}
		return items;
	}

	/**
	 * Returns the thumbnail url of the feed's first picture, or null when it has none.
	 */
	public String parseThumbUrl(InputStream in) throws XmlPullParserException, IOException {
		List<Item> items = parseThumbUrls(in);
		return items.isEmpty() ? null : items.get(0).url;
	}
}

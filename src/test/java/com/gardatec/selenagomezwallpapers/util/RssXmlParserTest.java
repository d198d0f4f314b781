/*
 * Feeds RssXmlParser small RSS 2.0 documents built in memory. Each item with an enclosure becomes
 * one Item, in feed order, with its guid as picture id. parseThumbUrl gives the first such url. A
 * feed without items gives an empty list and null, and non-XML or missing input throws.
 */
package com.gardatec.selenagomezwallpapers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.gardatec.selenagomezwallpapers.AppTest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParserException;

public class RssXmlParserTest extends AppTest {
	/**
	 * Wraps the item markup in an XML declaration plus rss and channel elements, and returns it as
	 * a UTF-8 byte stream.
	 */
	private static InputStream feed(String items) {
		String rss = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Kim</title>" + items + "</channel></rss>";
		return new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void itemsKeepFeedOrderAndNeedAnEnclosure() throws Exception {
		// The middle item has no enclosure and is dropped, leaving 2. The first item's isPermaLink
		// attribute and the third's enclosure-before-guid order don't change what is read.
		String items = "<item><guid isPermaLink=\"false\">b</guid><enclosure url=\"http://x/b-150x150.jpg\" type=\"image/jpeg\"/></item>"
				+ "<item><title>text only</title><guid>t</guid></item>"
				+ "<item><enclosure url=\"http://x/a-150x150.png\"/><guid>a</guid></item>";
		List<RssXmlParser.Item> parsed = new RssXmlParser().parseThumbUrls(feed(items));
		assertEquals(2, parsed.size());
		assertEquals("b", parsed.get(0).pictureId);
		assertEquals("http://x/b-150x150.jpg", parsed.get(0).url);
		assertEquals("a", parsed.get(1).pictureId);
		assertEquals("http://x/a-150x150.png", parsed.get(1).url);
		assertEquals("http://x/b-150x150.jpg", new RssXmlParser().parseThumbUrl(feed(items)));
	}

	@Test
	public void emptyFeedHasNoPictures() throws Exception {
		assertTrue(new RssXmlParser().parseThumbUrls(feed("")).isEmpty());
		assertNull(new RssXmlParser().parseThumbUrl(feed("")));
	}

	@Test
	public void badOrMissingFeedThrowsWhatTheScreensCatch() {
		InputStream notXml = new ByteArrayInputStream("Not found".getBytes(StandardCharsets.UTF_8));
		// Plain text fails as XmlPullParserException, while a null stream fails as IOException.
		assertThrows(XmlPullParserException.class, () -> new RssXmlParser().parseThumbUrls(notXml));
		assertThrows(IOException.class, () -> new RssXmlParser().parseThumbUrls(null));
	}
}

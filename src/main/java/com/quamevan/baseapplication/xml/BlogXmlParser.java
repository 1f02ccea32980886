/*
 * Downloads a list of blog records and returns each active one as a Blog with a title, URL and
 * photo. Two flags gate reading: newBlog is set by every "record" start tag after the first, and
 * activeBlog by an "ativo" start tag in any case. Fields are read only while both flags hold, and
 * a blog is listed at a record end tag under the same condition. Any exception returns null.
 */
package com.quamevan.baseapplication.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.baseapplication.model.Blog;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.IOUtilities;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class BlogXmlParser {
	private static final String TAG = "BlogXmlParser";
	private static final String ITEM = "record";

	private static final String NAME = "nome";
	private static final String URL = "url";
	private static final String IMAGE = "foto";
	private static final String ACTIVE = "ativo";

	/*
		Método para fazer o parser do xml dos blogs do DA
	 */
	public static ArrayList<Blog> parse(Context context, String url) {
		InputStream stream = null;
		try {
			ArrayList<Blog> listBlog = new ArrayList<Blog>();
			Blog blog = null;
			XmlPullParser parser = Xml.newPullParser();
			String currentKey = "";

			stream = HttpManager.loadUrl(url);
			parser.setInput(stream, null);
			int eventType = parser.getEventType();

			boolean firstTime = true;
			boolean newBlog = false;
			boolean activeBlog = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					currentKey = parser.getName();

					if (currentKey.equalsIgnoreCase(ITEM)) {
						// The first record start tag only clears firstTime and never opens a blog.
						if (firstTime) {
							firstTime = false;
						} else {
							newBlog = true;
						}
					}

					if (currentKey.equals("user_mentions")) {
						System.out.println();
					}

					if (newBlog && activeBlog) {
						if (currentKey.equalsIgnoreCase(NAME)) {
							// Each nome starts a new Blog, so it must precede url and foto;
							// otherwise those calls hit a null blog and the whole result becomes
							// null.
							blog = new Blog();
							blog.setTitle(parser.nextText());
						} else if (currentKey.equalsIgnoreCase(URL)) {
							blog.setUrl("http://" + parser.nextText());
						} else if (currentKey.equalsIgnoreCase(IMAGE)) {
							// A photo is kept only when a URL was read before it in the same blog.
							if (blog.getUrl() != null) {
								blog.setImage(parser.nextText());
							}
						}
					} else {
						if (currentKey.equalsIgnoreCase(ACTIVE)) {
							activeBlog = true;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {

					// This end test matches "ativo" exactly and case-sensitively, unlike the start
					// test. Listing a record leaves activeBlog as it was.
					if (ACTIVE.equals(parser.getName())) {
						activeBlog = false;
					}
					else if (ITEM.equals(parser.getName())) {
						if (newBlog && activeBlog) {
							listBlog.add(blog);
							newBlog = false;
						}
					}
				}

				eventType = parser.next();
			}
			return listBlog;
		} catch (Exception ex) {
			return null;
		} finally {
			IOUtilities.closeStream(stream);
		}

	}

}

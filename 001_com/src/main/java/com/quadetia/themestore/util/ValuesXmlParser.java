package com.quadetia.themestore.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.HashMap;

/** Reads an Android values file (<resources><string name="k">v</string>...) into name/value pairs. */
public class ValuesXmlParser {

	private final HashMap<String, String> values = new HashMap<String, String>();

	public void parse(InputStream in) throws Exception {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, null);
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getAttributeValue(null, "name");
				} else if (event == XmlPullParser.TEXT && name != null) {
					values.put(name, parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					name = null;
				}
			}
		} finally {
			in.close();
		}
	}

	/** Null when the file named no such value. */
	public String getValue(String name) {
		return values.get(name);
	}
}

// Stand-in for ksoap2 (not served by any registry): a SOAP 1.1 envelope that writes its request
// body and reads the answer's body, with only the members that the app uses.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
	/** SOAP 1.1, the only version that the app sends. */
	public static final int VER11 = 110;
	/** Namespace of the SOAP 1.1 envelope. */
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;

	/** @param version VER11, the only version that the stand-in writes */
	public SoapEnvelope(int version) {
	}

	/** Writes the whole request: the envelope around what writeBody writes. */
	public void write(StringBuilder out) {
		// Unlike ksoap2, whose write takes an XmlSerializer, this stub appends plain text to a
		// StringBuilder and always writes SOAP 1.1.
		out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		out.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		writeBody(out);
		out.append("</soap:Body></soap:Envelope>");
	}

	protected void writeBody(StringBuilder out) {
	}

	/**
	 * Reads the answer up to the first element of its body and hands that to parseBody. (A fault
	 * comes with HTTP status 500, on which HttpTransportSE throws before parsing.)
	 */
	public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if ("Header".equals(parser.getName())) {
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			parseBody(parser);
		}
	}

	protected void parseBody(XmlPullParser parser) throws XmlPullParserException, IOException {
	}

	/** Skips the element that the parser stands on, with everything inside it. */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}

// Stand-in for ksoap2 (not served by any registry): the envelope that carries a SoapObject out
// and reads the answer's result, with only the members that the app uses.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Set for .NET services, as the app always does; the stand-in writes every request that way:
	 * the properties in the method's namespace, as ASMX reads them.
	 */
	public boolean dotNet;
	/** The answer's element, once parsed. */
	private SoapObject response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first child of the answer's element (for ASMX, the text of MethodNameResult), or null. */
	public Object getResponse() {
		// Answer text comes back here as a String, where ksoap2 gives a SoapPrimitive.
		return response == null || response.propertyValues.isEmpty() ? null : response.propertyValues.get(0);
	}

	@Override
	protected void writeBody(StringBuilder out) {
		SoapObject request = (SoapObject) bodyOut;
		out.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (int i = 0; i < request.propertyNames.size(); i++) {
			String name = request.propertyNames.get(i);
			Object value = request.propertyValues.get(i);
			out.append('<').append(name).append('>');
			out.append(escape(value == null ? "" : value.toString()));
			out.append("</").append(name).append('>');
		}
		out.append("</").append(request.name).append('>');
	}

	/** Reads the answer's element: each child element becomes a property holding its text. */
	@Override
	protected void parseBody(XmlPullParser parser) throws XmlPullParserException, IOException {
		response = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			response.addProperty(parser.getName(), parser.nextText());
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

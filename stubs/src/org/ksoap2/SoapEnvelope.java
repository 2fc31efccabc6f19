/*
 * Stand-in for ksoap2-android (org.ksoap2.SoapEnvelope): the SOAP envelope around bodyOut (written
 * as request XML) and bodyIn (read from the response XML).
 */
package org.ksoap2;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public abstract class SoapEnvelope {

	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyIn;
	public Object bodyOut;
	public final int version;
	public final String env;

	public SoapEnvelope(int version) {
		this.version = version;
		this.env = version == VER12 ? ENV2003 : ENV;
	}

	/** The whole request document. */
	public String toXml() {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		out.append("<v:Envelope xmlns:v=\"").append(env).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\"><v:Header /><v:Body>");
		writeBody(out);
		return out.append("</v:Body></v:Envelope>").toString();
	}

	/** Reads a response document; a Fault becomes bodyIn as a SoapFault. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlPullParserException(e.getMessage());
		}
		Element body = firstChild(root, "Body");
		Element content = body == null ? null : firstChild(body, null);
		if (content == null) {
			throw new XmlPullParserException("no SOAP Body in response");
		}
		// For a SOAP 1.2 fault, whose parts are Code and Reason, this stub finds no faultcode or
		// faultstring and builds a SoapFault with both null, whereas ksoap2-android builds a
		// SoapFault12 for VER12.
		if ("Fault".equals(content.getLocalName())) {
			Element code = firstChild(content, "faultcode");
			Element text = firstChild(content, "faultstring");
			bodyIn = new SoapFault(code == null ? null : code.getTextContent(), text == null ? null : text.getTextContent());
		} else {
			readBody(content);
		}
	}

	/** First child element with the given local name (any name when null). */
	protected static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	protected abstract void writeBody(StringBuilder out);

	protected abstract void readBody(Element content);
}

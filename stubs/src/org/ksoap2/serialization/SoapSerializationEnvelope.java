/*
 * Stand-in for ksoap2-android (org.ksoap2.serialization.SoapSerializationEnvelope): writes bodyOut
 * (a SoapObject whose properties are strings, numbers, SoapObjects or KvmSerializables) and reads
 * the response body into SoapObject / SoapPrimitive trees.
 * dotNet: children are in the method's namespace and carry no xsi:type; otherwise the method
 * element is prefixed, children are unqualified and typed.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	private final Map<Class<?>, String> typeNames = new HashMap<Class<?>, String>();
	private String bodyNamespace;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** Objects of clazz are written with i:type="n0:name", n0 being the body's namespace. */
	public void addMapping(String namespace, String name, Class clazz) {
		typeNames.put(clazz, name);
	}

	/** The response value: bodyIn's only child, a Vector of all its children, or null when empty. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		KvmSerializable body = (KvmSerializable) bodyIn;
		if (body == null || body.getPropertyCount() == 0) {
			return null;
		}
		if (body.getPropertyCount() == 1) {
			return body.getProperty(0);
		}
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < body.getPropertyCount(); i++) {
			all.add(body.getProperty(i));
		}
		return all;
	}

	@Override
	protected void writeBody(StringBuilder out) {
		if (!(bodyOut instanceof SoapObject)) {
			return;
		}
		SoapObject body = (SoapObject) bodyOut;
		bodyNamespace = body.getNamespace();
		String tag = dotNet ? body.getName() : "n0:" + body.getName();
		out.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyNamespace)).append("\">");
		writeProperties(out, body);
		out.append("</").append(tag).append('>');
	}

	private void writeProperties(StringBuilder out, KvmSerializable object) {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			PropertyInfo info = new PropertyInfo();
			object.getPropertyInfo(i, null, info);
			writeElement(out, info.name, object.getProperty(i));
		}
	}

	private void writeElement(StringBuilder out, String name, Object value) {
		out.append('<').append(name);
		if (value == null) {
			out.append(" i:nil=\"true\" />");
			return;
		}
		if (value instanceof SoapObject) {
			SoapObject so = (SoapObject) value;
			if (so.getNamespace() != null && !so.getNamespace().equals(bodyNamespace)) {
				out.append(" xmlns=\"").append(escape(so.getNamespace())).append('"');
			}
		} else if (!dotNet) {
			String type = typeNames.containsKey(value.getClass()) ? "n0:" + typeNames.get(value.getClass())
					: value instanceof KvmSerializable ? null : xsdType(value);
			if (type != null) {
				out.append(" i:type=\"").append(type).append('"');
			}
		}
		out.append('>');
		if (value instanceof KvmSerializable) {
			writeProperties(out, (KvmSerializable) value);
		} else {
			out.append(escape(value.toString()));
		}
		out.append("</").append(name).append('>');
	}

	private static String xsdType(Object value) {
		if (value instanceof Integer) {
			return "d:int";
		}
		if (value instanceof Long) {
			return "d:long";
		}
		if (value instanceof Boolean) {
			return "d:boolean";
		}
		if (value instanceof Double || value instanceof Float) {
			return "d:double";
		}
		return "d:string";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	protected void readBody(Element content) {
		bodyIn = readObject(content);
	}

	/** An element with child elements becomes a SoapObject, else a SoapPrimitive (null when xsi:nil). */
	private static Object read(Element element) {
		if (firstChild(element, null) != null) {
			return readObject(element);
		}
		if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
			return null;
		}
		return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), element.getTextContent());
	}

	private static SoapObject readObject(Element element) {
		SoapObject so = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				PropertyInfo info = new PropertyInfo();
				info.name = n.getLocalName();
				info.namespace = n.getNamespaceURI();
				info.setValue(read((Element) n));
				so.addProperty(info);
			}
		}
		return so;
	}
}

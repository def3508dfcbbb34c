package oracle.spatial.util.citygml;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

// This class defines a set of utility methods that are shared amongst the other StAX-reader classes.
public abstract class StAXReader {
	protected XMLStreamReader reader = null;

	public StAXReader(XMLStreamReader reader) {
		this.reader = reader;
	}

	/**
	 * Null for text, comment and document events, where getLocalName is not allowed.
	 */
	protected String getCurrentElementName() {
		if (reader.isStartElement() || reader.isEndElement()) {
			return reader.getLocalName();
		}
		return null;
	}

	protected String readAttributeValue(String namespaceURI, String attrName) {
		String value = null;
		if (reader.isStartElement()) {
			value = reader.getAttributeValue(namespaceURI, attrName);
		}
		return value;
	}

	// reads all attributes of the current start element, keyed by their local name.
	protected Map<String, String> readAttributeValues() {
		Map<String, String> attrMap = new HashMap<String, String>();
		if (reader.isStartElement() && reader.getAttributeCount() > 0) {
			String key = null;
			String value = null;
			int numAttributes = reader.getAttributeCount();
			for (int i = 0; i < numAttributes; i++) {
				key = reader.getAttributeName(i).getLocalPart();
				value = reader.getAttributeValue(i);
				attrMap.put(key, value);
			}
		}
		return attrMap;
	}

	// method reads the text value of an element and advances the reader past the end-element event of the element.
	protected String readTextElement(String namespaceURI, String localPart)
			throws XMLStreamException {
		String elementText = null;
		QName qname = reader.getName();
		// Both comparisons need a non-null argument match: a null namespaceURI never equals the
		// element's URI, which StAX returns as an empty string when there is none.
		if (qname.getNamespaceURI().equals(namespaceURI) && qname.getLocalPart().equals(localPart)) {
			// getElementText leaves the reader on the end element and throws if the element has
			// child elements.
			elementText = reader.getElementText();
			reader.next(); // advance past the end-element event of the element.
		}
		return elementText;
	}

	protected double[] readDoubleArray() throws XMLStreamException {
		double doubleArray[] = null;
		if (reader.isStartElement()) {
			String stringValue = reader.getElementText();
			// Trimming first avoids an empty first token; an empty element still gives one empty
			// token and parseDouble throws NumberFormatException.
			String s[] = stringValue.trim().split("\\s+");
			doubleArray = new double[s.length];
			for (int i = 0; i < s.length; i++) {
				doubleArray[i] = Double.parseDouble(s[i]);
			}
			reader.next();
		}
		return doubleArray;
	}

	// method reads whitespace-separated numeric element contents, e.g. the geometric coordinates of gml:pos,
	// and advances the reader past the end-element event of the element.
	// this method requires explicitly specifying the namespace and local part of the element.
	protected double[] readDoubleArray(String namespaceURI, String localPart)
			throws XMLStreamException {
		double doubleArray[] = null;
		if (reader.isStartElement()
				&& reader.getName().getNamespaceURI().equals(namespaceURI)
				&& reader.getName().getLocalPart().equals(localPart)) {
			doubleArray = readDoubleArray();
		}
		return doubleArray;
	}

	// method assumes that the reader is at the start element representing a numeric element e.g. xlos:width.
	// reads the element and moves the reader to the next event.
	protected double readDouble() throws XMLStreamException {
		// -1.0 is returned when the reader is not at a start element, so it cannot be told apart
		// from a real -1.0 value.
		double doubleValue = -1.0;
		if (reader.isStartElement()) {
			String stringValue = reader.getElementText();
			// Text is not trimmed here; Double.parseDouble tolerates surrounding whitespace but
			// throws on empty text.
			doubleValue = Double.parseDouble(stringValue);
			reader.next();
		}
		return doubleValue;
	}
}

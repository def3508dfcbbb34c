/*
 * Reads the XLink attributes type, href, role, arcrole, title, show and actuate from the current
 * start element of the wrapped stream reader. Each getter returns null when the reader is not on a
 * start element or the attribute is absent, and none of them moves the reader.
 */
package oracle.spatial.util.citygml;

import javax.xml.stream.XMLStreamReader;

public class StAXXLinkReader extends StAXReader {
	public static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";

	public static final String XLINK_TYPE = "type";
	public static final String XLINK_HREF = "href";
	public static final String XLINK_ROLE = "role";
	public static final String XLINK_ARC_ROLE = "arcrole";
	public static final String XLINK_TITLE = "title";
	public static final String XLINK_SHOW = "show";
	public static final String XLINK_ACTUATE = "actuate";

	public StAXXLinkReader(XMLStreamReader reader) {
		super(reader);
	}

	protected String readXLinkTypeAttribute() {
		return readAttributeValue(XLINK_NAMESPACE, XLINK_TYPE);
	}

	/**
	 * The lookup is qualified by the XLink namespace URI, so an href attribute without that
	 * namespace is not found and null is returned.
	 */
	protected String readXLinkHrefAttribute() {
		return readAttributeValue(XLINK_NAMESPACE, XLINK_HREF);
	}

	protected String readXLinkRoleAttribute() {
		return readAttributeValue(XLINK_NAMESPACE, XLINK_ROLE);
	}

	protected String readXLinkArcRoleAttribute() {
		return readAttributeValue(XLINK_NAMESPACE, XLINK_ARC_ROLE);
	}

	protected String readXLinkTitleAttribute() {
		return readAttributeValue(XLINK_NAMESPACE, XLINK_TITLE);
	}

	protected String readXLinkShowAttribute() {
		return readAttributeValue(XLINK_NAMESPACE, XLINK_SHOW);
	}

	protected String readXLinkActuateAttribute() {
		return readAttributeValue(XLINK_NAMESPACE, XLINK_ACTUATE);
	}
}

/*
 * Reads GML content from a StAX cursor that callers place on an element: the id, remoteSchema and
 * codeSpace attributes, description and name texts, and the boundedBy envelope. readGMLBoundedBy
 * steps from boundedBy into its Envelope, EnvelopeWithTimePeriod or Null child and passes the
 * coordinate children to retrieveGMLEnvelopeGeometry. That method picks a reader by the current
 * local name and turns the numbers into a rectangle JGeometry. Every method drives the one
 * XMLStreamReader inherited from StAXReader, so calls must follow document order. Most element
 * readers return null and leave the cursor where it is when the current element is not the
 * expected one, and move past its end tag when it is.
 */
package oracle.spatial.util.citygml;

import java.util.Arrays;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.spatial.geometry.JGeometry;

public class StAXGMLReader extends StAXReader {
	// gml namespace
	public static final String GML_NAMESPACE = "http://www.opengis.net/gml";
	public static final String GML_ID_ATTRIBUTE = "id";
	public static final String GML_DESCRIPTION_ELEMENT = "description";
	// gml name element and its different variants.
	public static final String GML_NAME_ELEMENT = "name";
	public static final String GML_COORDINATE_OPERATION_NAME_ELEMENT = "coordinateOperationName";
	public static final String GML_CS_NAME_ELEMENT = "csName";
	public static final String GML_DATUM_NAME_ELEMENT = "datumName";
	public static final String GML_ELLIPSOID_NAME_ELEMENT = "ellipsoidName";
	public static final String GML_GROUP_NAME_ELEMENT = "groupName";
	public static final String GML_MERIDIAN_NAME_ELEMENT = "meridianName";
	public static final String GML_METHOD_NAME_ELEMENT = "methodName";
	public static final String GML_PARAMETER_NAME_ELEMENT = "parameterName";
	public static final String GML_SRS_NAME_ELEMENT = "srsName";

	public static final String GML_CODESPACE_ATTRIBUTE = "codeSpace";
	public static final String GML_REMOTE_SCHEMA = "remoteSchema";

	public static final String GML_BOUNDED_BY_ELEMENT = "boundedBy";
	// different gml elements surrounding the bounding box of a feature.
	public static final String GML_ENVELOPE = "Envelope";
	public static final String GML_ENVELOPE_WITH_TIME_PERIOD = "EnvelopeWithTimePeriod";
	public static final String GML_NULL = "Null";

	public static final String GML_LOWER_CORNER = "lowerCorner";
	public static final String GML_UPPER_CORNER = "upperCorner";
	public static final String GML_COORD = "coord";
	public static final String GML_POS = "pos";
	public static final String GML_COORDINATES = "coordinates";
	public static final String GML_TIME_POSITION = "timePosition";

	public static final String GML_FEATURE_MEMBER = "featureMember";

	/**
	 * A single element-info triplet starting at ordinate 1, which JGeometry reads as an exterior
	 * ring given by its two corner points, so the ordinate array holds the lower corner followed
	 * by the upper corner.
	 */
	public static final int[] ELEM_INFO_RECTANGLE_POLYGON = {
			1, 1003, 3
	};

	/**
	 * Polygon gtypes paired with the rectangle element info: two-value corners make a
	 * two-dimensional rectangle, three-value corners a three-dimensional one.
	 */
	public static final int GTYPE_2D_POLYGON = 2003;
	public static final int GTYPE_3D_POLYGON = 3003;

	/**
	 * Built in the constructor over the same XMLStreamReader, so advancing either reader moves the
	 * other's position too.
	 */
	protected StAXXLinkReader xLinkReader = null;

	protected StAXGMLReader(XMLStreamReader reader) {
		super(reader);
		xLinkReader = new StAXXLinkReader(reader);
	}

	protected String readGMLIDAttribute() {
		return readAttributeValue(GML_NAMESPACE, GML_ID_ATTRIBUTE);
	}

	protected String readGMLRemoteSchemaAttribute() {
		return readAttributeValue(GML_NAMESPACE, GML_REMOTE_SCHEMA);
	}

	protected String readGMLCodeSpaceAttribute() {
		// the GML_NAMESPACE is not required to be specified for gml:codeSpace.
		return readAttributeValue(null, GML_CODESPACE_ATTRIBUTE);
	}

	protected String readGMLDescriptionElement() throws XMLStreamException {
		return readTextElement(GML_NAMESPACE, GML_DESCRIPTION_ELEMENT);
	}

	/**
	 * Returns null without moving the cursor when the element is outside the GML namespace or is
	 * not gml:name or one of its nine variants. Callers can therefore try it as one alternative
	 * among several. getName requires the reader to be on a start or end element.
	 */
	protected String readGMLNameElement() throws XMLStreamException {
		String nameValue = null;
		// determine which type of gml name element we are dealing with.
		QName qname = reader.getName();
		if (qname.getNamespaceURI().equals(GML_NAMESPACE)) {
			String localName = qname.getLocalPart();
			if ((localName.equals(GML_NAME_ELEMENT))
					|| (localName.equals(GML_COORDINATE_OPERATION_NAME_ELEMENT))
					|| (localName.equals(GML_CS_NAME_ELEMENT))
					|| (localName.equals(GML_DATUM_NAME_ELEMENT))
					|| (localName.equals(GML_ELLIPSOID_NAME_ELEMENT))
					|| (localName.equals(GML_GROUP_NAME_ELEMENT))
					|| (localName.equals(GML_MERIDIAN_NAME_ELEMENT))
					|| (localName.equals(GML_METHOD_NAME_ELEMENT))
					|| (localName.equals(GML_PARAMETER_NAME_ELEMENT))
					|| (localName.equals(GML_SRS_NAME_ELEMENT))) {
				nameValue = readTextElement(GML_NAMESPACE, localName);
			}
		}
		return nameValue;
	}

	/**
	 * Only acts when positioned on a gml:boundedBy start tag; otherwise it returns at once and
	 * leaves the reader untouched. The envelope, attributes and time positions it finds are
	 * printed to standard output, not returned.
	 */
	protected void readGMLBoundedBy() throws XMLStreamException {
		JGeometry envelopeGeometry = null;
		if (reader.isStartElement() && reader.getNamespaceURI().equals(GML_NAMESPACE)
				&& reader.getLocalName().equals(GML_BOUNDED_BY_ELEMENT)) {
			System.out.println("Found gml:boundedBy element");
			// Skips whitespace between boundedBy and its child.
			reader.nextTag(); // advance to gml:Envelope or gml:Null element.
			QName qname = reader.getName();
			if (qname.getNamespaceURI().equals(GML_NAMESPACE)) {
				// current element is either gml:Envelope or gml:EnvelopeWithTimePeriod.
				if (qname.getLocalPart().equals(GML_ENVELOPE)
						|| qname.getLocalPart().equals(GML_ENVELOPE_WITH_TIME_PERIOD)) {
					System.out.println("Processing contents of GML_ENVELOPE");
					// read the attributes of the envelope element e.g. the srs attribute.
					Map<String, String> attributes = readAttributeValues();
					StAXCityGMLUtilities.printMapElements(attributes);

					// Again whitespace before the coordinate child is skipped.
					reader.nextTag(); // advance to the child element holding the coordinates.
					// Consumes the corner or coordinate elements and leaves the reader on the
					// event after the last one it read.
					envelopeGeometry = retrieveGMLEnvelopeGeometry();
					System.out.println("Geometry: " + envelopeGeometry);
					// The gml:EnvelopeWithTimePeriod gml element can hold two gml:timePosition elements.
					if (qname.getLocalPart().equals(GML_ENVELOPE_WITH_TIME_PERIOD)
							&& reader.getName().getLocalPart().equals(GML_TIME_POSITION)) {
						attributes = readAttributeValues();
						StAXCityGMLUtilities.printMapElements(attributes);
						String timePosition1 = readGMLTimePositionElement();
						System.out.println("Time Position 1: " + timePosition1);
						attributes = readAttributeValues();
						StAXCityGMLUtilities.printMapElements(attributes);
						String timePosition2 = readGMLTimePositionElement();
						System.out.println("Time Position 2: " + timePosition2);
					}
				} else if (qname.getLocalPart().equals(GML_NULL)) {
					// readTextElement moves past the gml:Null end tag, so the next() below moves
					// one event further.
					String nullValue = readTextElement(GML_NAMESPACE, GML_NULL);
					System.out.println("gml:Null value: " + nullValue);
				}
			}
			// Steps one event past whatever event the chosen branch left the reader on.
			reader.next();
		}
	}

	// special method: reading depends on what element the reader is currently at.
	protected JGeometry retrieveGMLEnvelopeGeometry() throws XMLStreamException {
		JGeometry envelopeGeometry = null;
		double coords[] = null;
		// getLocalName needs the reader on a start or end element. The namespace is not checked
		// here but inside each element reader, so a same-named element from another namespace
		// gives null coordinates and therefore a null geometry.
		if (reader.getLocalName().equals(GML_LOWER_CORNER)) {
			Map<String, String> attributes = readAttributeValues();
			StAXCityGMLUtilities.printMapElements(attributes);
			double lowerCornerCoords[] = readGMLLowerCornerElement();
			attributes = readAttributeValues();
			StAXCityGMLUtilities.printMapElements(attributes);
			// Reads the upper corner straight after the lower one. It gets an array only when the
			// event after lowerCorner's end tag is upperCorner's start tag; otherwise it gets
			// null.
			double upperCornerCoords[] = readGMLUpperCornerElement();
			System.out.println("Lower corner coordinates: " + Arrays.toString(lowerCornerCoords));
			System.out.println("Upper corner coordinates: " + Arrays.toString(upperCornerCoords));
			coords = StAXCityGMLUtilities.concatenateArrays(lowerCornerCoords, upperCornerCoords);
		} else if (reader.getName().getLocalPart().equals(GML_COORD)) {
			double coordinates1[] = readGMLCoordElement();
			double coordinates2[] = readGMLCoordElement();
			System.out.println("gml:coord1: " + Arrays.toString(coordinates1));
			System.out.println("gml:coord2: " + Arrays.toString(coordinates2));
			coords = StAXCityGMLUtilities.concatenateArrays(coordinates1, coordinates2);
		} else if (reader.getName().getLocalPart().equals(GML_POS)) {
			Map<String, String> attributes = readAttributeValues();
			StAXCityGMLUtilities.printMapElements(attributes);
			double coordinates1[] = readGMLPosElement();
			System.out.println("gml:pos(1) double values:" + Arrays.toString(coordinates1));
			attributes = readAttributeValues();
			StAXCityGMLUtilities.printMapElements(attributes);
			double coordinates2[] = readGMLPosElement();
			System.out.println("gml:pos(2) double values:" + Arrays.toString(coordinates2));
			coords = StAXCityGMLUtilities.concatenateArrays(coordinates1, coordinates2);
		} else if (reader.getName().getLocalPart().equals(GML_COORDINATES)) {
			Map<String, String> attributes = readAttributeValues();
			StAXCityGMLUtilities.printMapElements(attributes);
			// The text is split on whitespace only, so every token must parse as one double. For
			// example, "1 2 3 4" gives [1.0, 2.0, 3.0, 4.0].
			coords = readGMLCoordinatesElement();
			System.out.println("gml:coordinates: " + Arrays.toString(coords));
		}
		// coords stays null when the current element matched none of the four names, and the
		// method then returns null. For example, lowerCorner "1 2 3" and upperCorner "4 5 6" give
		// six ordinates and gtype 3003. A two-value pair gives four ordinates, and that or any
		// other length gets 2003.
		if (coords != null) {
			// SRID 8307 is fixed whatever srsName the envelope carries. Two corners of three values
			// each make six ordinates.
			envelopeGeometry = new JGeometry(
					coords.length == 6 ? GTYPE_3D_POLYGON : GTYPE_2D_POLYGON,
					8307,
					ELEM_INFO_RECTANGLE_POLYGON, coords);
		}
		return envelopeGeometry;
	}

	protected double[] readGMLLowerCornerElement() throws XMLStreamException {
		return readDoubleArray(GML_NAMESPACE, GML_LOWER_CORNER);
	}

	protected double[] readGMLUpperCornerElement() throws XMLStreamException {
		return readDoubleArray(GML_NAMESPACE, GML_UPPER_CORNER);
	}

	protected double[] readGMLPosElement() throws XMLStreamException {
		return readDoubleArray(GML_NAMESPACE, GML_POS);

	}

	/**
	 * For <gml:coord><gml:X>1</gml:X><gml:Y>2</gml:Y></gml:coord> this returns [1.0, 2.0]. It
	 * returns null, without moving the reader, when not on a gml:coord element.
	 */
	protected double[] readGMLCoordElement() throws XMLStreamException {
		double coordinates[] = null;
		// first event of gml:coord element must be a start element.
		if (reader.getNamespaceURI().equals(GML_NAMESPACE)
				&& reader.getLocalName().equals(GML_COORD)) {
			reader.next(); // advance to the X start element.

			// read the x, y, and, where present, z coordinate values i.e. their text content
			double x = readDouble();
			double y = readDouble();
			// After X and Y each readDouble has moved past its end tag. A further start element is
			// taken as Z, giving three values; anything else gives two.
			coordinates = reader.isStartElement() ? new double[] {x, y, readDouble()} : new double[] {x, y};
			reader.next(); // advance past the gml:coord end element.
		}
		return coordinates;
	}

	protected double[] readGMLCoordinatesElement() throws XMLStreamException {
		return readDoubleArray(GML_NAMESPACE, GML_COORDINATES);
	}

	protected String readGMLTimePositionElement() throws XMLStreamException {
		return readTextElement(GML_NAMESPACE, GML_TIME_POSITION);
	}
}

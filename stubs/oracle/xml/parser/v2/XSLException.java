/*
 * Stand-in for the XML parser: the failure of an XPath selection.
 */
package oracle.xml.parser.v2;

public class XSLException extends Exception {

    private static final long serialVersionUID = 1L;

    public XSLException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

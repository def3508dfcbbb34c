/*
 * Checks Dimmer.rewritePasswd on a small web.xml text. The db_password value "!secret" is replaced
 * by ChecksumHelper.encAsc("secret"), and the rest of the text is unchanged.
 */
package oracle.spatial.router.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import oracle.spatial.security.ChecksumHelper;

class DimmerTest {

    private static final String WEB_XML = "<web-app>\n"
            + "<!-- <param-name>db_password</param-name><param-value>!old</param-value> -->\n"
            + "<init-param><param-name>db_password</param-name><param-value>!secret</param-value></init-param>\n"
            + "<init-param><param-name>db_user</param-name><param-value>router</param-value></init-param>\n"
            + "</web-app>";

    @Test
    void rewritesTheUncommentedPasswordParameterWithItsEncodedValue() throws Exception {
        String rewritten = new Dimmer(null).rewritePasswd("db_password", "!secret", WEB_XML);
        assertEquals(WEB_XML.replace("!secret", ChecksumHelper.encAsc("secret")), rewritten);
    }

    @Test
    void leavesTextWithoutThatParameterOrValueAlone() throws Exception {
        assertNull(new Dimmer(null).rewritePasswd("db_passwd", "!secret", WEB_XML));
        // db_user exists but holds "router", so this null comes from the value not matching.
        assertNull(new Dimmer(null).rewritePasswd("db_user", "!secret", WEB_XML));
    }
}

/*
 * Checks that UTFEncode writes characters above 127 as decimal references and escapes lone
 * ampersands as &#38;.
 */
package oracle.spatial.router.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UTFTest {

    @Test
    void encodesCharactersAbove127AndAmpersandsThatStartNoReference() {
        assertEquals("Stra&#223;e &#38; caf&#233; &#233; &#38;#x;", UTF.UTFEncode("Stra\u00dfe & caf\u00e9 &#233; &#x;"));
    }
}

/*
 * Encodes a string into ASCII text, turning characters above 127 into decimal references and
 * escaping any '&' that does not already begin one.
 */
package oracle.spatial.router.util;

public class UTF {

  static final int SAFE_CHAR = 127;

  public UTF() {
  }

  public static String UTFEncode(final String input) {
    if (input == null) {
      return input;
    }

    StringBuffer output = new StringBuffer(input.length());
    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);
      // Characters above 127 become decimal references, e.g. 'é' gives "&#233;". An '&' is escaped
      // as "&#38;" unless it already starts a valid reference, so encoding twice leaves existing
      // references unchanged.
      if (isSafe(c) && (c != '&' || (andSignIsPartOfUTFCode(input, i)))) {
        output.append(c);
      } else {
        output.append("&#" + (int)c + ";");
      }
    }
    return new String(output);
  }

  private static boolean andSignIsPartOfUTFCode(final String input,
                                                final int andCharPosition) {
    // At least "#", one digit and ';' must follow the '&', so "&#9;" at index 0 needs a length
    // above 3.
    if (input.length() <= andCharPosition + 3) {
      return false;
    }
    if (input.charAt(andCharPosition + 1) != '#') {
      return false;
    }
    int i = andCharPosition + 2;
    while (i < input.length() &&
           input.charAt(i) <= '9' &&
           input.charAt(i) >= '0') {
      i++;
    }
    // Rejects no digits, digits running to the end, or a non-';' terminator, e.g. "&#x41;" or
    // "&#12".
    if (i == andCharPosition + 2 ||
        i == input.length() ||
        input.charAt(i) != ';') {
      return false;
    }
    return true;
  }

  private static boolean isSafe(char ch) {
    return ch <= SAFE_CHAR;
  }

}

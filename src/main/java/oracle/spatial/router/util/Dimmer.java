/*
 * Replaces one parameter value in web.xml-style text: rewritePasswd takes the text or reads it
 * from the configured file. It finds the parameter name, then the given value after it, skipping
 * comments via withinTags. It returns the rewritten text, or null when either is not found.
 */
package oracle.spatial.router.util;

import java.io.FileReader;

import oracle.spatial.security.ChecksumHelper;

/**
 * Class to manage a password in a web.xml config file
 */
public class Dimmer {
  
  /**
   * config file
   */
  private String file = null;
  
  public Dimmer(String file) {
    this.file = file;
  }
  
  public synchronized String rewritePasswd(String paramName, String encPasswd, String input) throws Exception {
    String content = input;
    try {
      // A null input means the text is read from the file in 4096-char chunks until read stops
      // returning characters.
      if (content == null) {
        char[] buffer = new char[4096];
        StringBuffer sb = new StringBuffer(4096);
        try (FileReader freader = new FileReader(file)) {
          for (int numRead; (numRead = freader.read(buffer, 0, buffer.length)) > 0; ) {
            sb.append(buffer, 0, numRead);
          }
        }
        content = sb.toString();
      }
      // The replacement is computed from encPasswd without its first character.
      String passwd = ChecksumHelper.encAsc(encPasswd.substring(1, encPasswd.length()));
      int startParamName = -1, startPass = -1;
      // Keeps the last match that withinTags places in a param-name tag and outside a comment; the
      // search starts at index 1, so a match at index 0 is never taken.
      for (int i = content.indexOf(paramName, 1); i > 0; i = content.indexOf(paramName, i + paramName.length())) {                                
        if (withinTags("param-name", "/param-name", content, i) && !withinTags("<!--", "-->", content, i)) {                                                                
          startParamName = i;
        }
      }      
      if (startParamName < 0) {
        return null;
      }
      // The first qualifying value match at or after the chosen name wins.
      for (int i = content.indexOf(encPasswd, startParamName); i > 0; i = content.indexOf(encPasswd, i + encPasswd.length())) {
        if (withinTags("param-value", "/param-value", content, i) && !withinTags("<!--", "-->", content, i)) {
          startPass = i;
          break;
        }
      }     
      // The value must not follow a later occurrence of the name, so it belongs to the chosen
      // parameter.
      if (startPass >= 0 && content.lastIndexOf(paramName, startPass) == startParamName) {     
        return content.substring(0, startPass) + passwd + content.substring(startPass + encPasswd.length(), content.length());
      }
      return null;
    } catch(Exception e) {
      throw e;
    }
  }
  
  /**
   * content provided between the given tags ?
   */
  private boolean withinTags(String sTag, String eTag, String text, final int startIndex) {
    // Compares the last start-tag match at or before startIndex with the last end-tag match there;
    // a later end-tag match means outside, and an end match at index 0 is ignored.
    int s = text.lastIndexOf(sTag, startIndex);
    if (s < 0) {
      return false;
    }
    int e = text.lastIndexOf(eTag, startIndex);
    if (e > 0 && s < e) {
      return false;
    }    
    return true;
  }  
  
}

package oracle.spatial.router.util;

import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regex-based translation of routing instructions for supported languages
 */

public class RouteTranslator {

  /**
   * Translation parsed from the language bundles
   */
  private static class Translation {
    /** The pattern to match to in English */
    private final Pattern m_englishPattern;
    /** The translation of the text */
    private final String m_translation;
    /** The language for which this translation applies */
    private final Locale m_language;

    protected String getEnglishPattern() { return m_englishPattern.pattern(); }
    protected String getText() { return m_translation; }
    protected Locale getLanguage() { return m_language; }

    /** Simple constructor */
    protected Translation(final String englishPattern, final Locale language, final String translation) {
      // Compile English pattern
      m_englishPattern = Pattern.compile(englishPattern);

      m_language = language;
      m_translation = translation;
    }

    /**
     * Apply the translation to a matching pattern, replacing wildcards in the translation with
     * matching substrings in the in English.
     *
     * matching indicates that the English text matched the pattern
     *
     * @return a translated sentence
     */
    protected String instantiate(Matcher matcher) {
      // Placeholders "(1)", "(2)" in the target are replaced in group order; e.g. groups "Main St"
      // and "2 km" fill "(1)" then "(2)". Group text is inserted literally, '$' and '\' included.
      String result = m_translation;
      for (int matchNumber = 1; matchNumber <= matcher.groupCount(); matchNumber++) {
        result = result.replaceFirst("\\(" + matchNumber + "\\)", Matcher.quoteReplacement(matcher.group(matchNumber)));
      }

      return result;
    }

    /**
     * If the English text matches e, return a translated english sentence with wilcards
     * replaced with the corresponding matches.  Otherwise return null
     *
     * @return a translated sentence, or null if the English text did not match
     */
    protected String translate(String e) {
      final Matcher matcher = m_englishPattern.matcher(e);

      // The whole instruction must match, not a substring.
      if (!matcher.matches()) {
        return null;
      } else {
        return instantiate(matcher);
      }
    }
  }

  /**
   * Maps a Locale to a Vector of its translations in bundle order; shared across callers, and
   * a language is loaded by one caller at a time.
   */
  private static ConcurrentHashMap languagesLoaded = new ConcurrentHashMap();

  private static void addPattern(Translation translation) {
    if (!languagesLoaded.containsKey(translation.getLanguage())) {
      languagesLoaded.put(translation.getLanguage(), new Vector());
    }
    ((Vector)languagesLoaded.get(translation.getLanguage())).add(translation);
  }

  private static synchronized boolean loadLanguage(Locale locale) {
    // Only read a language once
    if (languagesLoaded.containsKey(locale)) {
      return true;
    }

    // Load the resource
    final ResourceBundle bundle = ResourceBundle.getBundle("RouteInstructions", locale);
    // An empty language means the lookup fell back to the base bundle, so the requested language
    // has no bundle of its own.
    if (bundle.getLocale().getLanguage().equalsIgnoreCase("")) {
      return false;
    }

    // Parse all the patterns for the language
    int i = 1;
    try {
      // Keys are read as pattern.1, pattern.2, and so on until the first missing source or target
      // key; numbering must have no gaps or later patterns are ignored.
      while (true) {
        addPattern(new Translation(bundle.getString("pattern." + i + ".source"), locale,
                                    bundle.getString("pattern." + i + ".target")));
        i++;
      }
    } catch (java.util.MissingResourceException e) {
      return true;
    }
  }

  /**
   * Return the locale for a language.
   *
   * @return null if the language does not have a corresponding locale.  Else, it returns a locale
   */
  public static Locale findLocale(final String language) {
    Locale desiredLocale = null;

    if (language.equalsIgnoreCase("albanian")) {
      desiredLocale = new Locale("sq");
    } else if (language.equalsIgnoreCase("arabic")) {
      desiredLocale = new Locale("ar");
    } else if (language.equalsIgnoreCase("belarusian")) {
      desiredLocale = new Locale("be");
    } else if (language.equalsIgnoreCase("bosnian")) {
      desiredLocale = new Locale("bs");
    } else if (language.equalsIgnoreCase("bulgarian")) {
      desiredLocale = new Locale("bg");
    } else if (language.equalsIgnoreCase("catalan")) {
      desiredLocale = new Locale("ca");
    } else if (language.equalsIgnoreCase("chinese")) {
      desiredLocale = new Locale("zh");
    } else if (language.equalsIgnoreCase("croatian")) {
      desiredLocale = new Locale("hr");
    } else if (language.equalsIgnoreCase("czech")) {
      desiredLocale = new Locale("cs");
    } else if (language.equalsIgnoreCase("danish")) {
      desiredLocale = new Locale("da");
    } else if (language.equalsIgnoreCase("dutch")) {
      desiredLocale = new Locale("nl");
    } else if (language.equalsIgnoreCase("english")) {
      desiredLocale = Locale.ENGLISH;
    } else if (language.equalsIgnoreCase("estonian")) {
      desiredLocale = new Locale("et");
    } else if (language.equalsIgnoreCase("finnish")) {
      desiredLocale = new Locale("fi");
    } else if (language.equalsIgnoreCase("french")) {
      desiredLocale = Locale.FRENCH;
    } else if (language.equalsIgnoreCase("german")) {
      desiredLocale = Locale.GERMAN;
    } else if (language.equalsIgnoreCase("greek")) {
      desiredLocale = new Locale("el");
    } else if (language.equalsIgnoreCase("hungarian")) {
      desiredLocale = new Locale("hu");
    } else if (language.equalsIgnoreCase("italian")) {
      desiredLocale = Locale.ITALIAN;
    } else if (language.equalsIgnoreCase("korean")) {
      desiredLocale = Locale.KOREAN;
    } else if (language.equalsIgnoreCase("latvian")) {
      desiredLocale = new Locale("lv");
    } else if (language.equalsIgnoreCase("lithuanian")) {
      desiredLocale = new Locale("lt");
    } else if (language.equalsIgnoreCase("macedonian")) {
      desiredLocale = new Locale("mk");
    } else if (language.equalsIgnoreCase("moldovian")) {
      // "mo" is kept as written; it is the code the bundle lookup will use.
      desiredLocale = new Locale("mo");
    } else if (language.equalsIgnoreCase("norwegian")) {
      desiredLocale = new Locale("no");
    } else if (language.equalsIgnoreCase("polish")) {
      desiredLocale = new Locale("pl");
    } else if (language.equalsIgnoreCase("portuguese")) {
      desiredLocale = new Locale("pt");
    } else if (language.equalsIgnoreCase("romanian")) {
      desiredLocale = new Locale("ro");
    } else if (language.equalsIgnoreCase("russian")) {
      desiredLocale = new Locale("ru");
    } else if (language.equalsIgnoreCase("serbian")) {
      desiredLocale = new Locale("sr");
    } else if (language.equalsIgnoreCase("slovak")) {
      desiredLocale = new Locale("sk");
    } else if (language.equalsIgnoreCase("slovenian")) {
      desiredLocale = new Locale("sl");
    } else if (language.equalsIgnoreCase("spanish")) {
      desiredLocale = new Locale("es");
    } else if (language.equalsIgnoreCase("swedish")) {
      desiredLocale = new Locale("sv");
    } else if (language.equalsIgnoreCase("thai")) {
      desiredLocale = new Locale("th");
    } else if (language.equalsIgnoreCase("turkish")) {
      desiredLocale = new Locale("tr");
    } else if (language.equalsIgnoreCase("ukrainian")) {
      desiredLocale = new Locale("uk");
    }

    // late test any locale, except for English, English based locale
    if (desiredLocale != null && !desiredLocale.equals(Locale.ENGLISH)) {

      if (!loadLanguage(desiredLocale)) {
        desiredLocale = null;
      }
    }

    return desiredLocale;
  }

  /**
   * test whether language is supported
   */
  public static boolean isSupportedLanguage(String language) {
    // Narrower than findLocale: only these five names count as supported, even though findLocale
    // maps many more.
    if (language.equalsIgnoreCase("english") ||
        language.equalsIgnoreCase("french") ||
        language.equalsIgnoreCase("german") ||
        language.equalsIgnoreCase("italian") ||
        language.equalsIgnoreCase("spanish")) {    
      return true;      
    }
    
    return false;
  }
  
  /**
   * Translate an instruction to a language
   *
   * @param input English instruction text
   *
   * @return a translated sentence that best matches input
   */
  public static String translate(String input, Locale desiredLanguage) {
    String inputTranslation = input;
    String translated = null;

    // If the language has no patterns, the map lookup gives null and the iterator call throws, so
    // callers should pass a locale findLocale returned.
    loadLanguage(desiredLanguage);

    // Every pattern is tried in order against the result of the previous successful one, so
    // translations chain and a later pattern sees already translated text.
    for (Iterator itLang = ((Vector) languagesLoaded.get(desiredLanguage)).iterator(); itLang.hasNext();) {
      Translation translation = (Translation) itLang.next();

      translated = translation.translate(inputTranslation);
      if (translated != null) {
        inputTranslation = translated;
      }
    }

    return inputTranslation;
  }
}

/*
 * Languages offered by the app, each with a language tag, an optional region code and a display
 * name. ENGLISH uses the two-argument constructor, so getCode returns null for it.
 */
package stefan.chesstv.constants;

public enum Language {
    SERBIAN("sr", "RS","Српски"),
    ENGLISH("en", "English");

    private String lang;
    private String code;
    private String name;

    Language(String lang, String name) {
        this.lang = lang;
        this.name = name;
        code = null;
    }

    Language(String lang, String code, String name) {
        this.lang = lang;
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getLang() {
        return lang;
    }

    public String getName() {
        return name;
    }
}

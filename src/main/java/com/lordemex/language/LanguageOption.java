/*
 * Pairs a language code with its display name for the language list.
 */
package com.lordemex.language;

public class LanguageOption {
    private String code;
    private String name;

    public LanguageOption(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

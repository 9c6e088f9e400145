/*
 * Supplies font settings for Greek text through FontProvider: a font resource path and the Unicode
 * blocks, basic Greek and Greek Extended, that it covers.
 */
package app.fonts;

import fontapi.FontProvider;

public class GreekFontConfig implements FontProvider {
    @Override
    public Object self() {
        return this;
    }

    @Override
    public String getFontPath() {
        return "fonts/language_greek.xml";
    }

    @Override
    public Character.UnicodeBlock[] getUnicodeBlocks() {
        // Builds a fresh array on every call, so a caller that changes it does not alter what
        // later calls return.
        return new Character.UnicodeBlock[]{
                Character.UnicodeBlock.GREEK,
                Character.UnicodeBlock.GREEK_EXTENDED
        };
    }
}

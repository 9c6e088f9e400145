package fontapi;

/** A font fallback configuration: the font description asset and the Unicode blocks it covers. */
public interface FontProvider {
    Object self();

    String getFontPath();

    Character.UnicodeBlock[] getUnicodeBlocks();
}

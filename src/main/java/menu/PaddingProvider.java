package menu;

/**
 * Supplies the blank space above the main window's content (a status bar or a title strip).
 */
public interface PaddingProvider {
    int getTopPadding();
}

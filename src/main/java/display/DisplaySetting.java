package display;

/** How a file list shows its entries: whether hidden entries are listed. */
public class DisplaySetting {
    public final boolean showHidden;

    public DisplaySetting(boolean showHidden) {
        this.showHidden = showHidden;
    }
}

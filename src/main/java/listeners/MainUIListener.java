package listeners;

/** Told when the main window changes what it shows (the current address). */
public interface MainUIListener {
    void onChanged(String url);
}

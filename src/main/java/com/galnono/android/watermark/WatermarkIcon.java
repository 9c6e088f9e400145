package com.galnono.android.watermark;

/** A watermark icon: a built-in drawable, or a picture file the user chose (path set). */
public class WatermarkIcon {
    public final String title;
    public final int iconResId;
    public final String path;

    public WatermarkIcon(String title, int iconResId, String path) {
        this.title = title;
        this.iconResId = iconResId;
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WatermarkIcon)) {
            return false;
        }
        WatermarkIcon other = (WatermarkIcon) o;
        return iconResId == other.iconResId && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return iconResId * 31 + (path == null ? 0 : path.hashCode());
    }
}

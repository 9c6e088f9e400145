package promotion;

import android.graphics.Bitmap;

import app.vfs.BookmarkRecord;

/** One promoted app from products.json: its entry (name), package, icon and download details. */
public class Product {
    public final BookmarkRecord record;
    public final String packageName;
    public final Bitmap icon;
    /** Whether the app belongs to the maker's own family of apps. */
    public final boolean familyApp;
    public String type;
    public boolean remove;
    public int versionCode;
    public String apkName;
    /** Whether the apk is fetched from the app's own server rather than the market. */
    public boolean serverDownload;

    public Product(BookmarkRecord record, String packageName, Bitmap icon, boolean familyApp) {
        this.record = record;
        this.packageName = packageName;
        this.icon = icon;
        this.familyApp = familyApp;
    }

    public String getName() {
        return record.name;
    }
}

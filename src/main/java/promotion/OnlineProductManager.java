/*
 * Keeps the list of promoted products described by products.json in the products data folder. The
 * list is parsed once when the class loads, and again after downloadProducts fetches a new archive
 * and hands it to the main controller. A parsed list replaces the current one only when its
 * version number is higher and it has entries. getProducts returns the live list, so callers see
 * each replacement.
 */
package promotion;

import android.graphics.Bitmap;
import android.os.ConditionVariable;

import com.galnono.android.App;
import com.galnono.android.AppPaths;
import com.galnono.android.task.Task;
import com.galnono.android.task.TaskStatusListener;

import com.galnono.android.utils.NativeUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import app.filetask.DownloadTask2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.files.CacheCleaner;
import app.files.ChannelUtils;
import app.files.DimenUtils;
import app.files.DrawableUtils;
import app.files.Logger;
import app.files.PathUtils2;
import app.files.PropertyMap;

import app.thumbnail.ImageLoader;

import callback.DataCallback;

import app.vfs.BookmarkRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OnlineProductManager {
    private final static String productsDir = PathUtils2.getRootDir() + "/data/products/";

    /**
     * Starts at 2, so a file whose version is 2 or lower is never loaded.
     */
    private static int version = 2;
    private static List<Product> products = new ArrayList<Product>();

    static {
        loadProducts();
    }

    static void reload() {
        loadProducts();
    }

    // search by package name
    public static Product findProduct(String packageName) {

        if (packageName == null && products.size() == 0)
            return null;

        for (Product p : products) {
            // Matching ignores case; a null package name matches nothing.
            if (p.packageName.equalsIgnoreCase(packageName)) {
                return p;
            }
        }

        return null;
    }

    public static List<Product> getProducts() {
        return products;
    }

    public static int getVersion() {
        return version;
    }

    private static void loadProducts() {
        try {
            File file = new File(productsDir + "/products.json");
            if (file.exists()) {
                // A missing file leaves the current list and version unchanged.
                parseProducts(CacheCleaner.readString(file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static void parseProducts(String content) {
        try {
            JSONObject json = new JSONObject(content);
            int v = json.getInt("version");
            JSONArray array = json.getJSONArray("products");
            // With the current version at 2, a file at version 3 with four entries replaces the
            // list. A file at version 2 is ignored, even if it was just downloaded.
            if (v > version && array.length() != 0) {
                version = v;
                products.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject p = array.getJSONObject(i);
                    BookmarkRecord record = new BookmarkRecord(p.getString("name"));
                    // Each icon file is named relative to the products folder and is loaded at 40
                    // dp square.
                    Bitmap icon = ImageLoader.loadBitmap(productsDir + "/" + p.getString("icon"), new ImageSize(DimenUtils.dp2px(40), DimenUtils.dp2px(40)));
                    Product product = new Product(record, p.getString("packageName"), icon,
                            p.getBoolean("isFVFamily"));
                    product.type = p.getString("type");
                    if (p.has("remove"))
                        product.remove = p.getBoolean("remove");
                    if (p.has("versionCode"))
                        product.versionCode = p.getInt("versionCode");
                    if (p.has("apkName"))
                        product.apkName = p.getString("apkName");
                    if (p.has("fvServerDownload")) {
                        product.serverDownload = p.getBoolean("fvServerDownload");
                        // On Google Play builds, server download is forced off whenever the key is
                        // present.
                        if (ChannelUtils.isGooglePlay()) {
                            Logger.debug("OnlineProductManager", "server download set to false");
                            product.serverDownload = false;
                        }
                    }
                    Logger.debug("OnlineProductManager", "name " + product.getName() + ", version " + product.versionCode);
                    products.add(product);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void downloadProducts(final boolean bShowDialog) {
        File f = new File(productsDir);
        if (!f.exists())
            f.mkdirs();

        PropertyMap map = new PropertyMap();
        DrawableUtils.fillCommonParams(map);
        map.put("action", "download");
        map.put("fileKey", "products2");
        final String zipPath = f.getAbsolutePath() + "/products.zip";
        final File dir = f;
        DownloadTask2 t = new DownloadTask2(AppPaths.checkUrl, zipPath, NativeUtils.e(map.serialize()), null, false, "galnono", null, null);
        t.enableHide(false);
        t.setShowResult(false);
        // The progress display is shown only when no dialog is requested.
        t.setShowProgress(!bShowDialog);
        t.addTaskStatusChangeListener(new TaskStatusListener() {
            @Override
            public void onStatusChanged(Task task, int oldStatus, int newStatus) {
                // The listener acts only on a change to status 4.
                if (newStatus == 4) {
                    try {
                        final ConditionVariable cv = new ConditionVariable();
                        File f = new File(zipPath);
                        if (f.exists()) {
                            // wait up to 5 seconds for the archive to be extracted
                            App.mainController.saveRecord(zipPath, dir.getAbsolutePath(), null, null, new DataCallback() {

                                @Override
                                public void onData(Object status, Object data) {
                                    cv.open();
                                    Logger.debug("OnlineProductManager", "download products finished");
                                }
                            });
                            // Blocks this thread until onData opens the condition or 5000 ms pass;
                            // after a timeout it carries on anyway.
                            cv.block(5 * 1000);
                        }
                        // The archive is deleted whether or not the callback fired, and reload
                        // then parses whatever products.json is now in the folder.
                        f.delete();
                        reload();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        t.start();


    }
}

package app.thumbnail;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galnono.android.App;
import com.galnono.android.galnono.fvfile.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import imageoptions.DisplayOptions;
import imagetarget.ImageTarget;

/**
 * The app's thumbnail loads, on Universal-Image-Loader with ThumbnailImageDownloader as its
 * source of streams. Plain paths are handed on as file:// URIs; the app's own schemes (app://,
 * album://, picscan:// ...) go to the downloader unchanged.
 */
public class ImageLoader {
    /** Shown while a thumbnail loads. */
    public static int placeholder = R.drawable.blank;
    /** Shown when a thumbnail can not be loaded. */
    public static int errorImage = R.drawable.file_format_unknow;

    private static DisplayOptions defaultOptions;

    private static synchronized com.nostra13.universalimageloader.core.ImageLoader loader() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(App.context)
                    .imageDownloader(new ThumbnailImageDownloader(App.context, BaseImageDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT, BaseImageDownloader.DEFAULT_HTTP_READ_TIMEOUT))
                    .defaultDisplayImageOptions(defaultOptions().options)
                    .build());
        }
        return loader;
    }

    private static String toUri(String path) {
        if (path != null && path.startsWith("/"))
            return ImageDownloader.Scheme.FILE.wrap(path);
        return path;
    }

    public static synchronized DisplayOptions defaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new DisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(true).config(Bitmap.Config.RGB_565).build();
        }
        return defaultOptions;
    }

    /** Stops a load still running for the view. */
    public static void clear(ImageView view) {
        loader().cancelDisplayTask(view);
    }

    public static void display(String path, ImageView view, DisplayOptions options) {
        loader().displayImage(toUri(path), view, (options != null ? options : defaultOptions()).options);
    }

    public static void load(String path, ImageView view) {
        display(path, view, defaultOptions());
    }

    /** Loads into the target, showing its placeholder while loading and its error image on failure. */
    public static void loadWithOptions(String path, ImageTarget target, DisplayOptions options) {
        DisplayImageOptions opts = new DisplayImageOptions.Builder().cloneFrom((options != null ? options : defaultOptions()).options)
                .showImageOnLoading(target.placeholder).showImageOnFail(target.errorImage).build();
        loader().displayImage(toUri(path), target, opts);
    }

    /** Loads at once on the calling thread; size null loads at full size. Null when it fails. */
    public static Bitmap loadBitmap(String path, ImageSize size) {
        if (path == null)
            return null;
        return loader().loadImageSync(toUri(path), size, defaultOptions().options);
    }
}

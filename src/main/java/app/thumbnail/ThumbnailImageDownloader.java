/*
 * Extends Universal Image Loader's BaseImageDownloader so that file, content and custom-scheme
 * URIs give thumbnail streams rather than raw bytes. getStreamFromFile dispatches by file type to
 * APK icons, audio album art, video frames or image reads. getStreamFromContent handles
 * media-store videos and contacts. getStreamFromOtherSource covers app icons, virtual and proxy
 * paths, album buckets and scan folders. Most branches render a Bitmap and re-encode it into an
 * in-memory PNG or JPEG stream. Remote paths give null, so no thumbnail is shown, unless Wi-Fi is
 * connected or the "alwaysShowRemoteThumbnail" setting is true.
 */
package app.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.galnono.android.adb.AdbUtils;
import com.galnono.android.AppSettings;
import com.galnono.android.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import access.SpecialAccessFiles;

import app.files.Logger;
import app.files.PathUtils;
import app.files.NetworkUtils;
import app.files.AndroidVersion;
import app.files.FileTypes;
import app.files.PathUtils2;
import app.files.DrawableUtils;
import app.files.PackageUtils;

import app.vfs.BaseFile;
import app.vfs.AdbFile;

import app.album.local.AlbumEntry;
import app.album.local.LocalAlbum;
import app.album.local.MediaStoreFile;
import app.album.local.VideoAlbumFile;

import app.mediascan.PluginFolder;
import app.mediascan.ScanFolderManager;

import app.filter.FileFilter;

import proxy.StreamProxy;

public class ThumbnailImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

    public ThumbnailImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    /**
     * Asks the content resolver for the URI's MIME type. A null type counts as not video.
     */
    private boolean isVideoUri(Uri uri) {
        ContentResolver cr = context.getContentResolver();
        String type = cr.getType(uri);
        return type != null && type.startsWith("video/");
    }

    /**
     * PNG is lossless, so Android ignores the quality argument. The 100 here and the 0 used
     * elsewhere give the same output.
     */
    private byte[] compressPng(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * Loads the album entry's own cover thumbnail and wraps it as PNG bytes. The result is null
     * when the entry has no thumbnail.
     */
    private InputStream streamBucketCover(AlbumEntry bucketEntry) {
        Bitmap thumb = bucketEntry.loadThumbnail();
        if (thumb != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.PNG, 0, bos);
            return new ByteArrayInputStream(bos.toByteArray());
        }
        return null;
    }

    /**
     * Reads an image thumbnail for a file URI. Paths that need no special access are read raw by
     * the base class. ADB paths are streamed through AdbFile. Other special-access paths get a
     * SpecialAccessFiles thumbnail, re-encoded as JPEG at quality 80. Any exception leaves the
     * result null.
     */
    private InputStream getFileThumbnailStream(String imageUrl, Object extra) {
        // This gives null only when all three hold: the path is remote, the setting is false, and
        // there is no Wi-Fi. For example, a remote path over mobile data with the setting off
        // gives no thumbnail.
        if (PathUtils2.isRemotePath(imageUrl) && !AppSettings.getInstance().getBoolean("alwaysShowRemoteThumbnail", false) && !NetworkUtils.isWifiConnected()) {
            return null;
        }

        InputStream is = null;
        try {

            String path = com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.crop(imageUrl);
            if (!AndroidVersion.needsSpecialAccess(path)) {
                is = super.getStreamFromFile(imageUrl, extra);
            } else {
                if (AdbUtils.isAdbPath(path)) {
                    BaseFile f = AdbFile.fromPath(path);
                    is = f.getInputStream(null);
                } else {
                    Bitmap b = SpecialAccessFiles.getThumbnail(path);
                    if (b != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        is = new ByteArrayInputStream(bos.toByteArray());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * Looks up the registered scan folder for the path and encodes its thumbnail for the given
     * filter. The result is null when the folder isn't registered or has no thumbnail.
     */
    private InputStream getScanThumbnailStream(String path, FileFilter filter) {
        InputStream is = null;
        PluginFolder pf = ScanFolderManager.getInstance().getFolder(path);
        if (pf != null) {
            Bitmap b = pf.getFolderThumbnail(filter);
            if (b != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 0, stream);
                is = new ByteArrayInputStream(stream.toByteArray());
            }
        }
        return is;
    }

    /**
     * Receives a plain path with the scheme already cropped. A special-access thumbnail is tried
     * first. If that gives null or throws, the method falls through to frame extraction.
     */
    private InputStream getVideoThumbnailStream(String imageUrl) {
        if (PathUtils2.isRemotePath(imageUrl) && !AppSettings.getInstance().getBoolean("alwaysShowRemoteThumbnail", false) && !NetworkUtils.isWifiConnected()) {
            return null;
        }

        InputStream result = null;
        try {
            if (AndroidVersion.needsSpecialAccess(imageUrl)) {
                Bitmap b = SpecialAccessFiles.getThumbnail(imageUrl);
                if (b != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    result = new ByteArrayInputStream(bos.toByteArray());
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // createVideoThumbnail decodes a frame from the file path at mini size. It returns null
        // when the file can't be decoded, which leaves the result null.
        Bitmap b = ThumbnailUtils.createVideoThumbnail(imageUrl, MediaStore.Images.Thumbnails.MINI_KIND);
        if (b != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            result = new ByteArrayInputStream(bos.toByteArray());
        }

        return result;
    }

    /**
     * A path counts as video if either the platform MIME map or FileTypes says so. An extension
     * unknown to MimeTypeMap still qualifies when FileTypes recognizes it.
     */
    private boolean isVideoFile(String path) {
        final String extension = PathUtils2.getExtension(PathUtils2.getFileName(path));
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        boolean isVideo = (mimeType != null && mimeType.startsWith("video/"));
        boolean isVideoType = FileTypes.isVideo(path);
        return isVideo || isVideoType;
    }

    /**
     * For a video content URI, the last path segment is parsed as the numeric row id, so
     * ".../video/media/42" asks for the mini thumbnail of row 42. If no thumbnail comes back, the
     * disk cache is tried under PathUtils.toCacheKey. If that also misses, the URI itself is
     * opened at the end.
     */
    @Override
    protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
        ContentResolver res = context.getContentResolver();
        Uri uri = Uri.parse(imageUri);
        if (isVideoUri(uri)) {
            Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(res, Long.valueOf(uri.getLastPathSegment()),
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
            if (bm != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 0, stream);
                return new ByteArrayInputStream(stream.toByteArray());
            }

            Logger.debug("FooImageDownloader", "getStreamFromContent from diskcache");
            String key = PathUtils.toCacheKey(imageUri);
            File cached = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().get(key);
            if (cached != null) {
                return new FileInputStream(cached);
            }
        } else if (imageUri.startsWith("content://com.android.contacts/")) {
            // Contact URIs use the base class's contact photo lookup instead of opening the URI
            // directly.
            return getContactPhotoStream(uri);
        }

        return res.openInputStream(uri);
    }

    /**
     * The checks run in order, and the first match wins, so a path recognized as both audio and
     * video is treated as audio. Unmatched types fall through to the base class's raw file read.
     * Exceptions are logged and give null.
     */
    @Override
    protected InputStream getStreamFromFile(String imageUri, Object extra) {
        try {
            if (PathUtils2.isRemotePath(imageUri) && !AppSettings.getInstance().getBoolean("alwaysShowRemoteThumbnail", false) && !NetworkUtils.isWifiConnected()) {
                return null;
            }

            String path = com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.crop(imageUri);

            if (isApkFile(imageUri)) {
                return getApkIconStream(path, extra);
            } else if (isAudioPath(imageUri)) {
                return getAudioAlbumStream(path, extra);
            } else if (isVideoFile(imageUri)) {
                // The video, APK and audio branches get the cropped path. The image branch gets
                // the full URI, because it crops the URI itself.
                return getVideoThumbnailStream(path);
            } else if (FileTypes.isImage(imageUri)) {
                return getFileThumbnailStream(imageUri, extra);
            }

            return super.getStreamFromFile(imageUri, extra);
        } catch (Exception e) {
            Logger.error("FooImageDownloader", "getStreamFromFile exception", e);
            return null;
        }
    }

    @Override
    public InputStream getStreamFromOtherSource(String imageUri, Object extra) throws java.io.IOException {
        if (imageUri.startsWith("app://")) {
            return this.getAppIconStream(imageUri, extra);
        } else if (PathUtils2.isRemotePath(imageUri) && !AppSettings.getInstance().getBoolean("alwaysShowRemoteThumbnail", false) && !NetworkUtils.isWifiConnected()) {
            return null;
        } else if (PathUtils2.isVirtualPath(imageUri)) {
            if (FileTypes.isImage(imageUri)) {
                try {
                    BaseFile file = BaseFile.createInstance(imageUri);
                    return file.getInputStream(null);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        } else if (PathUtils2.isProxyPath(imageUri)) {
            BaseFile file = BaseFile.createInstance(imageUri);
            if (FileTypes.isImage(imageUri)) {
                try {
                    return file.getInputStream(null);
                } catch (Exception e) {
                    return null;
                }
            } else {
                // A non-image proxy file is replaced by its thumbnail URL. A proxy thumbnail is
                // rewritten to a URL on App.proxyServer; an http URL is read from the network, and
                // any other goes through the prefix checks below.
                imageUri = file.getThumbnailUrl(null);
                if (imageUri == null) return null;
                if (PathUtils2.isProxyPath(imageUri)) {
                    imageUri = StreamProxy.toProxyUrl(imageUri, App.proxyServer, true);
                }
                if (FileTypes.isHttpUrl(imageUri)) return getStreamFromNetwork(imageUri, extra);
            }
        }

        // Each album scheme builds a different AlbumEntry type from the URI, but all share
        // streamBucketCover.
        if (imageUri.startsWith("album://local/buckets/")) {
            LocalAlbum a = new LocalAlbum(imageUri);
            return streamBucketCover(a);
        } else if (imageUri.startsWith("album://audio/buckets/")) {
            AlbumEntry mediaStoreFile = new MediaStoreFile(imageUri);
            return streamBucketCover(mediaStoreFile);
        } else if (imageUri.startsWith("album://video/buckets/")) {
            AlbumEntry videoAlbum = new VideoAlbumFile(imageUri);
            return streamBucketCover(videoAlbum);
        } else if (imageUri.startsWith("picscan://")) {
            return getScanThumbnailStream(imageUri.substring(10), FileFilter.DEFAULT);
        } else if (imageUri.startsWith("musicscan://")) {
            return getScanThumbnailStream(imageUri.substring(12), FileFilter.DEFAULT);
        } else if (imageUri.startsWith("videoscan://")) {
            return getScanThumbnailStream(imageUri.substring(12), FileFilter.DEFAULT);
        } else {
            return super.getStreamFromOtherSource(imageUri, extra);
        }

    }

    /**
     * Called with the cropped file path despite the parameter name. It gives null when no icon can
     * be produced.
     */
    protected InputStream getApkIconStream(String imageUri, Object extra) {
        Bitmap icon = ApkIconLoader.getApkIcon(imageUri);

        if (icon != null) {
            return new ByteArrayInputStream(compressPng(icon));
        }
        return null;
    }

    protected InputStream getAppIconStream(String imageUri, Object extra) {
        String[] params = imageUri.substring(6).split(",");
        Drawable icon = PackageUtils.loadAppIcon(App.context, params[0], params.length == 2 ? params[1] : null);

        if (icon != null) {
            return new ByteArrayInputStream(compressPng(DrawableUtils.toBitmap(icon)));
        }
        return null;
    }

    /**
     * Receives the cropped path and gives null when the media store has no art for it.
     */
    protected InputStream getAudioAlbumStream(String imageUri, Object extra) {
        Bitmap icon = AudioAlbumArtLoader.getAudioAlbumArt(imageUri);

        if (icon != null) {
            return new ByteArrayInputStream(compressPng(icon));
        }
        return null;
    }

    /**
     * Protected hooks let a subclass change how APK and audio paths are recognized. Here they
     * defer to FileTypes.
     */
    protected boolean isApkFile(String imageUri) {
        return FileTypes.isApk(imageUri);
    }

    protected boolean isAudioPath(String imageUri) {
        return FileTypes.isAudio(imageUri);
    }

}

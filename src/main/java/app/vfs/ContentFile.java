/*
 * Wraps an Android content URI as a BaseFile and routes deletes, reads, writes and type lookups
 * through a ContentResolver. The resolver comes from the context field when it is set and from the
 * app context otherwise. Operations the content model lacks, such as create, mkdir, rename,
 * listing and timestamps, return false, null or zero. exists always answers true without querying
 * the provider.
 */
package app.vfs;

import android.content.Context;
import android.net.Uri;

import com.galnono.android.App;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.files.AndroidVersion;
import app.files.FileOptions;
import app.files.Logger;
import app.files.PathUtils;
import app.files.PathUtils2;
import app.filter.FileFilter;

public class ContentFile extends BaseFile {
    private Uri uri;
    private Context context;

    private ContentFile(Uri uri) {
        this.uri = uri;
    }

    /**
     * Accepts only URIs whose scheme is content, compared ignoring case; anything else, or null,
     * gives null.
     */
    public static ContentFile ofContentUri(Uri uri) {
        if (uri != null && "content".equalsIgnoreCase(uri.getScheme())) {
            return new ContentFile(uri);
        }
        return null;
    }

    public static ContentFile ofUriString(String path) {
        if (!AndroidVersion.supportsContentUri() && path.startsWith("content://")) {
            return null;
        }

        try {
            Uri uri = Uri.parse(path);
            return new ContentFile(uri);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback deleteCallback) {
        boolean ret = false;
        try {
            // Success means the provider reported at least one deleted row; an exception counts as
            // failure.
            int cnt = (context != null ? context.getContentResolver() : App.appContext.getContentResolver()).delete(uri, null, null);
            ret = cnt > 0;
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public String getAbsolutePath() {
        return uri.toString();
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public String getDisplayPath() {
        return getAbsolutePath();
    }

    @Override
    public InputStream getInputStream(FileOptions option) {
        try {
            // Failures are logged and reported as null, so callers must check the stream.
            return (context != null ? context.getContentResolver() : App.appContext.getContentResolver()).openInputStream(uri);
        } catch (Exception e) {
            Logger.error("EEE", "open content exception", e);
            return null;
        }
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String getName() {
        // Prefers the name that PathUtils resolves from the URI and falls back to the name part of
        // the percent-decoded URI string.
        String name = PathUtils.getContentFileName(uri.toString());
        return name == null ? PathUtils2.getName(Uri.decode(uri.toString())) : name;
    }

    @Override
    public OutputStream getOutputStream(FileOptions option) {
        try {
            return (context != null ? context.getContentResolver() : App.appContext.getContentResolver()).openOutputStream(uri);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getPath() {
        return uri.toString();
    }

    @Override
    public String internalGetThumbnailUrl() {
        return uri.toString();
    }

    @Override
    public boolean isDir() {
        try {
            String type = (context == null ? App.appContext.getContentResolver() : context.getContentResolver()).getType(uri);
            // Only this base type, with or without a subtype, counts as a directory; lookup errors
            // read as a file.
            if (type != null && (type.equals("vnd.android.cursor.dir") || type.startsWith("vnd.android.cursor.dir/"))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {
        // -1 marks an unknown size; the provider is not queried.
        return -1;
    }

    @Override
    public List<BaseFile> list(FileFilter filter, FileOptions option) {
        // Returns null rather than an empty list, since a content URI is never listed here.
        return null;
    }

    @Override
    public boolean mkdir() {
        return false;
    }

    @Override
    public boolean mkdirs() {
        return false;
    }

    @Override
    public boolean rename(String newPath) {
        return false;
    }

    @Override
    public void setLastModified(long lastModified) {

    }

    @Override
    public void setName(String string) {

    }
}

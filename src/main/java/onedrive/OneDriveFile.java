/*
 * Represents one file or folder in a user's cloud drive, addressed by a full virtual path from
 * which the in-drive remote path and the user name are split. It lists, uploads, downloads,
 * creates folders, renames, moves, copies and deletes through authorized HTTP calls built from
 * OneDriveApi URLs. Item metadata (server entry id, drive id, size, times, download and thumbnail
 * URLs) lives in the shared FileCacheManager. When an item is not cached, getCacheItem lists the
 * parent folder, whose list call parses each child with parseItem and syncs them into the cache.
 * Each remote operation first asks OneDriveApi for the user's bearer token, and failures come back
 * as false or null rather than exceptions.
 */
package onedrive;

import com.galnono.android.App;
import com.galnono.android.dlpluginutils.FastPipedInputStream;
import com.galnono.android.dlpluginutils.UploadOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.files.FileOptions;
import app.files.FileTypes;
import app.files.Logger;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.StringEquality;

import app.filecache.FileCacheManager;
import app.filecache.FileEntry;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.NetdiskFile;
import app.vfs.StorageException;

import app.filter.FileFilter;

import app.thumbnail.ThumbnailHelper;
import http.OneDriveHttp;
import http.OneDriveHttp.HttpResult;
import http.StreamBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneDriveFile extends NetdiskFile {
	/**
	 * The full virtual path, returned unchanged by getPath and getAbsolutePath and used as the
	 * cache key. remotePath below is the path inside the drive, "/" for the root, and is rewritten
	 * by renameItem and getOutputStream while fullPath keeps its value.
	 */
	protected String fullPath = null;
	protected String remotePath = null;
	protected String userName = null;
	/**
	 * Shared per-user token source; each remote call asks it for a fresh bearer token, and list
	 * drops a token after a 401 so that the next request fetches a new one.
	 */
	private OneDriveApi tokenProvider = null;
	/**
	 * The pattern matches only the leading date and time of server timestamps; parseItem sets the
	 * zone to UTC before each parse.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Set by setName; it only overrides what getName reports and never renames anything remotely.
	 */
	protected String customName = null;
	private FileCacheManager cacheManager = null;
	/**
	 * Memoized cache entry, possibly supplied by list when it builds children. It stays null while
	 * no entry is found, so later calls look it up again.
	 */
	private ItemInfo cacheItem;

	/**
	 * No cache entry is given, so metadata is loaded lazily on first use.
	 */
	public OneDriveFile(String path) {
		this(path, null);
	}

	/**
	 * The item, when not null, is used as the memoized entry so the new object needs no cache
	 * lookup; list and listCachedChildren pass the child entries they already hold.
	 */
	public OneDriveFile(String path, ItemInfo item) {
		fullPath = path;
		remotePath = PathUtils2.getRemotePath(path);
		userName = PathUtils2.getUserName(path);
		tokenProvider = OneDriveApi.getInstance();
		cacheItem = item;
		cacheManager = FileCacheManager.getInstance();
	}

/**
 * Looks the entry up in three tiers: the memoized field, then the cache manager by fullPath, then
 * a listing of the parent folder, which syncs all siblings into the cache before a second lookup.
 * The last tier costs a network round trip, and the result is still null if the parent listing
 * fails or does not contain this name.
 */
private ItemInfo getCacheItem() {
    try {
        if (this.cacheItem != null) {
            return this.cacheItem;
        }
        this.cacheItem = (ItemInfo) this.cacheManager.getFile(this.fullPath);
        if (this.cacheItem != null) {
            return this.cacheItem;
        }
        // The root has no parent, so an uncached root stops here with null; a top-level item such
        // as "/a" has parent "/".
        String parent = getParentPath(this.remotePath);
        if (parent == null) {
            return null;
        }
        // listing the parent fills the cache with this item
        new OneDriveFile(PathUtils2.getParentPath(this.fullPath)).list(null, null);
        this.cacheItem = (ItemInfo) this.cacheManager.getFile(this.fullPath);
        return this.cacheItem;
    } catch (StorageException e) {
        e.printStackTrace();
        return null;
    }
}

private String getItemId() {
    try {
        // The root has the fixed id "root", so it is known without any cache lookup or network
        // call.
        if (this.remotePath.equals("/")) {
            return "root";
        }
        ItemInfo info = getCacheItem();
        if (info != null) {
            return info.entryId;
        }
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
    return null;
}

    /**
     * Returns the parent with a trailing slash, or null for "/" or a path without a slash.
     * Example: "/a/b/" is trimmed to "/a/b", the last slash is at index 2, and the result is
     * "/a/"; "/a" gives "/".
     */
    private String getParentPath(String path) {
        if (path.equals("/")) {
            return null;
        }
        String p = path;
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        int index = p.lastIndexOf('/');
        if (index < 0) {
            return null;
        }
        return p.substring(0, index + 1);
    }

/**
 * Returns the last path segment, ignoring one trailing slash: "/a/b/" gives "b". "/" and a path
 * without any slash give null.
 */
private String getBaseName(String path) {
    if (path.equals("/")) {
        return null;
    }
    String p = trimTrailingSlash(path);
    int index = p.lastIndexOf('/');
    if (index < 0) {
        return null;
    }
    return p.substring(index + 1);
}

    /**
     * Serves children from the cache instead of the network, but only when the options carry
     * "listCache". It returns null when the cache holds no children, which lets list fall back to
     * a remote listing.
     */
    private List listCachedChildren(FileFilter filter, FileOptions options) {
        if (options == null || !options.containsKey("listCache")) {
            return null;
        }
        ItemInfo cache = getCacheItem();
        List<FileEntry> entries = this.cacheManager.listChildren(cache);
        if (entries == null) {
            return null;
        }
        List<BaseFile> result = new ArrayList<>();
        for (FileEntry entry : entries) {
            // Cached entries hold only the in-drive path, so the full virtual path is rebuilt from
            // the "oneDrive" scheme, the user name and that path.
            String path = PathUtils2.buildPath("oneDrive", this.userName, entry.path);
            OneDriveFile file = new OneDriveFile(path, (ItemInfo) entry);
            if (filter != null) {
                if (filter.accept(file)) {
                    result.add(file);
                }
            } else {
                result.add(file);
            }
        }
        // The cache yields every child in one call, so a paged caller is told the load is complete
        // at once.
        if (options.containsKey("limit")) {
            options.set("loadFinished", Boolean.valueOf(true));
        }
        return result;
    }

    /**
     * Moves the item to another folder with a PATCH that sets a new parentReference id and keeps
     * the current name. The item, its current parent and the new parent must all be cached, and
     * neither the item nor the target may be the synthetic shared folder. On success the cached
     * entry gets the new parent link and path, and the cache is updated.
     */
    private boolean moveItem(String newPath) {
        try {
            String token = this.tokenProvider.getToken(this.userName);
            if (token == null) {
                Logger.error("OneDriveFile", "move : fail to get token");
                return false;
            }
            String newParentPath = PathUtils2.getParentPath(newPath);
            ItemInfo cache = getCacheItem();
            ItemInfo newParentCache = (ItemInfo) this.cacheManager.getFile(newParentPath);
            ItemInfo parentCache = (ItemInfo) this.cacheManager.getFile(PathUtils2.getParentPath(this.fullPath));
            if (newParentCache == null || cache == null || parentCache == null || "folder:shared-with-me".equals(cache.entryId) || "folder:shared-with-me".equals(newParentCache.entryId)) {
                Logger.error("OneDriveFile", "move : fail to get cache");
                return false;
            }
            String url = OneDriveApi.itemUrl(this.cacheItem.driveId, cache.entryId);
            JSONObject body = new JSONObject();
            body.put("name", cache.name);
            JSONObject parent = new JSONObject();
            parent.put("id", newParentCache.entryId);
            body.put("parentReference", parent);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            headers.put("Content-Type", "application/json");
            HttpResult result = OneDriveHttp.patch(url, headers, body.toString().getBytes("UTF-8"));
            JSONObject ret = result.toJson();
            int code = result.statusCode;
            // Because && binds tighter than ||, this fails unless the status is 200 or 201 and the
            // body parses as JSON.
            if (code != 200 && code != 201 || ret == null) {
                Logger.error("OneDriveFile", "move failed, ret:" + result.statusCode);
                return false;
            }
            // parentId links to the parent's cache row id, not to its server entry id.
            cache.parentId = newParentCache.id;
            // The name comes from the current fullPath, so a move keeps the old name. Example: a
            // new parent with remote path "/docs" and a file "a.txt" give "/docs/" + "a.txt" =
            // "/docs/a.txt".
            cache.path = PathUtils2.getRemotePath(newParentPath);
            if (!cache.path.endsWith("/")) {
                cache.path += "/";
            }
            cache.path += PathUtils2.getFileName(this.fullPath);
            cache.parentId = newParentCache.id;
            this.cacheManager.updateFile(cache);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

/**
 * Builds a cache entry from one server JSON item, with its path joined to parentPath. serverId and
 * serverPath are copied from this object's own entry, so the parser should be the item's parent
 * folder or the item itself. Returns null when "id" or "name" is missing or not a string, or when
 * a file has no numeric "size", because those reads throw.
 */
private ItemInfo parseItem(JSONObject json, String parentPath) {
    try {
        ItemInfo info = new ItemInfo();
        if (this.cacheItem != null) {
            info.serverId = this.cacheItem.serverId;
            info.serverPath = this.cacheItem.serverPath;
        }
        JSONObject target = json;
        // Items shared with the user wrap their real metadata in "remoteItem", so all later fields
        // are read from that inner object.
        if (json.has("remoteItem")) {
            target = json.getJSONObject("remoteItem");
        }
        info.entryId = (String) target.get("id");
        // The drive id is only known from parentReference; when that is absent, driveId stays
        // unset.
        if (target.has("parentReference")) {
            JSONObject parentRef = target.getJSONObject("parentReference");
            info.driveId = parentRef.getString("driveId");
        }
        if (target.has("folder")) {
            info.isDir = 1;
            info.size = 0;
        } else {
            info.isDir = 0;
        }
        if (info.isDir == 0) {
            info.size = target.getLong("size");
        }
        String name = (String) target.get("name");
        // Avoids a doubled slash: parent "/" and name "a" give "/a", while parent "/docs" gives
        // "/docs/a".
        if (parentPath.endsWith("/")) {
            info.path = parentPath + name;
        } else {
            info.path = parentPath + "/" + name;
        }
        if (target.has("@microsoft.graph.downloadUrl")) {
            info.downloadUrl = target.getString("@microsoft.graph.downloadUrl");
        }
        // The pattern has no zone or fraction, and SimpleDateFormat.parse(String) reads only a
        // leading match. A trailing "Z" or milliseconds are ignored, and the time is read in UTC,
        // the zone the server sends. A parse failure leaves modifiedtime unset but keeps the item.
        try {
            String modified = (String) target.get("lastModifiedDateTime");
            this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            info.modifiedtime = this.dateFormat.parse(modified).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Thumbnails appear only when the listing asked for them with $expand=thumbnails. The
        // small URL of the first set is used, and any problem leaves thumbnailUrl unset without
        // dropping the item.
        try {
            if (target.has("thumbnails")) {
                JSONArray thumbnails = (JSONArray) target.get("thumbnails");
                if (thumbnails.length() > 0) {
                    JSONObject thumb = thumbnails.getJSONObject(0);
                    if (thumb != null && thumb.has("small")) {
                        JSONObject small = thumb.getJSONObject("small");
                        info.thumbnailUrl = small.getString("url");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
}

    /**
     * Drops one trailing slash but leaves the root alone: "/a/" becomes "/a" and "/" stays "/".
     */
    private String trimTrailingSlash(String path) {
        if (path.endsWith("/") && !path.equals("/")) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Renames in place with a PATCH carrying only the new name taken from newPath. Success
     * requires status 200, 201 or 204 and a parseable body without "error". The cached path,
     * modified time and this object's remotePath then follow the server's answer, while fullPath
     * keeps its old value.
     */
    private boolean renameItem(String newPath) {
        try {
            ItemInfo cache = getCacheItem();
            if (cache == null || "folder:shared-with-me".equals(cache.entryId)) {
                Logger.error("OneDriveFile", "renameFile file to get cache item");
                return false;
            }
            String url = OneDriveApi.itemUrl(cache.driveId, cache.entryId);
            String token = this.tokenProvider.getToken(this.userName);
            if (token == null) {
                Logger.error("OneDriveFile", "rename fail to get token");
                return false;
            }
            String newName = getBaseName(newPath);
            JSONObject json = new JSONObject();
            json.put("name", newName);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + token);
            HttpResult result = OneDriveHttp.patch(url, headers, json.toString().getBytes("UTF-8"));
            JSONObject ret = result.toJson();
            int code = result.statusCode;
            if ((code == 200 || code == 201 || code == 204) && ret != null && !ret.has("error")) {
                // The returned item is placed under the new path's parent, so "/docs/new.txt"
                // gives parent "/docs/" and path "/docs/new.txt".
                ItemInfo renamed = parseItem(ret, getParentPath(PathUtils2.getRemotePath(newPath)));
                if (renamed != null) {
                    cache.path = renamed.path;
                    cache.modifiedtime = renamed.modifiedtime;
                    this.remotePath = renamed.path;
                }
                // The cache is written even if the response could not be parsed, in which case the
                // entry keeps its old path.
                this.cacheManager.updateFile(cache);
                return true;
            }
            Logger.error("OneDriveFile", "rename failed, ret:" + result.statusCode);
            return false;
        } catch (Exception e) {
            return false;
        }
    }

/**
 * Fetches fresh metadata for a cached entry with a GET and parses it under this item's parent
 * path. The server JSON has no local cache ids, so id, parentId, serverId and serverPath are
 * carried over to let the result replace the same cache row. Returns null on any failure and
 * leaves the given entry untouched.
 */
private ItemInfo refreshCacheItem(ItemInfo cache) {
    if (cache == null) {
        return null;
    }
    try {
        String url = OneDriveApi.itemUrl(cache.driveId, cache.entryId);
        String token = this.tokenProvider.getToken(this.userName);
        if (token == null) {
            Logger.error("OneDriveFile", "failed to get the token: updateCacheItem");
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        HttpResult result = OneDriveHttp.get(url, headers);
        JSONObject json = result.toJson();
        int code = result.statusCode;
        if ((code != 200 && code != 201 && code != 204) || json == null || json.has("error")) {
            Logger.error("OneDriveFile", "updateCacheItem, failed: " + result.statusCode);
            return null;
        }
        ItemInfo updated = parseItem(json, getParentPath(this.remotePath));
        if (updated != null) {
            updated.id = cache.id;
            updated.parentId = cache.parentId;
            updated.serverId = cache.serverId;
            updated.serverPath = cache.serverPath;
        }
        return updated;
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
}

/**
 * Copies the item into another folder of the same user's drive with a POST that names the target
 * folder id and keeps the current name. The source and the target folder must both be cached, and
 * the target must not be the synthetic shared folder. HTTP 202 Accepted also counts as success, so
 * the copy may still be running when this returns; the cache is not touched, and the copy appears
 * on the next listing of the target.
 */
@Override
public boolean copy(BaseFile destParent) {
    try {
        String token = this.tokenProvider.getToken(this.userName);
        if (token == null) {
            Logger.error("OneDriveFile", "copy fail to get token");
            return false;
        }
        if (!(destParent instanceof OneDriveFile) || !this.userName.equals(((OneDriveFile) destParent).getUserName())) {
            return false;
        }
        ItemInfo myCache = getCacheItem();
        ItemInfo destCache = (ItemInfo) this.cacheManager.getFile(destParent.getAbsolutePath());
        if (destCache == null || myCache == null || "folder:shared-with-me".equals(destCache.entryId)) {
            Logger.error("OneDriveFile", "copy failed destParentCache or myCache is null");
            return false;
        }
        String url = OneDriveApi.itemCopyUrl(myCache.driveId, myCache.entryId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Content-Type", "application/json");
        JSONObject json = new JSONObject();
        JSONObject parentRef = new JSONObject();
        parentRef.put("id", destCache.entryId);
        json.put("parentReference", parentRef);
        json.put("name", myCache.name);
        HttpResult result = OneDriveHttp.post(url, headers, json.toString().getBytes("UTF-8"));
        int code = result.statusCode;
        if (code == 200 || code == 202 || code == 204) {
            return true;
        }
        Logger.error("OneDriveFile", "copy failed, ret:" + result.statusCode);
        return false;
    } catch (Exception e) {
        e.printStackTrace();
        return false;
    }
}

    /**
     * Creates an empty file by opening an upload stream with no options, which means a declared
     * length of 0 and a simple upload, and closing it at once. The result reflects only whether
     * the stream opened and closed without an IOException.
     */
    @Override
    public boolean create() {
        try {
            OutputStream os = getOutputStream(null);
            if (os == null) {
                return false;
            }
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes the item with a DELETE request on its item URL. Only status 200 or 204 removes the
     * cached entry; any other status leaves the cache unchanged and returns false.
     */
    @Override
    public boolean delete(DeleteCallback callback) {
        try {
            ItemInfo cache = getCacheItem();
            if (cache == null || "folder:shared-with-me".equals(cache.entryId)) {
                Logger.error("OneDriveFile", "fail to get cache item : delete");
                return false;
            }
            String token = this.tokenProvider.getToken(this.userName);
            if (token == null) {
                Logger.error("OneDriveFile", "delete : fail to get token");
                return false;
            }
            String url = OneDriveApi.itemUrl(cache.driveId, cache.entryId);
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);
            int ret = OneDriveHttp.delete(url, headers);
            if (ret == 200 || ret == 204) {
                this.cacheManager.deleteFile(cache);
                return true;
            }
            Logger.error("OneDriveFile", "delete failed, ret:" + ret);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean exists() {
        // This may list the parent folder over the network when the item is not cached yet.
        return getCacheItem() != null;
    }

    @Override
    public String getAbsolutePath() {
        return this.fullPath;
    }

    @Override
    public long getCreatedTime() {
        // Creation time is not tracked, so 0 is reported.
        return 0;
    }

    @Override
    public String getDisplayPath() {
        // Example: user "u" and remote path "/docs/a.txt" give "/u@oneDrive/docs/a.txt".
        return "/" + this.userName + "@oneDrive" + this.remotePath;
    }

/**
 * Opens a download of a file through the downloadUrl recorded during listing, so folders and items
 * listed without that URL give null. A non-zero "offset" option adds a Range header such as
 * "bytes=100-" to resume at that byte. Any 2xx status, including 206 for a range, returns the
 * response stream, which the caller must close.
 */
@Override
public InputStream getInputStream(FileOptions options) {
    try {
        ItemInfo cache = getCacheItem();
        if (cache == null || cache.isDir != 0 || cache.downloadUrl == null) {
            Logger.error("OneDriveFile", "getInputStream : fail to get cache");
            return null;
        }
        String downloadUrl = cache.downloadUrl;
        String token = this.tokenProvider.getToken(this.userName);
        if (token == null) {
            Logger.error("OneDriveFile", "getInputStream : fail to get token");
            return null;
        }
        long offset = 0;
        if (options != null) {
            offset = options.getLong("offset");
        }
        Map<String, String> headers = new HashMap<>();
        if (offset != 0) {
            headers.put("Range", "bytes=" + offset + "-");
        }
        headers.put("Authorization", "Bearer " + token);
        HttpResult result = OneDriveHttp.download(downloadUrl, headers);
        if (result == null || result.statusCode < 200 || result.statusCode >= 300) {
            Logger.error("OneDriveFile", "getInputStream ret:" + result.statusCode);
            return null;
        } else if (result.stream != null) {
            return result.stream;
        } else {
            return null;
        }
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
}

    @Override
    public long getLastAccessed() {
        return 0;
    }

    /**
     * Returns the server's modification time in epoch milliseconds, or 0 when the item has no
     * cache entry.
     */
    @Override
    public long getLastModified() {
        ItemInfo cache = getCacheItem();
        if (cache != null) {
            return cache.modifiedtime;
        }
        return 0;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    /**
     * A name set through setName wins; otherwise the last segment of remotePath is used, and the
     * root gives null.
     */
    @Override
    public String getName() {
        if (this.customName != null) {
            return this.customName;
        }
        return getBaseName(this.remotePath);
    }

    /**
     * Returns a stream whose writes go through a pipe to a background thread that PUTs them as the
     * file content. With a cached parent the upload URL is built from the parent's ids and the
     * name; otherwise it is built from the item's own entry or its remote path. Files over 4194304
     * bytes (4 × 1024 × 1024) first open an upload session and PUT to the session URL it returns.
     * The caller must write exactly the "fileLength" option's byte count, because that value is
     * sent as Content-Length; without options it is 0.
     */
    @Override
    public OutputStream getOutputStream(FileOptions options) {
        try {
            String token = this.tokenProvider.getToken(this.userName);
            if (token == null) {
                Logger.error("OneDriveFile", "getFileOutputStream, fail to get the token");
                return null;
            }
            // The trailing slash is removed for good on this object so that getBaseName yields the
            // file name.
            this.remotePath = trimTrailingSlash(this.remotePath);
            String name = getBaseName(this.remotePath);
            ItemInfo cache = getCacheItem();
            ItemInfo parentCache = (ItemInfo) this.cacheManager.getFile(PathUtils2.getParentPath(this.fullPath));
            // Uploading into the synthetic shared folder is refused.
            if (parentCache != null && "folder:shared-with-me".equals(parentCache.entryId)) {
                return null;
            }
            String url;
            if (parentCache == null) {
                url = OneDriveApi.contentUrl(cache != null ? cache.driveId : null, cache != null ? cache.entryId : null, this.remotePath);
            } else {
                url = OneDriveApi.uploadContentUrl(parentCache.driveId, parentCache.entryId, name);
            }
            boolean isLarge = false;
            long fileLength = 0;
            if (options != null) {
                fileLength = options.getLong("fileLength");
            }
            int i = FileTypes.findIndex(name);
            if (i != -1) {
                FileTypes.removeAt(i);
            }
            final UploadOutputStream os = new UploadOutputStream();
            final FastPipedInputStream in = new FastPipedInputStream();
            // The pipe is connected before the thread starts, so the uploader's reads wait until
            // the caller writes.
            try {
                in.connect(os);
            } catch (IOException e) {
                Logger.error("OneDriveFile", "getOutputStream fail to create pipe stream");
                return null;
            }
            // files above 4 MB are sent through an upload session
            if (fileLength > 4194304) {
                isLarge = true;
            }
            if (isLarge) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                headers.put("Content-Type", "application/json");
                JSONObject body = new JSONObject();
                JSONObject item = new JSONObject();
                item.put("name", name);
                // With conflictBehavior "fail" the session is not created when an item with this
                // name already exists, and a non-200 status ends the call with null.
                item.put("@microsoft.graph.conflictBehavior", "fail");
                body.put("item", item);
                HttpResult initResult = OneDriveHttp.post(OneDriveApi.uploadSessionUrl(cache != null ? cache.driveId : null, cache != null ? cache.entryId : null, this.remotePath), headers,
                        body.toString().getBytes("UTF-8"));
                if (initResult.statusCode != 200) {
                    Logger.error("OneDriveFile", "upload init request failed, ret:" + initResult.statusCode);
                    return null;
                }
                JSONObject initJson = initResult.toJson();
                if (!initJson.has("uploadUrl")) {
                    Logger.warn("OneDriveFile", "failed to get the upload url");
                    return null;
                }
                url = initJson.getString("uploadUrl");
                Logger.debug("OneDriveFile", "get the upload url");
            }
            // The anonymous thread can capture only effectively final locals, so the values chosen
            // above are copied into finals.
            final boolean finalIsLarge = isLarge;
            final long finalFileLength = fileLength;
            final String finalUrl = url;
            final String finalToken = token;
            Thread uploadTask = new Thread() {
                @Override
                public void run() {
                    HttpResult uploadResult = null;
                    boolean result = false;
                    Map<String, String> headers;
                    try {
                        headers = new HashMap<>();
                        // the upload session url carries its own authorization
                        if (!finalIsLarge) {
                            headers.put("Authorization", "Bearer " + finalToken);
                        }
                        headers.put("Content-Type", "application/octet-stream");
                        // StreamBody reads this many bytes from the pipe, matching the declared
                        // Content-Length.
                        headers.put("Content-Length", "" + finalFileLength);
                        StreamBody stream = new StreamBody(in, finalFileLength);
                        uploadResult = OneDriveHttp.put(finalUrl, headers, stream);
                        if (uploadResult.statusCode == 200 || uploadResult.statusCode == 201) {
                            result = true;
                        }
                    } catch (Exception e) {
                        Logger.error("OneDriveFile", "media upload exception:" + e.toString());
                        e.printStackTrace();
                    }
                    // After a successful PUT the cache is brought up to date. An existing entry is
                    // refreshed from the server; otherwise the PUT response is parsed as a new
                    // item, linked to the parent's cache row and stored under this remote path.
                    if (result) {
                        try {
                            ItemInfo cache = OneDriveFile.this.getCacheItem();
                            if (cache != null) {
                                ItemInfo refreshed = OneDriveFile.this.refreshCacheItem(cache);
                                OneDriveFile.this.cacheManager.updateFile(refreshed);
                            } else {
                                String parentRemote = PathUtils2.getParentPath(OneDriveFile.this.remotePath);
                                FileEntry parentEntry = (ItemInfo) OneDriveFile.this.cacheManager.getFile(PathUtils2.getParentPath(OneDriveFile.this.fullPath));
                                FileEntry item = OneDriveFile.this.parseItem(uploadResult.toJson(), parentRemote);
                                if (parentEntry != null) {
                                    item.parentId = parentEntry.id;
                                    item.serverId = parentEntry.serverId;
                                }
                                item.path = OneDriveFile.this.remotePath;
                                OneDriveFile.this.cacheManager.addFile(item);
                            }
                        } catch (StorageException e) {
                            e.printStackTrace();
                        }
                    }
                    // The outcome is handed to the output stream before the pipe's read side is
                    // closed, so the writer side can see whether the upload succeeded.
                    os.setResult(result);
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            };
            // The thread and pipe are attached to the stream before the thread starts, so the
            // stream owns the running upload from its first write.
            os.setTask(uploadTask, in);
            uploadTask.start();
            return os;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPath() {
        return this.fullPath;
    }

    @Override
    public int getTypeIcon() {
        return R.drawable.home_onedrive;
    }

    public String getUserName() {
        return this.userName;
    }

    /**
     * A thumbnail URL from the server listing is preferred. When none exists, image paths fall
     * back to a ThumbnailHelper URL built from fullPath, but only while App.thumbnailSize is
     * non-zero; otherwise the result is null.
     */
    @Override
    public String internalGetThumbnailUrl() {
        String url = null;
        ItemInfo cache = getCacheItem();
        if (cache != null) {
            url = cache.thumbnailUrl;
        }
        if (url == null && FileTypes.isImagePath(this.fullPath) && App.thumbnailSize != 0) {
            url = ThumbnailHelper.buildThumbnailUrl(this.fullPath, App.thumbnailSize, true);
        }
        return url;
    }

    @Override
    public boolean isDir() {
        // An item with no cache entry is reported as a directory, so a path that does not exist
        // yet looks like a folder.
        ItemInfo cache = getCacheItem();
        if (cache == null || cache.isDir == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {
        // Folders and uncached items report 0, since parseItem stores a size only for files.
        ItemInfo cache = getCacheItem();
        if (cache == null) {
            return 0;
        }
        return cache.size;
    }

/**
 * Lists a folder's children, first making sure the folder itself has a cache entry. Paging state
 * is kept inside options: "total_entries" gathers items across calls and "next_link" holds the
 * server's continuation URL. Unpaged calls fetch every page in one loop. When the last page
 * arrives the cache is synced with the full set, and the root gets a synthetic "Shared with me"
 * folder. Returns new child objects built from the parsed entries and filtered by fileFilter, or
 * null on any failure.
 */
@Override
public List list(FileFilter fileFilter, FileOptions options) {
    try {
        ItemInfo fileCache = getCacheItem();
        boolean isRoot = this.remotePath.equals("/");
        // The synthetic shared folder has to be listed through a different URL, so it is detected
        // from its fixed entry id.
        boolean isShared = fileCache != null && "folder:shared-with-me".equalsIgnoreCase(fileCache.entryId);
        if (fileCache == null) {
            // An uncached folder gets a placeholder entry so that children can be linked to it.
            // The root gets entry id "root" and parentId 0, and other folders are linked to their
            // parent's row when that is cached.
            fileCache = new ItemInfo();
            fileCache.serverPath = PathUtils2.getServerPath(this.fullPath);
            fileCache.path = this.remotePath;
            fileCache.isDir = 1;
            if (isRoot) {
                fileCache.parentId = 0;
                fileCache.entryId = "root";
            } else {
                FileEntry parentCache = this.cacheManager.getFile(PathUtils2.getParentPath(this.fullPath));
                if (parentCache != null) {
                    fileCache.parentId = parentCache.id;
                }
            }
            this.cacheManager.addFile(fileCache);
            // The stored entry is read back and memoized so that the later steps use the cache's
            // own copy.
            fileCache = (ItemInfo) this.cacheManager.getFile(this.fullPath);
            this.cacheItem = fileCache;
        }
        // Cached children are used only when "listCache" is true and the cache holds at least one
        // child; otherwise the server is asked.
        if (options != null && options.containsKey("listCache") && options.isTrue("listCache")) {
            List cached = listCachedChildren(fileFilter, options);
            if (cached != null && !cached.isEmpty()) {
                return cached;
            }
        }
        String itemId = getItemId();
        String url = OneDriveApi.childrenUrl(fileCache.driveId, itemId, isRoot) + "?$expand=thumbnails";
        if (isShared) {
            url = OneDriveApi.sharedWithMeUrl();
        }
        boolean paged = false;
        int limit = 0;
        int offset = 0;
		String savedNextLink = null;
		ArrayList<FileEntry> tempFiles = null;
        if (options != null && options.containsKey("limit") && options.containsKey("offset")) {
            limit = ((Integer) options.get("limit")).intValue();
            offset = ((Integer) options.get("offset")).intValue();
            // A limit of 0 or below turns paging off, and the whole folder is fetched in one call.
            if (limit > 0) {
                paged = true;
                if (!options.containsKey("total_entries")) {
                    options.set("total_entries", new ArrayList<>());
                }
                tempFiles = (ArrayList) options.get("total_entries");
                // Offset 0 starts the listing from the first page again by dropping any saved
                // continuation URL.
                if (offset == 0) {
                    options.remove("next_link");
                }
                if (options.containsKey("next_link")) {
                    savedNextLink = (String) options.get("next_link");
                }
            }
        }
        // For a counting task the results are returned without being synced into the cache.
        boolean byCountTask = options != null && options.getBoolean("byCountTask", false);
        // A later page resumes from the saved continuation URL instead of the first-page URL.
        if (paged && savedNextLink != null) {
            url = savedNextLink;
            savedNextLink = null;
        }
        Map<String, String> headers = null;
        ArrayList<FileEntry> allFiles = new ArrayList();
        String pageUrl = url;
        String nextLink = savedNextLink;
        do {
            String token = this.tokenProvider.getToken(this.userName);
            if (token == null) {
                Logger.error("OneDriveFile", "fail to get token : list");
                return null;
            }
            headers = new HashMap();
            headers.put("Authorization", "Bearer " + token);
            HttpResult ret = OneDriveHttp.get(pageUrl, headers);
            JSONObject retJson = ret.toJson();
            int statusCode = ret.statusCode;
            // On 401 the cached token is dropped and the request is retried once with a fresh
            // token; a second failure ends the listing.
            if (statusCode == 401) {
                this.tokenProvider.removeToken(this.userName);
                headers.put("Authorization", "Bearer " + this.tokenProvider.getToken(this.userName));
                ret = OneDriveHttp.get(pageUrl, headers);
                retJson = ret.toJson();
                statusCode = ret.statusCode;
                if (statusCode >= 400) {
                    Logger.error("OneDriveFile", "list still error, ret:" + statusCode);
                    return null;
                }
            } else if (statusCode >= 400) {
                Logger.error("OneDriveFile", "list error, ret:" + statusCode);
                return null;
            }
            if (retJson == null) {
                Logger.error("OneDriveFile", "list ret null");
                return null;
            }
            // In paged mode the continuation URL is saved for the next call; in unpaged mode it
            // becomes the next request of this loop.
            if (retJson.has("@odata.nextLink")) {
                pageUrl = (String) retJson.get("@odata.nextLink");
                if (paged) {
                    options.set("next_link", pageUrl);
                }
                nextLink = pageUrl;
            } else {
                pageUrl = null;
            }
            if (!retJson.has("value")) {
                Logger.error("OneDriveFile", "list no data");
                return null;
            }
            JSONArray retArray = (JSONArray) retJson.get("value");
            for (int i = 0; i < retArray.length(); i++) {
                // Each child is parsed under this folder's remote path and linked to this folder's
                // cache entry, so "/docs" and "a.txt" give "/docs/a.txt".
                ItemInfo fileItem = parseItem((JSONObject) retArray.get(i), this.remotePath);
                if (fileItem != null) {
                    if (this.cacheItem != null) {
                        fileItem.serverId = this.cacheItem.serverId;
                        fileItem.serverPath = this.cacheItem.serverPath;
                        fileItem.parentId = this.cacheItem.id;
                        fileItem.parentEntryId = this.cacheItem.entryId;
                    }
                    allFiles.add(fileItem);
                    if (paged) {
                        tempFiles.add(fileItem);
                    }
                }
            }
        } while (pageUrl != null && !paged);
        if (paged) {
            // nextLink stays null only when this page was the last one, which is the moment to
            // finish the paged listing.
            if (nextLink == null) {
                if (isRoot) {
                    ItemInfo shared = new ItemInfo();
                    shared.parentId = fileCache.id;
                    shared.serverId = fileCache.serverId;
                    shared.serverPath = fileCache.serverPath;
                    // On the root, remotePath is "/", so the synthetic folder's path is "/Shared
                    // with me".
                    shared.path = this.remotePath + "Shared with me";
                    shared.isDir = 1;
                    shared.entryId = "folder:shared-with-me";
                    shared.modifiedtime = System.currentTimeMillis();
                    shared.sharedWithMe = true;
                    allFiles.add(shared);
                    if (tempFiles != null) {
                        tempFiles.add(shared);
                    }
                }
                if (!byCountTask) {
                    // The cache is synced with every item gathered across all pages, not just the
                    // last page.
                    this.cacheManager.syncFiles(fileCache, tempFiles);
                }
                // The accumulators are cleared so that a later listing of the same options starts
                // fresh.
                tempFiles.clear();
                options.remove("total_entries");
                options.remove("next_link");
                options.set("loadFinished",  Boolean.valueOf(true));
            }
        } else {
            if (isRoot) {
                ItemInfo shared = new ItemInfo();
                shared.parentId = fileCache.id;
                shared.serverId = fileCache.serverId;
                shared.serverPath = fileCache.serverPath;
                shared.path = this.remotePath + "Shared with me";
                shared.isDir = 1;
                shared.entryId = "folder:shared-with-me";
                shared.sharedWithMe = true;
                allFiles.add(shared);
                if (tempFiles != null) {
                    tempFiles.add(shared);
                }
            }
            if (!byCountTask) {
                this.cacheManager.syncFiles(fileCache, allFiles);
            }
        }
        List<BaseFile> result = new ArrayList<>();

        Iterator<FileEntry> it = allFiles.iterator();
        while (it.hasNext()) {
            FileEntry f = it.next();
            OneDriveFile file = new OneDriveFile(PathUtils2.buildPath("oneDrive", this.userName, f.path), (ItemInfo) f);
            if (fileFilter != null) {
                if (fileFilter.accept(file)) {
                    result.add(file);
                }
            } else {
                result.add(file);
            }
        }
        return result;
    } catch (Exception e) {
        e.printStackTrace();
        return null;
    }
}

@Override
public boolean mkdir() {
    // The same single-level creation as mkdirs.
    return mkdirs();
}

/**
 * Creates only the last path segment, with a POST to the parent's children URL. The parent must
 * already have a cache entry, otherwise the call returns false. The root and any existing item
 * count as success, and the new folder is added to the cache when the response parses.
 */
@Override
public boolean mkdirs() {
    if (this.remotePath.equals("/")) {
        return true;
    }
    String trimmedPath = trimTrailingSlash(this.remotePath);
    try {
        // exists may list the parent folder, which also fills parentCache for the lookup below.
        if (exists()) {
            return true;
        }
        ItemInfo parentCache = (ItemInfo) this.cacheManager.getFile(PathUtils2.getParentPath(this.fullPath));
        if (parentCache == null) {
            return false;
        }
        String token = this.tokenProvider.getToken(this.userName);
        if (token == null) {
            Logger.error("OneDriveFile", "failed to get the token: internalCreate");
            return false;
        }
        if ("folder:shared-with-me".equals(parentCache.entryId)) {
            return false;
        }
        String parentRemotePath = PathUtils2.getParentPath(trimmedPath);
        // The root flag is needed because the root's children URL is built differently; it is true
        // when the parent path is "/".
        String url = OneDriveApi.childrenUrl(parentCache.driveId, parentCache.entryId, parentRemotePath != null && parentRemotePath.equals("/"));
        String newName = getBaseName(trimmedPath);
        JSONObject json = new JSONObject();
        json.put("name", newName);
        json.put("folder", new JSONObject());
        // With conflictBehavior "rename" the server resolves a name clash itself rather than
        // failing the request.
        json.put("@microsoft.graph.conflictBehavior", "rename");
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Content-Type", "application/json");
        HttpResult result = OneDriveHttp.post(url, headers, json.toString().getBytes("UTF-8"));
        JSONObject ret = result.toJson();
        int code = result.statusCode;
        if (code != 200 && code != 201) {
            Logger.error("OneDriveFile", "create failed, ret:" + result.statusCode);
            return false;
        }
        // A 200 or 201 response whose body is missing or reports an error is still counted as
        // success, but nothing is cached.
        if (ret == null || ret.has("error")) {
            Logger.error("OneDriveFile", "create return error response");
        } else {
            ItemInfo fileItem = parseItem(ret, parentRemotePath);
            fileItem.parentId = parentCache.id;
            fileItem.serverId = parentCache.serverId;
            fileItem.path = trimmedPath;
            this.cacheManager.addFile(fileItem);
        }
        return true;
    } catch (Exception e) {
        e.printStackTrace();
        return false;
    }
}

@Override
public boolean rename(String newPath) {
    try {
        String oldParent = PathUtils2.getParentPath(this.fullPath);
        String newParent = PathUtils2.getParentPath(newPath);
        if (StringEquality.isSame(oldParent, newParent)) {
            return renameItem(newPath);
        }
        return moveItem(newPath);
    } catch (Exception e) {
        return false;
    }

}

@Override
public void setLastModified(long time) {
}

@Override
public void setName(String name) {
// Only what getName reports changes; the remote item keeps its name.
this.customName = name;
}

}

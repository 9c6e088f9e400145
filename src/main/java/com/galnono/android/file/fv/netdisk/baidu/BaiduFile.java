/*
 * Represents one entry of a remote netdisk account as a virtual file, backing its operations with
 * REST calls and a shared file cache. Each instance splits its full virtual path into an account
 * user name and a remote path. Metadata such as id, size, type, times and download links comes
 * from a cache item that is looked up lazily; when it is missing, the parent folder is listed,
 * which writes its children into the cache. Listing, folder creation, rename, move, copy and
 * delete fetch an access token per call, and most of them then update the cache. Downloads resolve
 * and reuse time-limited links, while uploads run a precreate request, per-slice uploads on a
 * background thread fed through a pipe, and a final create.
 */
package com.galnono.android.file.fv.netdisk.baidu;

import com.galnono.android.dlpluginutils.FastPipedInputStream;
import com.galnono.android.dlpluginutils.UploadOutputStream;
import com.galnono.android.galnono.fvfile.R;

import app.filecache.FileCacheManager;

import app.files.ErrorReporter;
import app.files.FileOptions;
import app.files.FileTypes;
import app.files.Logger;
import app.files.PathUtils2;
import app.files.ResourceHelper;
import app.files.StreamUtils;
import app.files.StringEquality;

import app.filter.FileFilter;

import app.http.HttpHelper;

import app.thumbnail.ThumbnailHelper;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.NetdiskFile;
import app.vfs.ServerErrorException;
import app.vfs.StorageException;
import app.vfs.StorageIoException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are cheap and are created freely, one per child during listing; all of them share the
 * singleton token source and the singleton cache manager, so the cache is the only state that
 * outlives an instance.
 */
public class BaiduFile extends NetdiskFile {

    public static final int PRESENT_NOT_SHARE = 0;
    public static final int PRESENT_SHARE = 0x0001;
    public static final int PRESENT_WEB_FILE = 0x0010;
    public static final int PRESENT_GOOGLE_FILE = 0x0100;
    public static final int PRESENT_SHARED_WITH_ME = 0x1000;

    /**
     * Full virtual path including the account part; this is the key used for every cache manager
     * lookup.
     */
    protected String path = null;
    /**
     * Path inside the account, sent to the server as "path" or "dir"; the root folder is "/".
     */
    protected String remotePath = null;
    protected String userName = null;
    private BaiduInfo baiduInfo = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Memoized cache item for this entry; it is null until findCacheItem resolves it, unless a
     * constructor supplied it.
     */
    private BaiduCacheItem cacheItem;
    /**
     * Display-name override set through setName; when null, getName derives the name from
     * remotePath.
     */
    protected String name = null;
    private FileCacheManager cacheManager = null;

    /**
     * Leaves the cache item unresolved, so the first metadata access goes through findCacheItem.
     */
    public BaiduFile(String path) {
        this.path = path;
        remotePath = PathUtils2.getRemotePath(path);
        userName = PathUtils2.getUserName(path);
        this.baiduInfo = BaiduInfo.getInstance();
        cacheItem = null;
        cacheManager = FileCacheManager.getInstance();
    }

    /**
     * Takes an already parsed cache item, so the instances that list builds for children never
     * need a lookup or a network call for their metadata.
     */
    public BaiduFile(String path, BaiduCacheItem cache) {
        this.path = path;
        remotePath = PathUtils2.getRemotePath(path);
        userName = PathUtils2.getUserName(path);
        this.baiduInfo = BaiduInfo.getInstance();
        cacheItem = cache;
        cacheManager = FileCacheManager.getInstance();
    }

    /**
     * Resolves the cache item in three steps: the memoized field, then the cache manager by full
     * path, then a listing of the parent folder followed by a second lookup. An item without
     * entry_id counts as unresolved, because list stores placeholder folder items that carry no
     * server id except at the root.
     */
    private BaiduCacheItem findCacheItem() {
        try {
            if (cacheItem != null) {
                return cacheItem;
            }
            cacheItem = (BaiduCacheItem)cacheManager.getFile(path);
            if (cacheItem != null && cacheItem.entry_id != null) {
                return cacheItem;
            }

            // At the root, parentPath returns null, so there is no parent to refresh and the
            // method returns null.
            if (parentPath(remotePath) != null) {
                // refresh parent folder
                BaiduFile f = new BaiduFile(PathUtils2.getParentPath(path));
                // With null options, list takes the non-paged branch and syncs the whole parent
                // folder into the cache, which is what makes the second lookup able to succeed.
                f.list(null, null);
                cacheItem = (BaiduCacheItem)cacheManager.getFile(path);
                return cacheItem;
            }
        } catch (StorageException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the parent with its trailing slash, ignoring a trailing slash on the input: "/a/b/"
     * becomes "/a/", and "/a" becomes "/". Returns null for "/" and for a string without any
     * slash.
     */
    private String parentPath(String path) {
        if (path.equals("/")) {
            return null;
        }

        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        int i = path.lastIndexOf('/');
        if (i >= 0) {
            return path.substring(0, i+1);
        }
        return null;
    }

    /**
     * Returns the last segment, ignoring a trailing slash: "/a/b/" gives "b". Returns null for "/"
     * and for a string without any slash.
     */
    private String baseName(String path) {
        if (path.equals("/")){
            return null;
        }

        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        int i = path.lastIndexOf('/');
        if (i >= 0) {
            return path.substring(i+1);
        }
        return null;
    }

    /**
     * "/a/" becomes "/a", while "/" is kept as it is so the root stays addressable.
     */
    private String stripTrailingSlash(String path) {
        if (path.endsWith("/") && !path.equals("/")) {
            return path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Builds a cache item from one server JSON entry. A missing fs_id makes getLong throw, which
     * is caught and turns into null. The server identity fields are inherited from this instance's
     * own item, so children stay attached to the same server entry.
     */
    private BaiduCacheItem parseCacheItem(JSONObject json, String parentPath) {
        try {
            BaiduCacheItem file = new BaiduCacheItem();
            // The numeric server id is stored as a decimal string; fetchRemoteItem later embeds it
            // unquoted in the fsids array.
            file.entry_id = "" + json.getLong("fs_id");
            if (json.has("share")) {
                file.isSharedByMe = json.getInt("share") == 1;
            }
            if (cacheItem != null){
                file.serverId = cacheItem.serverId;
                file.serverPath = cacheItem.serverPath;
            }

            // Folders get size 0. For files, optLong yields 0 when "size" is absent, so the -1 set
            // just before it does not survive.
            if (json.optInt("isdir") == 1) {
                file.isDir = 1;
                file.size = 0;
            } else {
                file.isDir = 0;
            }
            if (file.isDir == 0) {
                file.size = -1;
                try {
                    file.size = json.optLong("size");
                } catch (Exception e) {

                }
            }

            file.path = json.optString("path");

            if (json.has("dlink")) {
                file.downloadUrl = json.getString("dlink");
                // The fetch time is recorded so that getInputStream can decide when the link is
                // older than four hours and must be fetched again.
                file.downloadUrlTime = System.currentTimeMillis();
            }

            if (json.has("thumbs")) {
                JSONObject thumb = json.getJSONObject("thumbs");
                file.thumbnailUrl = thumb.getString("url1");
            }
            // The server sends seconds and the cache stores milliseconds, so 1700000000 becomes
            // 1700000000000. A missing or zero server_mtime falls back to mtime.
            file.modifiedtime = json.optLong("server_mtime") * 1000;
            if (file.modifiedtime == 0) {
                file.modifiedtime = json.optLong("mtime") * 1000;
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates only the last path segment as a remote folder. It succeeds at once for the root or
     * for an entry that already resolves, and it needs the parent folder's cache item to link the
     * new node, so ancestors that are not cached are not created here.
     */
    private boolean createRemoteDir(boolean isDir) {
        if (!isDir) {
            return false;
        }

        if (remotePath.equals("/")) {
            return true;
        }

        String path = stripTrailingSlash(remotePath);
        try {
            // exists can trigger a listing of the parent, which also fills the cache with the
            // parent's item that is read next.
            if (exists()) {
                return true;
            }

            BaiduCacheItem parentItem = (BaiduCacheItem)cacheManager.getFile(PathUtils2.getParentPath(this.path));
            if (parentItem == null) {
                return false;
            }
            String token = baiduInfo.getToken(userName);
            if (token == null) {
                Logger.error("BaiduFile", "failed to get the token: internalCreate");
                return false;
            }

            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("access_token", token);
            queryParams.put("method", "create");

            String url = "https://pan.baidu.com/rest/2.0/xpan/file" + HttpHelper.buildQuery("", queryParams);
            Map<String, String> formParams = new HashMap<>();

            formParams.put("path", path);
            formParams.put("size", "0");
            formParams.put("isdir", isDir?"1":"0");

            HttpHelper.HttpResult result = HttpHelper.postForm(url, null, formParams);
            JSONObject json = result.toJson();
            Logger.debug("BaiduFile", "internalCreate " + formParams);

            if (json == null || json.getInt("errno") != 0) {
                Logger.error("BaiduFile", "create return error response");
                return false;
            }

            // The create response is parsed like a listing entry to get fs_id and times. The path
            // is then overwritten with the stripped request path, and the node is linked to the
            // parent's id and server fields before it is stored.
            BaiduCacheItem node = parseCacheItem(json, parentPath(path));
            node.parentId = parentItem.id;
            node.serverId = parentItem.serverId;
            node.serverPath = parentItem.serverPath;
            node.path = path;
            cacheManager.addFile(node);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Moves this entry into the parent folder of newItemPath under that path's base name. All
     * three cache items (this entry, the destination parent and the current parent) must resolve
     * before the request is sent.
     */
    private boolean moveRemote(String newItemPath) {
        try {
            String token = baiduInfo.getToken(userName);
            if (token == null) {
                Logger.error("BaiduFile", "move : fail to get token");
                return false;
            }

            String destParentPath = PathUtils2.getParentPath(newItemPath);
            BaiduCacheItem myCache = findCacheItem();
            BaiduCacheItem destParentCache = (BaiduCacheItem)cacheManager.getFile(destParentPath);
            BaiduCacheItem currentParentFile = (BaiduCacheItem)cacheManager.getFile(PathUtils2.getParentPath(path));
            if (destParentCache == null || myCache == null || currentParentFile == null) {
                Logger.error("BaiduFile" ,"move : fail to get cache");
                return false;
            }

            String newname = baseName(newItemPath);
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("access_token", token);
            queryParams.put("opera", "move");
            queryParams.put("method", "filemanager");

            String url = "https://pan.baidu.com/rest/2.0/xpan/file" + HttpHelper.buildQuery("", queryParams);
            // The body is form-encoded text whose filelist value is a JSON array. async=0 asks for
            // a synchronous result, so errno reflects the finished move. The destination is the
            // destination parent's remote path taken from the cache.
            String moveBody = "async=0&filelist=[{\"path\":\"" + remotePath + "\",\"dest\":\"" + destParentCache.path + "\",\"newname\": \"" + newname + "\"}]";
            Logger.debug("BaiduFile", "moveFile " + moveBody);
            HttpHelper.HttpResult result = HttpHelper.postBytes(url, null, moveBody.getBytes("UTF-8"));
            JSONObject json = result.toJson();
            if (json == null || json.getInt("errno") != 0) {
                Logger.error("BaiduFile", "rename failed, ret:" + result.statusCode);
                return false;
            }
            // Only the cached item is re-pointed to the new path and the new parent id; the server
            // response carries no new metadata that would be read here.
            myCache.path = newItemPath;
            myCache.parentId = destParentCache.id;
            cacheManager.updateFile(myCache);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Renames in place within the same folder, sending only the new base name. Unlike the other
     * operations, an exception here is swallowed without printing and returns false.
     */
    private boolean renameRemote(String newItemPath) {
        try {
            BaiduCacheItem myCache = findCacheItem();
            if (myCache == null) {
                Logger.error("BaiduFile" , "renameFile file to get cache item");
                return false;
            }

            String token = baiduInfo.getToken(userName);
            if (token == null) {
                Logger.error("BaiduFile", "rename fail to get token");
                return false;
            }

            String newname = baseName(newItemPath);
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("access_token", token);
            queryParams.put("opera", "rename");
            queryParams.put("method", "filemanager");

            String url = "https://pan.baidu.com/rest/2.0/xpan/file" + HttpHelper.buildQuery("", queryParams);
            String renameBody = "async=0&filelist=[{\"path\":\"" + remotePath + "\",\"newname\": \"" + newname + "\"}]";
            Logger.debug("BaiduFile", "renameFile " + renameBody);
            HttpHelper.HttpResult result = HttpHelper.postBytes(url, null, renameBody.getBytes("UTF-8"));
            JSONObject json = result.toJson();
            if (json == null || json.getInt("errno") != 0) {
                Logger.error("BaiduFile", "rename failed, ret:" + result.statusCode);
                return false;
            }
            // Both the cache item and this instance's remotePath are set to newItemPath, so later
            // calls on the same object use the new value.
            myCache.path = newItemPath;
            remotePath = newItemPath;
            cacheManager.updateFile(myCache);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Serves a folder listing straight from the cache when the options contain "listCache". Each
     * cached child is wrapped with its item, so no network call happens. It returns null when the
     * cache manager returns null, and an empty list when the folder has no cached children.
     */
    private List listCachedChildren(FileFilter filter, FileOptions options) {
        List ret = null;
        if (options != null && options.containsKey("listCache")) {
            BaiduCacheItem parentCache = findCacheItem();
            List<BaiduCacheItem> cacheChildren = cacheManager.listChildren(parentCache);
            if (cacheChildren == null) {
                return null;
            }
            ret = new ArrayList<>();
            for (BaiduCacheItem cache : cacheChildren) {
                String fullPath = PathUtils2.buildPath("baidu", userName, cache.path);
                BaiduFile f = new BaiduFile(fullPath, cache);
                if (filter != null) {
                    if (filter.accept(f)) {
                        ret.add(f);
                    }
                } else {
                    ret.add(f);
                }
            }

            // The cache holds the whole folder at once, so a paging caller is told that loading
            // has finished and does not ask for further pages.
            if (options.containsKey("limit")) {
                options.set("loadFinished", Boolean.TRUE);
            }
        }

        return ret;
    }

    /**
     * Copies this entry into the folder represented by newFile, within the same account only,
     * keeping this entry's base name. The destination folder must already have a cache item. The
     * cache is not updated, so the copy appears there after the next listing of that folder.
     */
    @Override
    public boolean copy(BaseFile newFile) {
        try {
            String token = this.baiduInfo.getToken(this.userName);
            if (token == null) {
                Logger.error("BaiduFile", "copy fail to get token");
                return false;
            }
            if (!(newFile instanceof BaiduFile) || !this.userName.equals(((BaiduFile)newFile).getUserName())) {
                return false;
            }

            BaiduCacheItem myCache = findCacheItem();
            BaiduCacheItem destParentCache = (BaiduCacheItem)this.cacheManager.getFile(newFile.getAbsolutePath());
            if (destParentCache == null || myCache == null) {
                Logger.error("BaiduFile", "copy failed destParentCache or myCache is null");
                return false;
            }

            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("access_token", token);
            queryParams.put("opera", "copy");
            queryParams.put("method", "filemanager");
            String url = "https://pan.baidu.com/rest/2.0/xpan/file" + HttpHelper.buildQuery("", queryParams);
            String copyBody = "async=0&filelist=[{\"path\":\"" + this.remotePath + "\",\"dest\":\"" + destParentCache.path + "\",\"newname\": \"" + baseName(this.path) + "\"}]";
            Logger.debug("BaiduFile", "copyFile " + copyBody);
            HttpHelper.HttpResult result = HttpHelper.postBytes(url, null, copyBody.getBytes("UTF-8"));
            JSONObject json = result.toJson();
            if (json == null || json.getInt("errno") != 0) {
                Logger.error("BaiduFile", "copy failed, ret:" + result.statusCode);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean create() throws StorageException {
        // Plain creation is not available; files are created through getOutputStream and folders
        // through mkdir.
        throw new StorageException(new UnsupportedOperationException());
    }

    @Override
    public boolean delete(DeleteCallback c) throws StorageException {
        try {
            BaiduCacheItem myCache = findCacheItem();
            if (myCache == null) {
                Logger.error("BaiduFile", "fail to get cache item : delete");
                return false;
            }

            String token = baiduInfo.getToken(userName);
            if (token == null) {
                Logger.error("BaiduFile", "fail  to get token : delete");
                return false;
            }

            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("access_token", token);
            queryParams.put("opera", "delete");
            queryParams.put("method", "filemanager");
            String url = "https://pan.baidu.com/rest/2.0/xpan/file" + HttpHelper.buildQuery("", queryParams);
            // The filelist is a JSON array holding this entry's remote path; the cache item is
            // removed only after the server reports errno 0.
            String deleteBody = "async=0&filelist=[ \"" + remotePath + "\" ]";
            Logger.debug("BaiduFile", "delete " + deleteBody);
            HttpHelper.HttpResult result = HttpHelper.postBytes(url, null, deleteBody.getBytes("UTF-8"));
            JSONObject json = result.toJson();
            if (json == null || json.getInt("errno") != 0) {
                Logger.error("BaiduFile", "delete, failed: " + result.statusCode);
                return false;
            }

            cacheManager.deleteFile(myCache);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean exists() throws StorageException {
        // Existence means a cache item can be resolved, which may cost a listing of the parent
        // folder.
        return findCacheItem() != null;
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public String getDisplayPath() {
        // For user "u" and remote path "/a/b", this gives "/u@baidu/a/b".
        return "/" + userName + "@baidu" + remotePath;
    }

    /**
     * Fetches fresh metadata, including a new download link, for the single fs_id of the given
     * item. The result keeps the local id, parentId and server fields of the input, so updateFile
     * replaces the same cache row. Returns null on a null input, a missing token, an errno other
     * than 0 or an empty list.
     */
    private BaiduCacheItem fetchRemoteItem(BaiduCacheItem cache) {
        if (cache == null) {
            return null;
        }
        try {
            String token = baiduInfo.getToken(userName);
            if (token == null) {
                Logger.error("BaiduFile", "failed to get the token: updateCacheItem");
                return null;
            }
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("access_token", token);
            queryParams.put("method", "filemetas");
            queryParams.put("dlink", "1");
            String ids = "[" + cache.entry_id + "]";
            queryParams.put("fsids", ids);
            String url = "https://pan.baidu.com/rest/2.0/xpan/multimedia" + HttpHelper.buildQuery("", queryParams);

            HttpHelper.HttpResult result = HttpHelper.get(url, null);
            JSONObject json = result.toJson();
            if (json == null || json.getInt("errno")!= 0) {
                Logger.error("BaiduFile", "updateCacheItem, failed: " + result.statusCode);
                return null;
            }

            JSONArray array = (JSONArray) json.get("list");
            if (array != null && array.length() > 0) {
                BaiduCacheItem node = parseCacheItem((JSONObject)array.get(0), parentPath(remotePath));
                if (node != null) {
                    node.id = cache.id;
                    node.parentId = cache.parentId;
                    node.serverId = cache.serverId;
                    node.serverPath = cache.serverPath;
                }
                return node;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static and shared by all instances; it holds the stream most recently returned by
     * getInputStream.
     */
    private static InputStream currentInputStream;

    /**
     * Joins the slice MD5 strings into a JSON array text: slices with "x" and "y" give ["x","y"],
     * and no slices give [].
     */
    private String toBlockListJson(List<BaiduUploadSlice> slices) {
        String json = "[";
        for (int i = 0; i < slices.size(); ++i) {
            json += "\"";
            json += slices.get(i).getMd5();
            json += "\"";

            if (i < slices.size() - 1) {
                json += ",";
            }
        }
        json += "]";
        return json;
    }

    /**
     * Sends one part of a multipart upload: it reads exactly size bytes from is as part number
     * partseq of uploadId. The token is masked before logging, and a missing token or an exception
     * gives null.
     */
    private HttpHelper.HttpResult uploadSlice(InputStream is, String path, int size, String uploadId, int partseq) {
        try {
            String token = baiduInfo.getToken(userName);
            if (token == null) {
                return null;
            }
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("access_token", token);
            queryParams.put("method", "upload");
            queryParams.put("type", "tmpfile");
            queryParams.put("path", path);
            queryParams.put("uploadid", uploadId);
            queryParams.put("partseq", ""+partseq);

            String url = "https://d.pcs.baidu.com/rest/2.0/pcs/superfile2" + HttpHelper.buildQuery("", queryParams);
            Logger.debug("BaiduFile", "upload url " + url.replace(token, "***"));

            return postFile(url, getName(), null, is, size);
        } catch (Exception e) {
            Logger.error("BaiduFile", "upload exception:" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends exactly length bytes from is as a single multipart file field and returns the status,
     * headers and body text. It returns null when is is null, when the stream ends early or on any
     * exception; the finally block closes the streams and disconnects in every case.
     */
    public static HttpHelper.HttpResult postFile(String urlStr, String filePathName, Map<String, String> params, InputStream is, int length) {

        String end = "\r\n";
        String twoHyphens = "--";
        // Fixed multipart boundary; it must match the boundary declared in the Content-type header
        // and the closing delimiter written after the data.
        String boundary = "U1DCBvfRB8uKxu-pX-R-854T-dkBP8UH";
        HttpURLConnection conn = null;
        OutputStream dos = null;
        InputStream in = null;
        try {
            URL url = new URL(HttpHelper.rewrite(urlStr));
            String file_field = "file";
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Redirects are not followed, so a redirect status is returned to the caller as the
            // result.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.setRequestProperty("Content-type", "multipart/form-data; boundary=" + boundary);

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.connect();
            if (is != null) {
                dos = conn.getOutputStream();
                DataOutputStream dataos = new DataOutputStream(dos);
                StringBuilder sb = new StringBuilder();
                sb.append(twoHyphens + boundary + end);
                sb.append("Content-Disposition: form-data; name=\"" + file_field + "\"; filename=\"" + filePathName + "\"" + end);
                dataos.writeBytes(sb.toString() + end);
                long total_send = 0;
                int length_send = 0;
                byte[] byteBuff = new byte[1024];
                int bSize = 0;
                // Copies in chunks of at most 1024 bytes, so a length of 2500 goes out as 1024,
                // 1024 and 452. The inner loop repeats reads until each chunk is full, because a
                // read may return fewer bytes than asked for.
                while (length_send < length) {
                    if(length - length_send > byteBuff.length){
                        bSize = byteBuff.length;
                    } else {
                        bSize = length - length_send;
                    }
                    int k = 0;
                    while(k < bSize){
                        int len = is.read(byteBuff, k, bSize - k);
                        // An early end of stream means the pipe writer stopped before the declared
                        // part size, so the request is abandoned and null is returned.
                        if (len==-1){
                            Logger.error("BaiduFile", "post no more data error");
                            StreamUtils.closeInput(null);
                            StreamUtils.closeOutput(dos);
                            conn.disconnect();
                            return null;
                        }
                        k += len;
                    }
                    length_send += bSize;
                    // 写入文件数据
                    dataos.write(byteBuff, 0, bSize);
                    total_send += bSize;
                }

                // Reached when every byte has been written; a length of 0 or less also passes, and
                // the request then carries an empty file part.
                if (total_send >= length) {
                    Logger.error("BaiduFile", "total_send " + total_send + ", length " + length);
                    dataos.writeBytes(end);
                    dataos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                    // 对请求数据进行 flush 操作
                    dataos.flush();

                    int res = conn.getResponseCode();
                    HttpHelper.HttpResult result = new HttpHelper.HttpResult(res);
                    result.headers = conn.getHeaderFields();
                    Logger.debug("BaiduFile", "post result " + result);

                    if (result != null) {
                        // A 200 status is read from the normal stream and any other status from
                        // the error stream, so a server error body still reaches the caller.
                        if (res == 200) {
                            in = conn.getInputStream();
                        } else {
                            in = conn.getErrorStream();
                        }
                        result.body = StreamUtils.readString(in, "UTF-8");
                    }

                    Logger.debug("EEE", "Server ret:" + result.body + ", response code " + conn.getResponseCode());
                    ErrorReporter.report("Server response code : " + conn.getResponseCode());
                    return result;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                StreamUtils.closeInput(in);
                StreamUtils.closeOutput(dos);
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e2) {

            }
        }
        return null;
    }

    /**
     * Opens a download stream, optionally from a byte offset. A resolved redirect target is reused
     * for up to four hours (4*60*60*1000 = 14,400,000 ms). Otherwise the API link is refreshed
     * when it is missing or older than that, requested with the token, and a single 302 is
     * followed by hand. Returns null for folders and for unresolved entries.
     */
    @Override
    public InputStream getInputStream(FileOptions opt) throws StorageException {
        try {
            BaiduCacheItem cache = findCacheItem();
            if (cache == null || cache.isDir != 0) {
                Logger.error("BaiduFile", "getInputStream : fail to get cache");
                return null;
            }

            long offset = 0;
            if (opt != null) {
                offset = opt.getLong("offset");
            }

            Map<String, String> headers = new HashMap<>();
            if (offset != 0) {
                // Only a nonzero offset adds a Range header; an offset of 1048576 becomes
                // "bytes=1048576-".
                headers.put("Range", "bytes=" + offset + "-");
            }
            headers.put("User-Agent", "pan.baidu.com");
            HttpHelper.HttpResult result = null;

            // Math.abs makes a timestamp in the future count by its distance too, so a clock that
            // moved backwards still lets a link expire.
            if (cache.realDownloadUrl != null && Math.abs(System.currentTimeMillis() - cache.realDownloadUrlTime) <= 4*60 * 60 * 1000) {
                result = HttpHelper.getWithHeaders(cache.realDownloadUrl, headers);
                Logger.debug("BaiduFile", "getinputstream download offset " + offset +",response " + result.statusCode);
            } else {
                if (cache.downloadUrl == null || Math.abs(System.currentTimeMillis() - cache.downloadUrlTime) > 4*60 * 60 * 1000) {
                    cache = fetchRemoteItem(cache);
                }
                String downloadUrl = cache.downloadUrl;
                String token = baiduInfo.getToken(userName);
                if (token == null) {
                    Logger.error("BaiduFile", "getInputStream : fail to get token");
                    return null;
                }

                result = HttpHelper.getWithHeaders(downloadUrl + "&access_token=" + token, headers);
                if (result == null) {
                    Logger.error("BaiduFile", "getInputStream error");
                    return null;
                }
                // The redirect target is remembered with its time so that the next call can skip
                // the API link and go to the target directly.
                if (result.statusCode == 302) {
                    List<String> urls = result.headers.get("Location");
                    String rurl = urls.get(0);
                    result = HttpHelper.getWithHeaders(rurl, headers);
                    cache.realDownloadUrl = rurl;
                    cache.realDownloadUrlTime = System.currentTimeMillis();
                    Logger.debug("BaiduFile", "getinputstream update realdownloadurl, offset " + offset + ", response " + result.statusCode);
                }

                // Stores the refreshed link and the redirect target so that later instances for
                // the same path reuse them.
                cacheManager.updateFile(cache);
            }
            if (result.stream != null) {
                currentInputStream = result.stream;
                return result.stream;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public long getLastModified() {
        BaiduCacheItem cache = findCacheItem();
        if (cache != null) {
            return cache.modifiedtime;
        }
        return 0;
    }

    @Override
    public String getName() {
        // A name set through setName wins; otherwise the last segment of remotePath is used, which
        // is null at the root.
        if (name != null) {
            return name;
        }

        return baseName(remotePath);
    }

    /**
     * Uploads the local file named by the "local" option to this remote path and returns a stream
     * that the caller fills. Precreate announces the size and the slice MD5s and returns an upload
     * id. A background thread then reads each slice's exact byte count from a pipe connected to
     * the returned stream and uploads it as one part, and finally asks the server to create the
     * file. The bytes written must follow the same file and slicing, because each part reads
     * exactly its slice's size.
     */
    @Override
    public OutputStream getOutputStream(FileOptions opt) throws StorageException {
        try {
            final String token = baiduInfo.getToken(userName);
            if (token == null) {
                Logger.error("BaiduFile", "getFileOutputStream, fail to get the token");
                return null;
            }

            if (opt == null || !opt.containsKey("local")) {
                Logger.error("BaiduFile", "getFileOutputStream unsupported");
                throw new StorageException(new UnsupportedOperationException());
            }
            String localPath = opt.getString("local");
            final List<BaiduUploadSlice> slices = baiduInfo.getUploadSlices(userName, localPath);
            if (slices == null) {
                return null;
            }

            // The upload path loses its trailing slash, and the field keeps the stripped value for
            // the later create call and any later use of this instance.
            remotePath = stripTrailingSlash(remotePath);
            long size = BaseFile.createInstance(localPath).length();

            String uploadId = null;
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("access_token", token);
            queryParams.put("method", "precreate");

            String url = "https://pan.baidu.com/rest/2.0/xpan/file" + HttpHelper.buildQuery("", queryParams);
            Logger.debug("BaiduFile", "precreate url " + url.replace(token, "***"));
            Map<String, String> body = new HashMap<>();
            body.put("path", remotePath);
            body.put("size", "" + size);
            body.put("isdir", "0");
            body.put("rtype", "3");
            body.put("autoinit","1");
            body.put("block_list", toBlockListJson(slices));
            Logger.debug("BaiduFile", "precreate body " + body);
            HttpHelper.HttpResult result = HttpHelper.postForm(url, null, body);
            JSONObject json = result.toJson();
            // errno 0 gives the upload id, and errno -7 is reported to the caller as a permission
            // error through StorageException. Any other response or a missing body returns null
            // before a pipe or thread is created.
            if (json != null && json.getInt("errno") == 0) {
                uploadId = json.getString("uploadid");
            } else if (json != null && json.getInt("errno") == -7) {
                throw new StorageException(ResourceHelper.getString(R.string.permission_denied));
            } else {
                Logger.error("BaiduFile", "upload return error response "+json);
                return null;
            }

            final UploadOutputStream output = new UploadOutputStream();
            final FastPipedInputStream input = new FastPipedInputStream();
            // Final copies, so the anonymous thread below can read the upload id and the size.
            final String uploadId2 = uploadId;
            final long fileLen = size;
            try {
                input.connect(output);
            } catch (IOException e) {
                Logger.error("BaiduFile", "getOutputStream fail to create pipe stream");
                return null;
            }

            Thread writeInStreamTask = new Thread() {
                @Override
                public void run() {
                    boolean ret = true;
                    int j;
                    List<String> md5List = new ArrayList<>();
                    // Parts are numbered from 0 in slice order. The first part that fails stops
                    // the loop, and a 403 status is passed to the output stream as a storage I/O
                    // error.
                    for (j=0; j<slices.size(); j++) {
                        BaiduUploadSlice slice = slices.get(j);
                        int size = slice.getSize();
                        HttpHelper.HttpResult result = uploadSlice(input, remotePath, size, uploadId2, j);
                        if (result == null || result.statusCode != 200) {
                            Logger.error("BaiduFile", "upload return error ");
                            if (result != null && result.statusCode == 403) {
                                output.setErrorException(new StorageIoException());
                            }
                            ret = false;
                            break;
                        }

                        try {
                            JSONObject json = result.toJson();
                            // The MD5 reported by the server for each part is collected for the
                            // create call; a response without "md5" adds nothing to the list.
                            if (json.has("md5")) {
                                String md5 = json.getString("md5");
                                md5List.add(md5);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ret = false;
                            break;
                        }
                    }

                    if (ret) {
                        Map<String, String> queryParams = new HashMap<>();
                        queryParams.put("access_token", token);
                        queryParams.put("method", "create");
                        String url = "https://pan.baidu.com/rest/2.0/xpan/file" + HttpHelper.buildQuery("", queryParams);

                        Map<String, String> body = new HashMap<>();
                        body.put("path", remotePath);
                        body.put("size", "" + fileLen);
                        body.put("isdir", "0");
                        body.put("rtype", "3");
                        body.put("uploadid", uploadId2);
                        body.put("block_list", toJsonArray(md5List));
                        Logger.debug("BaiduFile", "create url " + url.replace(token, "***"));
                        Logger.debug("BaiduFile", "create body " + body);
                        HttpHelper.HttpResult result = HttpHelper.postForm(url, null, body);

                        // an exception here leaves the upload counted as successful
                        boolean created = false;
                        try {
                            JSONObject json = result.toJson();
                            if (json != null && json.getInt("errno") == 0) {
                                created = true;
                            } else {
                                Logger.error("BaiduFile", "create file process error " + json);
                            }

                            // After a successful create, the entry's metadata is fetched from the
                            // server and written to the cache so that size and times match the
                            // stored file.
                            if (created) {
                                BaiduCacheItem myCache = findCacheItem();
                                BaiduCacheItem node = fetchRemoteItem(myCache);
                                cacheManager.updateFile(node);
                            }
                            ret = created;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The outcome is handed to the output stream before the pipe's reading end is
                    // closed.
                    output.setResult(ret);
                    try {
                        input.close();
                    } catch (Exception e2) {

                    }
                }
            };
            // The thread and the pipe are registered with the output stream before the thread
            // starts.
            output.setTask(writeInStreamTask, input);
            writeInStreamTask.start();
            return output;
        } catch (StorageException e) {
            // Storage errors, including the permission error, reach the caller; any other failure
            // yields null.
            throw e;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * Prefers the server thumbnail URL from the cache item. For types that support thumbnails, it
     * falls back to a locally derived thumbnail path when the app-wide thumbnail size is nonzero;
     * otherwise it returns null.
     */
    @Override
    public String internalGetThumbnailUrl() {
        String thumbUrl = null;
        BaiduCacheItem cache = findCacheItem();
        if (cache != null) {
            thumbUrl = cache.thumbnailUrl;
        }
        if (thumbUrl == null && FileTypes.isThumbnailType(this.path)) {
            int thumbnailSize = com.galnono.android.App.thumbnailSize;
            if (thumbnailSize != 0) {
                thumbUrl = ThumbnailHelper.getThumbFilePath(this.path, thumbnailSize, true);
            }
        }
        return thumbUrl;
    }

    @Override
    public int getTypeIcon() {
        return R.drawable.home_baiduyun;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Relies on findCacheItem resolving an item; isDir 1 marks a folder.
     */
    @Override
    public boolean isDir() {
        BaiduCacheItem cache = findCacheItem();
        return cache.isDir == 1;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    /**
     * Folders report 0, and files report the size stored when the entry was parsed.
     */
    @Override
    public long length() {
        BaiduCacheItem cache = findCacheItem();
        return cache.size;
    }

    /**
     * Same format as toBlockListJson, applied to the part MD5s returned by the server: "x" and "y"
     * give ["x","y"].
     */
    private String toJsonArray(List<String> list) {
        String json = "[";
        for (int i=0; i<list.size(); i++) {
            json += "\"";
            json += list.get(i);
            json += "\"";
            if (i < list.size()-1) {
                json += ",";
            }
        }
        json += "]";
        return json;
    }

    /**
     * Lists this folder from the server and syncs the result into the cache. When the folder has
     * no cache item yet, a placeholder is stored first and read back so it carries a cache id that
     * children can link to. The "listCache" option serves cached children when there are any. With
     * "limit" and "offset", pages build up in the "total_entries" option until a short page ends
     * the listing.
     */
    @Override
    public List<BaseFile> list(FileFilter filter, FileOptions opt) throws StorageException {
        try {
            BaiduCacheItem parentCache = findCacheItem();

            boolean isRoot = remotePath.equals("/");
            if (parentCache == null) {
                parentCache = new BaiduCacheItem();
                parentCache.serverPath = PathUtils2.getServerPath(path);
                parentCache.path = remotePath;
                parentCache.isDir = 1;
                // The root placeholder gets parentId 0 and entry_id "root", so findCacheItem
                // accepts it; other placeholders keep a null entry_id and are resolved later
                // through their parent.
                if (isRoot) {
                    parentCache.parentId = 0;
                    parentCache.entry_id = "root";
                } else {
                    BaiduCacheItem parentNode = (BaiduCacheItem)cacheManager.getFile(PathUtils2.getParentPath(path));
                    if (parentNode != null) {
                        parentCache.parentId = parentNode.id;
                    }
                }
                cacheManager.addFile(parentCache);
                parentCache = (BaiduCacheItem)cacheManager.getFile(path);
                cacheItem = parentCache;
            }
            if (opt != null && opt.containsKey("listCache") && opt.isTrue("listCache")) {
                List cacheList = listCachedChildren(filter, opt);
                if (cacheList != null && !cacheList.isEmpty()) {
                    return cacheList;
                }
            }

            int start = 0, limit = -1;
            boolean useList = false;
            List<BaiduCacheItem> children = null;
            // Paging needs both keys and a positive limit; a limit of 0 or less lists the folder
            // in a single request.
            if (opt != null && opt.containsKey("limit") && opt.containsKey("offset")) {
                limit = ((Integer) opt.get("limit")).intValue();
                start = ((Integer) opt.get("offset")).intValue();
                if (limit > 0) {
                    useList = true;
                    if (!opt.containsKey("total_entries")) {
                        opt.set("total_entries", new ArrayList());
                    }
                    children = (List) opt.get("total_entries");
                }
            }

            boolean excludeNonLocal = false;
            if (opt != null) {
                // With "byCountTask" set, the result is returned without being synced into the
                // cache.
                excludeNonLocal = opt.getBoolean("byCountTask", false);
            }

            List<BaiduCacheItem> files = new ArrayList<>();

            String token = baiduInfo.getToken(userName);
            if (token == null) {
                Logger.error("BaiduFile", "fail to get token : list");
                return null;
            }

            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("access_token", token);
            queryParams.put("method", "list");
            queryParams.put("dir", remotePath);
            queryParams.put("web", "web");
            if (useList) {
                queryParams.put("start", "" + start);
                queryParams.put("limit", ""+limit);
            }
            String url = "https://pan.baidu.com/rest/2.0/xpan/file" + HttpHelper.buildQuery("", queryParams);

            HttpHelper.HttpResult result = HttpHelper.get(url, null);
            JSONObject json = result.toJson();
            // A 401 status causes a new token request and one retry; a status of 400 or more after
            // the retry, or on the first try, throws ServerErrorException.
            if (result.statusCode == 401) {
                queryParams.put("access_token", baiduInfo.getToken(userName));
                url = "https://pan.baidu.com/rest/2.0/xpan/file" + HttpHelper.buildQuery("", queryParams);
                result = HttpHelper.get(url, null);
                json = result.toJson();
                if (result.statusCode >= 400) {
                    Logger.error("BaiduFile", "list still error, ret:" + result.statusCode);
                    throw new ServerErrorException();
                }
            } else if (result.statusCode >= 400) {
                Logger.error("BaiduFile", "list error, ret:" + result.statusCode);
                throw new ServerErrorException();
            }

            if (json == null) {
                Logger.error("BaiduFile", "list ret null");
                return null;
            }

            if (!json.has("list")) {
                Logger.error("BaiduFile", "list no data");
                return null;
            }

            JSONArray array = (JSONArray) json.get("list");
            int count = 0;
            if (array != null && array.length() > 0) {
                count = array.length();
                for (int i = 0; i < array.length(); i++) {
                    BaiduCacheItem node = parseCacheItem((JSONObject)array.get(i), remotePath);

                    if (node != null){
                        // Children are linked to this folder's cache id and inherit its server
                        // fields, so the cache manager can find them through listChildren.
                        if (cacheItem != null) {
                            node.serverId = cacheItem.serverId;
                            node.serverPath = cacheItem.serverPath;
                            node.parentId = cacheItem.id;
                        }
                        files.add(node);
                        if (useList) {
                            children.add(node);
                        }
                    }
                }
            }

            if (useList) {
                // A page shorter than the limit, or a negative errno, ends the listing. With limit
                // 100 and 250 entries, the third call gets 50, syncs all 250 collected entries,
                // clears them and sets "loadFinished".
                if (json.getInt("errno") < 0 || count < limit) {
                    if (!excludeNonLocal) {
                        cacheManager.syncFiles(parentCache, children);
                    }
                    children.clear();
                    opt.remove("total_entries");
                    opt.set("loadFinished", Boolean.TRUE);
                }
            } else if (!excludeNonLocal) {
                cacheManager.syncFiles(parentCache, files);
            }

            List<BaseFile> ret = new ArrayList<>();
            for (BaiduCacheItem f : files) {
                String fullPath = PathUtils2.buildPath("baidu", userName, f.path);
                BaiduFile bf = new BaiduFile(fullPath, f);
                if (filter != null) {
                    if (filter.accept(bf)) {
                        ret.add(bf);
                    }
                } else {
                    ret.add(bf);
                }
            }
            return ret;
        } catch (Exception e) {
            // ServerErrorException reaches the caller so that a server failure is not mistaken for
            // an empty folder; any other exception yields null.
            if (e instanceof ServerErrorException) {
                throw (ServerErrorException)e;
            }
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean mkdir() throws StorageException {
        // Creates only this entry's own folder, and only when the parent folder is already cached.
        return createRemoteDir(true);
    }

    @Override
    public boolean mkdirs() throws StorageException {
        // Same call as mkdir, so missing ancestors are not created.
        return createRemoteDir(true);
    }

    @Override
    public boolean rename(String newPath) throws StorageException {
        try {
            // The same parent means a rename in place; a different parent means a move that also
            // applies the new base name.
            if (StringEquality.isEqual(PathUtils2.getParentPath(path), PathUtils2.getParentPath(newPath))) {
                return renameRemote(newPath);
            } else {
                return moveRemote(newPath);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Has no effect; the modification time comes only from the server metadata.
     */
    @Override
    public void setLastModified(long time) {

    }

    @Override
    public void setName(String n) {
        name = n;
    }

    @Override
    public void setPath(String s) {
        // Replaces only the full path; remotePath and userName keep the values derived in the
        // constructor.
        path = s;
    }

}

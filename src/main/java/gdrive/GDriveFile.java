/*
 * Presents one item of a Google Drive account as a file of the app's virtual file system, calling
 * the Drive v2 REST API through HttpUtils with a bearer token from GDriveOAuth for the account
 * named in the path. Metadata for each item lives in the shared FileCacheManager as
 * NetdiskFileInfo entries. Most operations first look the item up through getCacheItem, which
 * lists the parent folder to fill the cache when the entry is missing. list fetches folder pages,
 * turns each JSON item into an entry with parseCacheItem, adds a synthetic shared-with-me folder
 * at the root and syncs the cache. Writes go into a piped output stream that a background thread
 * uploads, either in one media request or as a resumable chunked session, and the thread then
 * refreshes the cached entry.
 */
package gdrive;

import com.galnono.android.App;
import com.galnono.android.dlpluginutils.FastPipedInputStream;
import com.galnono.android.dlpluginutils.UploadOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.filecache.FileCacheManager;
import app.filecache.FileEntry;

import app.files.FileOptions;
import app.files.FileTypes;
import app.files.Logger;
import app.files.PathUtils2;
import com.galnono.android.galnono.fvfile.R;
import app.files.StringEquality;

import app.filter.FileFilter;

import app.vfs.BaseFile;
import app.vfs.DeleteCallback;
import app.vfs.NetdiskFile;
import app.vfs.StorageException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.thumbnail.ThumbnailHelper;

import http.HttpUtils;
import http.StreamBody;

/**
 * An instance holds no open connection: every call builds its own request, so an object is only a
 * path, an account name and an optional cached metadata entry handed in by list.
 */
public class GDriveFile extends NetdiskFile {
    /**
     * Full virtual path as passed to the constructor; it is the key for every cacheManager.getFile
     * lookup of this item, and rename does not change it.
     */
    protected String absolutePath = null;

    /**
     * Path inside the drive, beginning with '/', used for names, parent paths and the root check;
     * renameFile and getOutputStream rewrite it.
     */
    protected String drivePath = null;
    /**
     * Account name parsed from the path; it selects the token in GDriveOAuth and is put into every
     * path built for children.
     */
    protected String userName = null;


    private GDriveOAuth tokenManager = null;
    /**
     * Shared parser for modifiedDate values; parseCacheItem sets its zone to UTC before each
     * parse.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");



    /**
     * Set through setName; when not null it replaces the name derived from drivePath.
     */
    protected String displayName = null;


    private FileCacheManager cacheManager = null;

    @Override
    public String getPath() {
        return absolutePath;
    }

    @Override
    public String getAbsolutePath() {
        return absolutePath;
    }

    @Override
    public String getDisplayPath() {
        // For user 'bob' and drive path '/a/b.txt' this gives '/bob@googleDrive/a/b.txt'.
        return "/" + userName + "@googleDrive" + drivePath;
    }


    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public boolean rename(String path) {
        try {
            // The same parent folder means only the title changes, so a metadata update in
            // renameFile is enough; a different parent goes through moveFile, which changes
            // parents but keeps the title. Any exception counts as failure.
            if (StringEquality.isEqual(PathUtils2.getParent(absolutePath), PathUtils2.getParent(path)))
                return renameFile(path);
            else
                return moveFile(path);
        } catch (Exception e) {
            return false;

        }
    }

    @Override
    public boolean isDir() {

        // An item with no cache entry, even after its parent was listed, counts as not a
        // directory.
        NetdiskFileInfo item = getCacheItem();
        return item != null && item.isDir == 1;
    }

    @Override
    public long length() {
        NetdiskFileInfo item = getCacheItem();
        // Missing items report 0; folders hold 0 and files whose size Drive did not send hold -1,
        // both set by parseCacheItem.
        return item != null ? item.size : 0;
    }

    /**
     * Fetches current server metadata for the entry and returns a new entry that has the fresh
     * server fields but the cache identity (id, parentId, serverId, serverPath) of the original,
     * so cacheManager.updateFile can replace the stored one in place. Returns null for null input,
     * a missing token, an error reply or any exception.
     */
    private NetdiskFileInfo refreshCacheItem(NetdiskFileInfo original) {
        try {
            if (original == null)
                return null;
            String fileUrl = "https://www.googleapis.com/drive/v2/files/" + original.entryId;
            String accessToken = tokenManager.getToken(userName);
            if (accessToken == null) {
                Logger.d("GDriveFile", "failed to get the token: updateCacheItem");
                return null;
            }
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("Content-Type", "application/json");

            HttpUtils.Response ret = HttpUtils.get(fileUrl, headers);

            JSONObject obj = ret.json();


            if ((ret.code == 200 || ret.code == 201 || ret.code == 204) && obj != null && !obj.has("error")) {
                // The path is rebuilt from this object's own drivePath parent, so the result
                // assumes original describes this same file; parseCacheItem can also return null,
                // for example for a map or form.
                NetdiskFileInfo info = parseCacheItem(obj, getParentPath(drivePath));
                if (info != null) {
                    info.id = original.id;
                    info.parentId = original.parentId;
                    info.serverId = original.serverId;
                    info.serverPath = original.serverPath;
                }
                return info;
            } else {
                Logger.d("GDriveFile", "updateCacheItem, failed: " + ret.code);
                return null;

            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }


    /**
     * Lazily loaded cache entry for this path; once set it is reused without reloading, so its
     * fields reflect the last fetch or local update.
     */
    private NetdiskFileInfo cacheItem;


    private final int statusNone = 0;
    private final int statusRunning = 1;
    private final int statusPaused = 2;
    private final int statusDone = 3;


    // 0: upload finished, 1: chunk accepted, 2: fatal error, 3: may be retried
    private int uploadChunk(String url, String accessToken, long start, int chunkSize, long total, byte[] data, int offset) {
        int ret;
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            // The range end is inclusive: start 0 with 1048576 bytes of a 3000000-byte file sends
            // 'bytes 0-1048575/3000000'.
            headers.put("Content-Range", "bytes " + start + "-" + (start + chunkSize - 1) + "/" + total);
            // Sends chunkSize bytes of data beginning at offset in the buffer, not at its start,
            // so a partly received chunk can be resent from the middle.
            HttpUtils.Response r = HttpUtils.putRange(url, headers, data, offset, chunkSize);
            ret = r.code;
        } catch (Exception e) {
            Logger.d("GDriveFile", "resume upload, execetpion:" + e.toString());
            e.printStackTrace();
            // Network exceptions are treated like server errors, as worth retrying.
            return 3;
        }
        if (ret == 200 || ret == 201)
            return 0;
        // 308 is how a resumable session acknowledges a chunk while more bytes are still expected.
        if (ret == 308)
            return 1;
        // 5xx answers may be transient, so the caller retries; any other code, such as a 4xx, ends
        // the upload.
        if (ret >= 500)
            return 3;
        return 2;
    }


    /**
     * Sends the whole stream in one PUT of the given length and returns true only on 200 or 201;
     * an exception or any other status is failure with no retry.
     */
    private boolean uploadMedia(String url, InputStream in, long fileLength, String accessToken, String fileMimeType) {
        int ret;
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("Content-Type", fileMimeType);
            HttpUtils.Response r = HttpUtils.putStream(url, headers, new StreamBody(in, fileLength));
            ret = r.code;
        } catch (Exception e) {
            Logger.d("GDriveFile", "media upload exception:" + e.toString());
            e.printStackTrace();

            return false;
        }

        if (ret == 200 || ret == 201)
            return true;
        else
            return false;
    }


    /**
     * Reads the pipe in chunks of chooseUploadChunkSize bytes and sends each to the session URL
     * with uploadChunk. A chunk is retried up to six times with a delay doubling from 4 s; after a
     * retryable failure the server is asked how many bytes it holds and the rest of the chunk is
     * resent from there. Returns true when the server reports completion or fileLength bytes were
     * sent, false on an early end of stream, missing token, fatal status or exhausted retries.
     */
    private boolean resumeUpload(String url, InputStream in, long fileLength, String fileMimeType) {
        String uploadUrl = url;
        try {
            int chunkSize = chooseUploadChunkSize();
            byte[] buf = new byte[chunkSize];
            long totalRead = 0;
            long totalUploaded = 0;
            while (true) {
                // The last chunk is shorter: a 25 MiB file with 10 MiB chunks reads 10, 10 and
                // then 5 MiB.
                int need = fileLength - totalRead > chunkSize ? chunkSize : (int) (fileLength - totalRead);
                int cnt = 0;
                // read may return fewer bytes than asked, so it loops until the chunk is full; end
                // of stream before that means the writer stopped short of fileLength and the
                // upload fails.
                while (cnt < need) {
                    int ret = in.read(buf, cnt, need - cnt);
                    if (ret == -1)
                        return false;
                    cnt += ret;
                }

                totalRead += need;
                // delay, tries and offset are reset for each new chunk but kept across the
                // continue to the chunk label, so one chunk shares a single budget of six tries.
                int delay = 2000;
                int retry = 6;
                int tries = 0;
                // Number of bytes at the start of the buffer the server has confirmed; it grows
                // when a partly received chunk is resumed.
                int offset = 0;
                chunk:
                while (tries < retry) {
                    // The token is fetched on every try so a refreshed token is picked up during a
                    // long upload.
                    String accessToken = tokenManager.getToken(userName);
                    if (accessToken == null)
                        return false;
                    // Sends buf from offset up to cnt, with a range starting at totalUploaded +
                    // offset.
                    int ret = uploadChunk(uploadUrl, accessToken, totalUploaded + offset, cnt - offset, fileLength, buf, offset);
                    // 0 means the server has the whole file, which ends the upload even before all
                    // chunks were counted locally.
                    if (ret == 0)
                        return true;
                    else if (ret == 1)
                        break;
                    else if (ret == 2)
                        return false;

                    // the chunk may have arrived partly: ask the server how much it has got, then resend the rest
                    tries++;
                    delay *= 2;
                    // This loop repeats only when the size query throws; each such throw also uses
                    // up a try and doubles the delay.
                    while (true) {
                        long uploadedSize = 0;
                        // Once tries has reached the limit no query is made, uploadedSize stays 0
                        // and the check below fails the upload.
                        if (tries < retry) {
                            try {
                                Thread.sleep(delay);
                            } catch (Exception e) {
                            }

                            accessToken = tokenManager.getToken(userName);
                            if (accessToken == null)
                                return false;

                            try {
                                uploadedSize = queryUploadedSize(uploadUrl, accessToken, fileLength);
                            } catch (Exception e) {
                                Logger.d("GDriveFile", "query uploadsize, execetpion:" + e.toString());
                                e.printStackTrace();
                                tries++;
                                delay *= 2;
                                continue;
                            }
                            // fileLength from the query means the session closed as complete; -1
                            // means a 308 came back without a Range header.
                            if (uploadedSize == fileLength)
                                return true;
                            else if (uploadedSize == -1)
                                return false;
                        }

                        if (tries >= retry) {
                            Logger.d("GDriveFile", "get uploaded size failed, upload failed");
                            return false;
                        }
                        // With totalUploaded 10485760 and cnt 10485760, a reply of 20971520 means
                        // the chunk fully arrived, so the next chunk follows; 15728640 sets offset
                        // 5242880 and resends the second half; anything below 10485760 or above
                        // 20971520 fails. A 0 from the query therefore resends the first chunk
                        // whole but fails any later one.
                        if (uploadedSize == totalUploaded + cnt) {
                            break chunk;
                        } else if (uploadedSize >= totalUploaded && uploadedSize < totalUploaded + cnt) {
                            offset = (int) (uploadedSize - totalUploaded);
                            continue chunk;
                        } else {
                            Logger.d("GDriveFile", "failed uploaded");
                            return false;
                        }
                    }
                }

                // Reached after a 308 or a confirmed full chunk; reaching fileLength here counts
                // as success without a final 200 or 201.
                totalUploaded += cnt;
                if (totalUploaded >= fileLength)
                    return true;
            }
        } catch (Exception e) {
            Logger.d("GDriveFile", "resumeUpload exception:" + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sizes the buffer by the VM's free heap in whole MiB: 20 or more gives 10 MiB, 10 to 19 gives
     * 5 MiB, 1 or less gives 512 KiB, and 2 to 9 gives half of it, so 7 free MiB gives 3 MiB by
     * integer division. Any Throwable falls back to 1 MiB.
     */
    private int chooseUploadChunkSize() {
        try {
            final int OneM = 1024 * 1024;
            int size = (int) (Runtime.getRuntime().freeMemory() / (1024 * 1024));
            if (size >= 20)
                return 10 * 1024 * 1024;
            else if (size >= 10)
                return 5 * 1024 * 1024;
            else if (size <= 1)
                return 512 * 1024;
            else
                return OneM * (size / 2);
        } catch (Throwable e) {
            return 1024 * 1024;
        }
    }

    // bytes the server already holds, fileLength when complete, -1 on failure
    private long queryUploadedSize(String url, String accessToken, long fileLength) throws UnsupportedEncodingException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + accessToken);
        headers.put("Content-Range", "bytes */" + fileLength);
        HttpUtils.Response r = HttpUtils.put(url, headers, "".getBytes("UTF-8"));
        if (r.code == 200 || r.code == 201) {
            return fileLength;
        }
        if (r.code == 308) {
            List<String> reply = r.headers.get("Range");
            if (reply == null || reply.size() == 0) {
                Logger.d("GDriveFile", "upload file no Range header returned,failed");
                return -1;
            }
            String range = reply.get(0);
            // The Range header comes as 'bytes=0-N' with N the last byte held, so the count is N +
            // 1; 'bytes=0-5242879' gives 5242880.
            return Long.parseLong(range.substring(range.indexOf('-') + 1)) + 1;
        }
        // Any other status yields 0, which resumeUpload accepts only while nothing of the file has
        // been confirmed.
        return 0;
    }

    /**
     * Changes the item's title with a metadata PUT, also setting the mime type FileTypes maps the
     * new name's extension to, when there is one. On success the cached entry keeps its id and
     * parent but takes path, etag, links and modified time from the reply and is written back;
     * drivePath follows the new path while absolutePath stays as it was.
     */
    private boolean renameFile(String newPath) {
        try {
            NetdiskFileInfo fileCacheItem = getCacheItem();
            if (fileCacheItem == null) {
                Logger.d("GDriveFile", "renameFile file to get cache item");
                return false;
            }
            String fileUrl = "https://www.googleapis.com/drive/v2/files/" + fileCacheItem.entryId;
            String accessToken = tokenManager.getToken(userName);
            if (accessToken == null) {
                Logger.d("GDriveFile", "rename fail to get token");
                return false;
            }

            String name = getFileName(newPath);
            // If checkName throws, the catch below returns false before any request is made.
            PathUtils2.checkName(name);

            JSONObject putData = new JSONObject();
            putData.put("title", name);


            int type = FileTypes.getFileType(name);
            if (type != -1) {
                String mimeType = FileTypes.getMimeType(type);
                if (mimeType != null)
                    putData.put("mimeType", mimeType);
            }

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("Content-Type", "application/json");

            HttpUtils.Response ret = HttpUtils.put(fileUrl, headers, putData.toString().getBytes("UTF-8"));

            JSONObject obj = ret.json();

            if ((ret.code == 200 || ret.code == 201 || ret.code == 204) && obj != null && !obj.has("error")) {
                // The parent path comes from newPath, so the parsed path is the new one; for an
                // exported document parseCacheItem may append an extension such as '.docx'.
                NetdiskFileInfo newInfo = parseCacheItem(obj, getParentPath(PathUtils2.getInnerPath(newPath)));
                if (newInfo != null) {
                    fileCacheItem.path = newInfo.path;
                    fileCacheItem.etag = newInfo.etag;
                    fileCacheItem.webViewUrl = newInfo.webViewUrl;
                    fileCacheItem.urlId = newInfo.urlId;
                    fileCacheItem.modifiedtime = newInfo.modifiedtime;

                    drivePath = newInfo.path;
                }


                // The entry is written back even when the reply could not be parsed, then with its
                // old fields unchanged.
                cacheManager.updateFile(fileCacheItem);
                return true;
            } else {
                Logger.d("GDriveFile", "rename failed, ret:" + ret.code
                );

                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Moves the item by removing the current parent folder and adding the new one. Both folders
     * must be in the cache. The name part of newPath is not applied, and the cached path keeps the
     * old name.
     */
    private boolean moveFile(String newPath) {

        try {
            String accessToken = tokenManager.getToken(userName);
            if (accessToken == null) {
                Logger.d("GDriveFile", "move : fail to get token");
                return false;
            }
            String newFolder = PathUtils2.getParent(newPath);//parent of new file
            NetdiskFileInfo fileCacheItem = getCacheItem();
            // Both the target folder and the current parent must already be cached, because their
            // Drive ids go into the query.
            NetdiskFileInfo parentCacheItem = (NetdiskFileInfo) cacheManager.getFile(newFolder);
            NetdiskFileInfo currentParentCacheItem = (NetdiskFileInfo) cacheManager.getFile(PathUtils2.getParent(absolutePath));
            if (parentCacheItem == null || fileCacheItem == null || currentParentCacheItem == null) {
                Logger.d("GDriveFile", "move : fail to get cache");
                return false;
            }

            // removeParents and addParents in one PUT move the item without copying it; only the
            // item id is URL-encoded here.
            String fileUrl = "https://www.googleapis.com/drive/v2/files/" + URLEncoder.encode(fileCacheItem.entryId) + "?removeParents=" + currentParentCacheItem.entryId + "&addParents=" + parentCacheItem.entryId;

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("Content-Type", "application/json");

            HttpUtils.Response ret = HttpUtils.put(fileUrl, headers, null);

            JSONObject obj = ret.json();

            if ((ret.code == 200 || ret.code == 201) && obj != null) {
                // The new cached path is the target folder's inner path plus the old name: target
                // '/x' and name 'a.txt' give '/x/a.txt', with the slash added only when missing.
                fileCacheItem.parentId = parentCacheItem.id;
                fileCacheItem.path = PathUtils2.getInnerPath(newFolder);
                if (!fileCacheItem.path.endsWith("/"))
                    fileCacheItem.path += "/";
                fileCacheItem.path += PathUtils2.getName(absolutePath);
                fileCacheItem.parentId = parentCacheItem.id;
                cacheManager.updateFile(fileCacheItem);
                return true;
            } else {
                Logger.d("GDriveFile", "move failed, ret:" + ret.code);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public boolean create() {
        return internalCreate(false);
    }

    @Override
    public boolean mkdir() {
        return internalCreate(true);
    }

    @Override
    public boolean mkdirs() {
        return internalCreate(true);
    }

    /**
     * Creates an empty file or a folder named after the last part of drivePath inside the parent
     * folder, whose cache entry must exist. Returns true at the root, when the item already
     * exists, and on 200 or 201 even if the reply body is an error object; a parsed new entry goes
     * into the cache under the trimmed path with the parent's id and server id.
     */
    private boolean internalCreate(boolean dir) {

        if (drivePath.equals("/"))
            return true;

        String path = drivePath;

        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        try {
            // exists() lists the parent folder when the entry is not cached, and that listing also
            // stores the parent's own entry, which the lookup below needs.
            if (exists())
                return true;

            NetdiskFileInfo myParentCacheItem = (NetdiskFileInfo) cacheManager.getFile(PathUtils2.getParent(absolutePath));

            if (myParentCacheItem == null)
                return false;


            String accessToken = tokenManager.getToken(userName);
            if (accessToken == null) {
                Logger.d("GDriveFile", "failed to get the token: internalCreate");
                return false;
            }
            String fileUrl = "https://www.googleapis.com/drive/v2/files";

            String name = getFileName(path);

            JSONObject postData = new JSONObject();
            JSONArray parents = new JSONArray();
            JSONObject parentData = new JSONObject();

            parentData.put("id", myParentCacheItem.entryId);

            postData.put("title", name);
            if (!dir) {
                // A file's parent reference carries kind drive#fileLink; a folder is marked by the
                // Drive folder mime type on the item itself.
                parentData.put("kind", "drive#fileLink");
            } else
                postData.put("mimeType", "application/vnd.google-apps.folder");

            parents.put(parentData);
            postData.put("parents", parents);


            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("Content-Type", "application/json");

            HttpUtils.Response ret = HttpUtils.post(fileUrl, headers, postData.toString().getBytes("UTF-8"));

            JSONObject obj = ret.json();

            if (ret.code == 200 || ret.code == 201) {
                if (obj != null && !obj.has("error")) {

                    NetdiskFileInfo info = parseCacheItem(obj, getParentPath(path));
                    info.parentId = myParentCacheItem.id;
                    info.serverId = myParentCacheItem.serverId;
                    // The trimmed drivePath replaces the path parseCacheItem built from the title,
                    // so the cache key matches this object's path.
                    info.path = path;
                    cacheManager.addFile(info);
                    return true;
                } else {
                    Logger.d("GDriveFile", "create return error response");
                    // An error body with a success status still reports the item as created, and
                    // nothing is cached.
                    return true;
                }
            }

            Logger.d("GDriveFile", "create failed, ret:" + ret.code);
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Turns one Drive v2 file resource into a NetdiskFileInfo whose path is parentPath plus the
     * title. Native Google documents are marked for export: the path gains the extension of the
     * chosen format and webContentUrl points to that export link; maps, forms and documents
     * without exportLinks return null. Flags in present mark export (0x110), shared by me (1) and
     * shared with me (0x1000). A missing id, shared, mimeType or title makes the whole parse
     * return null.
     */
    private NetdiskFileInfo parseCacheItem(JSONObject obj, String parentPath) {
        try {
            NetdiskFileInfo info = new NetdiskFileInfo();
            info.entryId = (String) obj.get("id");
            info.sharedByMe = (Boolean) obj.get("shared");
            // Server fields come from this object's own entry; list overwrites them with the
            // listed folder's values afterwards.
            if (cacheItem != null) {
                info.serverId = cacheItem.serverId;
                info.serverPath = cacheItem.serverPath;
            }
            if (obj.has("sharedWithMeDate"))
                info.sharedWithMe = true;

            String mimeType = (String) obj.get("mimeType");
            if (mimeType != null && mimeType.equals("application/vnd.google-apps.folder")) {
                info.isDir = 1;
                info.size = 0;
            } else
                info.isDir = 0;
            if (mimeType == null)
                mimeType = "";

            info.urlId = info.entryId;
            if (info.isDir == 0) {
                // -1 stays when fileSize is absent or not a number, as for native documents.
                info.size = -1;
                try {
                    info.size = Long.parseLong((String) obj.get("fileSize"));
                } catch (Exception e) {
                }
            }

            String title = (String) obj.get("title");
            // Google Docs items have no binary content and are downloaded through an export link
            boolean export = info.isDir == 0 && mimeType.startsWith("application/vnd.google-apps");
            // parentPath '/a/' or '/a' with title 'b' both give '/a/b'.
            if (parentPath.endsWith("/"))
                info.path = parentPath + title;
            else
                info.path = parentPath + "/" + title;
            if (export)
                info.present = 0x110;

            // alt=media asks for the file's bytes instead of its metadata; getInputStream uses
            // this URL unless the entry is marked for export.
            info.url = "https://www.googleapis.com/drive/v2/files/" + URLEncoder.encode(info.entryId) + "?alt=media";
            try {
                String modified = (String) obj.get("modifiedDate");
                // The pattern has no zone and ends at seconds. parse(String) ignores the rest of
                // the text, so the time is read in UTC, the zone the server sends.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                info.modifiedtime = dateFormat.parse(modified).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("etag"))
                    info.etag = (String) obj.get("etag");
                if (obj.has("webContentLink"))
                    info.webContentUrl = (String) obj.get("webContentLink");
                if (obj.has("thumbnailLink"))
                    info.thumbnailUrl = (String) obj.get("thumbnailLink");
                if (obj.has("webViewLink"))
                    info.webViewUrl = (String) obj.get("webViewLink");

                // Preferred formats are Office files for documents, presentations and sheets, JPEG
                // then PNG for drawings, then HTML, then PDF, and lastly whatever export link
                // comes first.
                if (export) {
                    if (!obj.has("exportLinks"))
                        return null;
                    // Exported items get no thumbnail link, so internalGetThumbnailUrl falls back
                    // to its own rule.
                    info.thumbnailUrl = null;
                    JSONObject links = (JSONObject) obj.get("exportLinks");
                    if (mimeType.equals("application/vnd.google-apps.document")
                            && links.has("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        info.path = info.path + ".docx";
                        info.webContentUrl = (String) links.get("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    } else if (mimeType.equals("application/vnd.google-apps.map")
                            || mimeType.equals("application/vnd.google-apps.form")) {
                        return null;
                    } else if (mimeType.equals("application/vnd.google-apps.drawing")
                            && (links.has("image/jpeg") || links.has("image/png"))) {
                        if (links.has("image/jpeg")) {
                            info.path = info.path + ".jpg";
                            info.webContentUrl = (String) links.get("image/jpeg");
                        } else {
                            info.path = info.path + ".png";
                            info.webContentUrl = (String) links.get("image/png");
                        }
                    } else if (mimeType.equals("application/vnd.google-apps.presentation")
                            && links.has("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                        info.path = info.path + ".pptx";
                        info.webContentUrl = (String) links.get("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                    } else if (mimeType.equals("application/vnd.google-apps.spreadsheet")
                            && links.has("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                        info.path = info.path + ".xlsx";
                        info.webContentUrl = (String) links.get("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    } else if (links.has("text/html")) {
                        info.path = info.path + ".html";
                        info.webContentUrl = (String) links.get("text/html");
                    } else if (links.has("application/pdf")) {
                        info.path = info.path + ".pdf";
                        info.webContentUrl = (String) links.get("application/pdf");
                    } else {
                        // take the first export format and use its name as extension
                        Iterator<String> keys = links.keys();
                        if (keys.hasNext()) {
                            info.webContentUrl = links.getString(keys.next());
                            // The extension is the rest of the URL after 'exportFormat=', whose
                            // length is 13: a link ending in 'exportFormat=odt' gives '.odt'.
                            int pos = info.webContentUrl.indexOf("exportFormat=");
                            if (pos > 0)
                                info.path = info.path + "." + info.webContentUrl.substring(pos + 13);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These flags are ORed in after the export value, so they add to 0x110 instead of
            // replacing it.
            if (info.sharedByMe)
                info.present |= 1;
            if (info.sharedWithMe)
                info.present |= 0x1000;
            // parentCount lets delete tell an item filed in several folders from one in a single
            // folder.
            if (obj.has("parents"))
                info.parentCount = ((JSONArray) obj.get("parents")).length();
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds the destination as a further parent of the same item, so no new bytes are made and the
     * item afterwards appears in both folders. Works only inside one account; dst's own path is
     * looked up as the destination folder and must be cached. Nothing is added to the cache on
     * success.
     */
    @Override
    public boolean copy(BaseFile dst) {
        try {
            String accessToken = tokenManager.getToken(userName);
            if (accessToken == null) {
                Logger.d("GDriveFile", "copy fail to get token");
                return false;
            }
            if (!(dst instanceof GDriveFile) || !userName.equals(((GDriveFile) dst).getUserName()))
                return false;

            NetdiskFileInfo myCacheItem = getCacheItem();
            NetdiskFileInfo destParentCacheItem = (NetdiskFileInfo) cacheManager.getFile(dst.getAbsolutePath());

            if (destParentCacheItem == null || myCacheItem == null) {
                Logger.d("GDriveFile", "copy failed destParentCache or myCache is null");
                return false;
            }

            String fileUrl = "https://www.googleapis.com/drive/v2/files/" + URLEncoder.encode(myCacheItem.entryId) + "?addParents=" + destParentCacheItem.entryId;

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            headers.put("Content-Type", "application/json");

            HttpUtils.Response ret = HttpUtils.put(fileUrl, headers, null);

            JSONObject obj = ret.json();

            if ((ret.code == 200 || ret.code == 201 || ret.code == 204) && obj != null) {
                return true;
            } else {
                Logger.d("GDriveFile", "copy failed, ret:" + ret.code);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Drive times are not changed from here; the call has no effect.
     */
    @Override
    public void setLastModified(long time) {

    }

    private boolean isSharedWithMe(JSONObject obj) {
        return obj.has("sharedWithMeDate");
    }

    /**
     * Builds file objects from the cached children of this folder without any request, applying
     * the filter. Returns null when no listCache option is set or the cache has no children list;
     * with a limit option it marks the load finished, since the cache yields everything at once.
     */
    private List<BaseFile> listCachedChildren(FileFilter filter, FileOptions op) throws StorageException {
        ArrayList<BaseFile> list = null;
        if (op != null && op.containsKey("listCache")) {
            NetdiskFileInfo item = getCacheItem();
            List<FileEntry> children = cacheManager.listChildren(item);
            if (children == null)
                return null;
            list = new ArrayList<BaseFile>();
            for (FileEntry child : children) {
                // Each child's virtual path is rebuilt from the account name and the child's inner
                // path.
                String path = PathUtils2.buildPath("googleDrive", userName, child.path);
                GDriveFile file = new GDriveFile(path, (NetdiskFileInfo) child);
                if (filter != null) {
                    if (filter.accept(file))
                        list.add(file);
                    continue;
                }
                list.add(file);
            }
            if (op.containsKey("limit"))
                op.set("loadFinished", Boolean.TRUE);
        }
        return list;
    }

    /**
     * Lists this folder on Drive, or the shared-with-me view when this entry is the synthetic
     * shared folder. Without limit and offset all pages are fetched in one call; with a positive
     * limit one page is fetched per call and the next link and all entries so far are kept in op
     * between calls. Items shared with me are hidden from normal folders and counted, and the root
     * gets a synthetic shared folder. Returns null on any error.
     */
    @Override
    public List list(FileFilter filter, FileOptions op) {

        try {
            NetdiskFileInfo cacheItem = getCacheItem();

            // The marker urlId is given only to the synthetic folder created further down, so this
            // flags a listing of that folder.
            boolean isSharedFolderList = cacheItem != null && "folder:shared-with-me-1033052592302".equalsIgnoreCase(cacheItem.urlId);
            boolean root = drivePath.equals("/");
            // A folder never seen before gets a placeholder entry so its children can point to its
            // cache id; the entry is read back from the cache so the one used below is the stored
            // one.
            if (cacheItem == null) {
                cacheItem = new NetdiskFileInfo();
                cacheItem.serverPath = PathUtils2.getServerPath(absolutePath);
                cacheItem.path = drivePath;
                cacheItem.isDir = 1;

                if (root) {
                    cacheItem.parentId = 0; //no parent.
                    cacheItem.entryId = "root";
                } else {
                    FileEntry parentItem = cacheManager.getFile(PathUtils2.getParent(absolutePath));
                    if (parentItem != null)
                        cacheItem.parentId = parentItem.id;
                }

                cacheManager.addFile(cacheItem);
                this.cacheItem = cacheItem = (NetdiskFileInfo) cacheManager.getFile(absolutePath);
            }

            // A cached answer is used only when it is not empty; an empty or missing result falls
            // through to the server.
            if (op != null && op.containsKey("listCache") && op.isTrue("listCache")) {
                List<BaseFile> list = listCachedChildren(filter, op);
                if (list != null && !list.isEmpty())
                    return list;
            }

            // The query selects non-trashed children of this folder's Drive id, 'root' for the
            // drive root; fields limits the reply to what parseCacheItem reads plus nextLink.
            String listUrl = "https://www.googleapis.com/drive/v2/files?q=" + URLEncoder.encode("not trashed and '" + getFolderId() + "' in parents");
            if (isSharedFolderList)
                listUrl = "https://www.googleapis.com/drive/v2/files?q=sharedWithMe";
            listUrl += "&fields=" + URLEncoder.encode("items(sharingUser,thumbnailLink,id,exportLinks,mimeType,createdDate,modifiedDate,webViewLink,webContentLink,fileSize,parents(id,isRoot),title,shared,sharedWithMeDate),nextLink");

            int pageSize = -1;
            String nextPageToken = null;
            ArrayList<NetdiskFileInfo> total = null;
            boolean pageMode = false;
            // Paging needs both limit and offset; offset 0 starts over by dropping a stored next
            // link, other offsets continue from it, and total_entries gathers every page's
            // entries.
            if (op != null && op.containsKey("limit") && op.containsKey("offset")) {
                pageSize = (Integer) op.get("limit");
                int offset = (Integer) op.get("offset");
                if (pageSize > 0) {
                    pageMode = true;
                    if (!op.containsKey("total_entries"))
                        op.set("total_entries", new ArrayList<NetdiskFileInfo>());
                    total = (ArrayList<NetdiskFileInfo>) op.get("total_entries");
                    if (offset == 0) {
                        op.remove("next_link");
                    }
                    if (op.containsKey("next_link")) {
                        nextPageToken = (String) op.get("next_link");
                    }
                }
            }
            boolean byCountTask = false;
            if (op != null)
                byCountTask = op.getBoolean("byCountTask", false);

            // Continuing a paged listing requests the stored nextLink URL directly in place of the
            // query built above.
            if (pageMode && nextPageToken != null) {
                listUrl = nextPageToken;
                nextPageToken = null;
            }
            ArrayList<NetdiskFileInfo> list = new ArrayList<NetdiskFileInfo>();

            String pageToken = null;
            String accessToken;
            int sharedCount = 0;
            do {
                accessToken = tokenManager.getToken(userName);
                if (accessToken == null) {
                    Logger.d("GDriveFile", "fail to get token : list");
                    return null;
                }
                String pageUrl = listUrl;
                // The page size is added to every request, nextLink URLs included.
                if (pageSize > 0) {
                    pageUrl += "&maxResults=" + pageSize;
                }

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-Type", "application/json");

                HttpUtils.Response ret = HttpUtils.get(pageUrl, headers);
                JSONObject obj = ret.json();

                // A 401 drops the stored token and retries once with a newly obtained one; a
                // second failure ends the listing.
                if (ret.code == 401) {
                    tokenManager.removeToken(userName);
                    accessToken = tokenManager.getToken(userName);
                    headers.put("Authorization", "Bearer " + accessToken);
                    headers.put("Content-Type", "application/json");
                    ret = HttpUtils.get(pageUrl, headers);
                    obj = ret.json();
                    if (ret.code >= 400) {
                        Logger.d("GDriveFile", "list still error, ret:" + ret.code);
                        return null;
                    }
                } else if (ret.code >= 400) {
                    Logger.d("GDriveFile", "list error, ret:" + ret.code);
                    return null;
                }

                if (obj == null) {
                    Logger.d("GDriveFile", "list ret null");
                    return null;
                }
                // In paged mode the link is stored in op for the next call; otherwise it becomes
                // the URL of the next loop pass.
                if (obj.has("nextLink")) {
                    pageToken = (String) obj.get("nextLink");
                    listUrl = pageToken;
                    if (pageMode)
                        op.set("next_link", pageToken);
                    nextPageToken = pageToken;
                } else
                    pageToken = null;


                if (!obj.has("items")) {
                    Logger.d("GDriveFile", "list no data");
                    return null;
                }
                JSONArray arr = (JSONArray) obj.get("items");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = (JSONObject) arr.get(i);

                    // In the shared view only items carrying sharedWithMeDate are kept.
                    if (isSharedFolderList && !isSharedWithMe(item))
                        continue;

                    NetdiskFileInfo info = parseCacheItem(item, drivePath);
                    if (info != null) {
                        // In a normal folder, items shared with me are left out and counted; the
                        // count only changes the synthetic folder's name.
                        if (!isSharedFolderList && info.sharedWithMe) {
                            sharedCount++;
                            continue;
                        }

                        // After the placeholder step cacheItem is set, so each child takes this
                        // folder's server fields and cache id as parent.
                        if (cacheItem != null) {
                            info.serverId = cacheItem.serverId;
                            info.serverPath = cacheItem.serverPath;
                            info.parentId = cacheItem.id;
                        }

                        list.add(info);
                        if (pageMode)
                            total.add(info);
                    }
                }
            } while (pageToken != null && !pageMode);

            String folderName = "Shared with me";
            if (pageMode) {
                if (pageToken == null) {
                    // Hidden shared items put a number in the name: 3 of them give 'Shared with me
                    // 4'.
                    if (root) {
                        if (sharedCount > 0)
                            folderName = "Shared with me " + (sharedCount + 1);

                        NetdiskFileInfo sharedWithMeFolder = new NetdiskFileInfo();
                        sharedWithMeFolder.parentId = cacheItem.id;
                        sharedWithMeFolder.serverId = cacheItem.serverId;
                        sharedWithMeFolder.serverPath = cacheItem.serverPath;
                        // drivePath is '/' here, so the path becomes '/Shared with me'.
                        sharedWithMeFolder.path = drivePath + folderName;
                        sharedWithMeFolder.urlId = "folder:shared-with-me-1033052592302";
                        sharedWithMeFolder.isDir = 1;
                        sharedWithMeFolder.sharedWithMe = true;
                        list.add(sharedWithMeFolder);
                        total.add(sharedWithMeFolder);
                    }
                    // The sync uses every page's entries collected in op, so the cache is replaced
                    // only once the listing is complete; op's paging keys are then cleared for a
                    // fresh run.
                    if (!byCountTask)
                        cacheManager.syncFiles(cacheItem, total);
                    total.clear();
                    op.remove("total_entries");
                    op.remove("next_link");
                    op.set("loadFinished", Boolean.TRUE);
                }
            } else {
                if (root) {
                    if (sharedCount > 0)
                        folderName = "Shared with me " + (sharedCount + 1);

                    NetdiskFileInfo sharedWithMeFolder = new NetdiskFileInfo();
                    sharedWithMeFolder.parentId = cacheItem.id;
                    sharedWithMeFolder.serverId = cacheItem.serverId;
                    sharedWithMeFolder.serverPath = cacheItem.serverPath;
                    sharedWithMeFolder.path = drivePath + folderName;
                    sharedWithMeFolder.urlId = "folder:shared-with-me-1033052592302";
                    sharedWithMeFolder.isDir = 1;
                    sharedWithMeFolder.sharedWithMe = true;
                    list.add(sharedWithMeFolder);
                }
                // Unpaged mode syncs the single full list at once, skipped for byCountTask.
                if (!byCountTask)
                    cacheManager.syncFiles(cacheItem, list);
            }

            List<BaseFile> retList = new ArrayList<BaseFile>();
            for (NetdiskFileInfo f : list) {
                // Each result carries its entry, so the new objects need no cache lookup of their
                // own.
                BaseFile file = new GDriveFile(PathUtils2.buildPath("googleDrive", userName, f.path), f);
                if (filter != null) {
                    if (filter.accept(file))
                        retList.add(file);
                } else
                    retList.add(file);
            }

            return retList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public String getName() {
        if (displayName != null)
            return displayName;
        // The root gives null, as getFileName returns null for '/'.
        return getFileName(drivePath);
    }

    @Override
    public int getTypeIcon() {
        return R.drawable.home_gdrive;
    }

    @Override
    public void setName(String name) {
        displayName = name;
    }

    /**
     * '/' stays as it is; '/a/' becomes '/a'.
     */
    private String trimTrailingSlash(String path) {
        if (path.endsWith("/") && !path.equals("/"))
            return path.substring(0, path.length() - 1);
        return path;
    }

    // cached entry of this file; when missing, the parent folder is listed to fill the cache
    private NetdiskFileInfo getCacheItem() {
        try {
            if (cacheItem != null)
                return cacheItem;
            cacheItem = (NetdiskFileInfo) cacheManager.getFile(absolutePath);
            if (cacheItem != null)
                return cacheItem;
            // The root has no parent path, so a missing root entry stays null here until list
            // creates it.
            String parent = getParentPath(drivePath);
            if (parent != null) {
                // Listing the parent syncs its children into the cache, after which this path can
                // be found; an item not on the server stays null, which exists() reports as false.
                new GDriveFile(PathUtils2.getParent(absolutePath)).list(null, null);
                cacheItem = (NetdiskFileInfo) cacheManager.getFile(absolutePath);
                return cacheItem;
            }
        } catch (StorageException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Drive id of this folder for the list query: 'root' for the drive root, otherwise the cached
     * entry id, or null when unknown.
     */
    private String getFolderId() {

        try {
            if (drivePath.equals("/"))
                return "root";
            NetdiskFileInfo c = getCacheItem();
            if (c != null) {
                return c.entryId;
            }
        } catch (Exception e) {
            return null;
        }

        return null;

    }

    /**
     * Parent with its trailing slash: '/a/b' and '/a/b/' give '/a/', '/a' gives '/', and '/' gives
     * null.
     */
    private String getParentPath(String path) {
        if (path.equals("/"))
            return null;
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        int pos = path.lastIndexOf('/');
        if (pos >= 0) {
            return path.substring(0, pos + 1);
        }
        return null;
    }

    /**
     * '/a/b/' gives 'b'; '/' and paths without any slash give null.
     */
    private String getFileName(String path) {
        if (path.equals("/"))
            return null;
        path = trimTrailingSlash(path);
        int pos = path.lastIndexOf('/');
        if (pos >= 0) {
            return path.substring(pos + 1);
        }
        return null;
    }

    public GDriveFile(String path) {
        this(path, null);
    }

    /**
     * cacheItem may be null, in which case it is loaded on first need by getCacheItem.
     */
    public GDriveFile(String path, NetdiskFileInfo cacheItem) {
        absolutePath = path;
        drivePath = PathUtils2.getInnerPath(path);
        userName = PathUtils2.getUserName(path);
        tokenManager = GDriveOAuth.getInstance();
        this.cacheItem = cacheItem;

        cacheManager = FileCacheManager.getInstance();
    }

    /**
     * Opens a download of the item's bytes, from the alt=media URL for binary files or from the
     * export link for native documents. A nonzero offset option adds a Range header so a download
     * can resume, but only for binary files. Returns null for folders, unknown items, a missing
     * token or a non-2xx reply.
     */
    @Override
    public InputStream getInputStream(FileOptions op) {
        try {
            NetdiskFileInfo info = getCacheItem();

            if (info == null || info.isDir != 0 || info.url == null) {
                Logger.d("GDriveFile", "getInputStream : fail to get cache");
                return null;
            }

            String url = info.url;
            boolean export = (info.present & 0x100) > 0;

            if (export)
                url = info.webContentUrl;

            String accessToken = tokenManager.getToken(userName);
            if (accessToken == null) {
                Logger.d("GDriveFile", "getInputStream : fail to get token");
                return null;
            }

            long offset = 0;
            if (op != null) {
                offset = op.getLong("offset");
            }
            HashMap<String, String> headers = new HashMap<String, String>();

            if (offset != 0 && !export)
                headers.put("Range", "bytes=" + offset + "-");

            headers.put("Authorization", "Bearer " + accessToken);
            HttpUtils.Response ret = HttpUtils.getStream(url, headers);

            if (ret == null || ret.code < 200 || ret.code >= 300) {
                Logger.d("GDriveFile", "getInputStream ret:" + ret.code);
                return null;
            }

            if (ret.stream != null)
                return ret.stream;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a stream whose bytes are piped to a background thread that uploads them into this
     * item's Drive entry, creating an empty file first when the item does not exist. The
     * fileLength option picks the method: above 10 MiB a resumable session is opened first and
     * data goes in chunks, otherwise one media PUT. The thread refreshes the cached entry after
     * success and reports the outcome through setResult on the returned stream.
     */
    @Override
    public OutputStream getOutputStream(FileOptions op) {
        final String ACCESSTYPE_MEDIA = "media";
        final String ACCESSTYPE_RESUME = "resumable";
        try {

            String accessToken = tokenManager.getToken(userName);
            if (accessToken == null) {
                Logger.d("GDriveFile", "getFileOutputStream, fail to get the token");
                return null;
            }

            final String GOOGLE_DRIVE_UPLOAD_URL_BASEV2 = "https://www.googleapis.com/upload/drive/v2/files";

            // drivePath itself is trimmed too, so later name and parent lookups see the same path.
            String path = drivePath = trimTrailingSlash(drivePath);
            String name = getFileName(path);
            NetdiskFileInfo info = getCacheItem();
            if (info == null) {
                if (internalCreate(false)) {
                    info = getCacheItem();
                } else {
                    Logger.d("GDriveFile", "getOutputStream: fail to create file");
                    return null;
                }
            }

            long fileLength = 0;

            if (op != null) {
                fileLength = op.getLong("fileLength");
            }
            // A 20 MiB length selects uploadType=resumable, while 5 MiB or a length of 0 uses
            // media.
            String accessType = (fileLength > 10 * 1024 * 1024) ? ACCESSTYPE_RESUME : ACCESSTYPE_MEDIA;
            String uploadUrl = GOOGLE_DRIVE_UPLOAD_URL_BASEV2 + "/" + info.entryId + "?uploadType=" + accessType;

            int t = FileTypes.getFileType(name);
            if (t != -1) {
                FileTypes.getMimeType(t);
            }

            // expectedSize keeps the length from op unchanged, and both upload paths send that
            // value.
            final long expectedSize = fileLength;
            if (fileLength == 0)
                fileLength = 1;

            final UploadOutputStream fos = new UploadOutputStream();
            final FastPipedInputStream pin = new FastPipedInputStream();
            try {
                // Bytes written to fos become readable from pin, which the upload thread consumes.
                pin.connect(fos);
            } catch (IOException e) {
                Logger.d("GDriveFile", "getOutputStream fail to create pipe stream");
                return null;
            }

            final boolean resume = (fileLength > 10 * 1024 * 1024);
            if (resume) {
                /* resumable upload: this request returns the upload address in the Location header,
                 * the data is then sent to it in chunks with a Content-Range header
                 */
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-Type", "application/json");

                headers.put("X-Upload-Content-Type", "application/octet-stream");
                // The announced length lets the session know the total that resumeUpload's
                // Content-Range headers also carry.
                headers.put("X-Upload-Content-Length", "" + fileLength);

                HttpUtils.Response ret = HttpUtils.put(uploadUrl, headers, "".getBytes("UTF-8"));

                // Only status 200 is accepted for the session start; the Location header then
                // gives the session URL the chunks go to.
                if (ret.code != 200) {
                    Logger.d("GDriveFile", "upload init request failed, ret:" + ret.code);
                    return null;
                }
                Map<String, List<String>> responseHeaders = ret.headers;
                if (responseHeaders == null || !responseHeaders.containsKey("Location")) {
                    Logger.d("GDriveFile", "upload file no Location returned");
                    return null;
                }
                List<String> list = responseHeaders.get("Location");
                if (list.size() == 0) {
                    Logger.d("GDriveFile", "upload file no Location returned 2");
                    return null;
                }
                uploadUrl = list.get(0);
            }

            final String finalUrl = uploadUrl;
            final boolean chunked = resume;
            // The upload reads from pin while the caller writes to fos, so both sides run at the
            // same time.
            Thread uploadTask = new Thread() {
                @Override
                public void run() {
                    boolean ok = false;
                    if (!chunked) {
                        ok = uploadMedia(finalUrl, pin, expectedSize, tokenManager.getToken(userName), "application/octet-stream");

                    } else {
                        ok = resumeUpload(finalUrl, pin, expectedSize, "application/octet-stream");
                    }
                    if (ok) {
                        try {
                            NetdiskFileInfo info = getCacheItem();
                            // Fresh size, etag and modified time are fetched after the upload so
                            // later reads see the new content.
                            NetdiskFileInfo newInfo = refreshCacheItem(info);
                            cacheManager.updateFile(newInfo);
                        } catch (StorageException e) {
                            e.printStackTrace();
                        }
                    }
                    // The result is set only after the cache refresh, and pin is closed whatever
                    // the outcome.
                    fos.setResult(ok);
                    try {
                        pin.close();
                    } catch (Exception e) {
                    }
                }
            };
            fos.setTask(uploadTask, pin);
            uploadTask.start();
            return fos;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Deletes the item with a DELETE request after refreshing its metadata from the server. When
     * the fresh data shows more than one parent, it instead removes only this folder as a parent,
     * leaving the item in its other folders. In both cases the cache entry is removed on success.
     */
    @Override
    public boolean delete(DeleteCallback cb) {
        try {
            NetdiskFileInfo fileCacheItem = getCacheItem();
            if (fileCacheItem == null) {
                Logger.d("GDriveFile", "fail to get cache item : delete");
                return false;
            }

            String accessToken = tokenManager.getToken(userName);
            if (accessToken == null) {
                Logger.d("GDriveFile", "fail  to get token : delete");
                return false;
            }

            int ret;
            // Fresh metadata is needed because the parent count stored in the cache may be old.
            NetdiskFileInfo currentVersionCacheItem = refreshCacheItem(fileCacheItem);
            if (currentVersionCacheItem == null) {
                Logger.d("GDriveFile", "fail to update cache item : delete");
                return false;
            }

            // an item with several parents is only removed from this folder
            if (currentVersionCacheItem.parentCount > 1) {
                NetdiskFileInfo parentCacheItem = (NetdiskFileInfo) cacheManager.getFile(PathUtils2.getParent(absolutePath));
                if (parentCacheItem == null) {
                    Logger.d("GDriveFile", "delete: parent folder not in the cache");
                    return false;
                }
                // The folder id to remove comes from the cache entry of this path's parent.
                String url = "https://www.googleapis.com/drive/v2/files/" + URLEncoder.encode(currentVersionCacheItem.entryId) + "?removeParents=" + parentCacheItem.entryId;
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-Type", "application/json");

                HttpUtils.Response result = HttpUtils.put(url, headers, null);
                ret = result.code;


                if (ret == 200 || ret == 201 || ret == 204) {
                    cacheManager.deleteFile(currentVersionCacheItem);
                    return true;
                } else {
                    Logger.d("GDriveFile", "deleteFile falied");
                    return false;
                }
            }


            String deleteUrl = "https://www.googleapis.com/drive/v2/files/" + currentVersionCacheItem.entryId;

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            ret = HttpUtils.delete(deleteUrl, headers);


            if (ret == 200 || ret == 204 || ret == 201) {
                cacheManager.deleteFile(currentVersionCacheItem);
                return true;
            } else {
                Logger.d("GDriveFile", "delete, failed: " + ret);
                return false;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean exists() {
        // Can start a network listing of the parent when the entry is not cached yet.
        return getCacheItem() != null;
    }


    /**
     * copy compares this name to require both files in the same account.
     */
    public String getUserName() {
        return userName;
    }

    @Override
    public long getCreatedTime() {

        // Creation time is not read from the reply, so 0 is reported.
        return 0;

    }

    @Override
    public long getLastModified() {

        // Milliseconds since the epoch parsed from modifiedDate; unknown items give 0.
        NetdiskFileInfo item = getCacheItem();
        if (item != null) {
            return item.modifiedtime;
        }
        return 0;
    }

    @Override
    public long getLastAccessed() {
        return 0;
    }

    @Override
    public String internalGetThumbnailUrl() {
        String thumbnailUrl = null;
        NetdiskFileInfo item = getCacheItem();
        if (item != null)
            thumbnailUrl = item.thumbnailUrl;

        // Without a Drive thumbnail link, media files fall back to a URL from ThumbnailHelper, but
        // only when App.thumbnailSize is not 0.
        if (thumbnailUrl == null && FileTypes.isMediaFile(absolutePath)) {
            int size = App.thumbnailSize;
            if (size != 0) {
                thumbnailUrl = ThumbnailHelper.getThumbnailUrl(absolutePath, size, true);
            }
        }
        return thumbnailUrl;
    }
}

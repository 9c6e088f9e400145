/*
 * Wraps a data: URI as a read-only, in-memory file. The constructor splits off the media type, the
 * encoding marker and the payload, and decodes the payload into bytes once. Reads serve those
 * bytes and the name is derived from the payload and type. Every write, listing or metadata
 * operation returns a fixed empty answer.
 */
package app.vfs;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import app.files.DrawableUtils;
import app.files.FileOptions;
import app.filter.FileFilter;
import nodes.FileNode;

public class DataUriFile extends BaseFile implements FileNode {
    String path;
    String mimeType;
    String encoding;
    String payload;
    byte[] bytes;

    public DataUriFile(String uri) {
        path = uri;
        // Drops the five characters of "data:", leaving the header, a comma and the payload.
        String dataString = path.substring(5);
        int index = dataString.indexOf(",");
        // A missing comma, or one right after "data:", leaves payload, type and bytes null.
        // Without a semicolon the payload is plain percent-encoded text.
        if(index >0){
            payload = dataString.substring(index+1);
            String prefix = dataString.substring(0,index);
            int semicolon = prefix.indexOf(";");
            if(semicolon >=0){
                mimeType = prefix.substring(0,semicolon);
                // "data:image/png;base64,AAAA" gives mimeType "image/png" and encoding "base64".
                // With nothing between the semicolon and the comma, bytes stays null.
                if(index > semicolon + 1){
                    // Only the text after the last semicolon counts as the encoding, so
                    // "text/plain;charset=utf-8;base64" still decodes as base64.
                    encoding = prefix.substring(prefix.lastIndexOf(";")+1);
                    if(encoding.equalsIgnoreCase("base64")){
                        // Base64.decode throws IllegalArgumentException on malformed input, and
                        // that exception escapes the constructor.
                        bytes = Base64.decode(payload,Base64.DEFAULT);
                    }else {
                        try {
                            // Any other encoding, such as "charset=utf-8", keeps the payload as
                            // raw UTF-8 bytes without percent-decoding, so "Hi%20x" stays six
                            // bytes.
                            bytes = payload.getBytes("UTF-8");
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                mimeType = prefix;
                // Here the payload is percent-decoded first, so "Hi%20x" becomes "Hi x", which is
                // four bytes.
                bytes = android.net.Uri.decode(payload).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            }
        }
    }

    @Override
    public boolean create() {
        return false;
    }

    @Override
    public boolean delete(DeleteCallback callback) {
        return false;
    }

    @Override
    public boolean exists() {
        // Always false, since the data lives only in this object.
        return false;
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public long getChildId() {
        return 0;
    }

    @Override
    public long getCreatedTime() {
        return 0;
    }

    @Override
    public String getDisplayPath() {
        return path;
    }

    @Override
    public InputStream getInputStream(FileOptions options) {
        return new ByteArrayInputStream(bytes);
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
        // The name is built from at most the first 16 characters of the payload
        String shortName = payload.substring(0, Math.min(16, payload.length()));
        if(DrawableUtils.isBlank(mimeType)){
            return shortName;
        }

        // The subtype becomes the extension: type "image/png" with payload "AAAA" gives
        // "AAAA.png". A type with no slash, or one starting with a slash, adds nothing.
        int index = mimeType.indexOf("/");
        if(index>0){
            String ext = mimeType.substring(index+1);
            return shortName+"."+ext;
        }else{
            return shortName;
        }
    }

    @Override
    public OutputStream getOutputStream(FileOptions options) {
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected String internalGetThumbnailUrl() {
        return null;
    }

    @Override
    public boolean isDir() {
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public long length() {
        try{
            // Length is the decoded byte count, or 0 when nothing was decoded.
            return bytes == null ? 0 : bytes.length;
        }catch (Exception e){

        }
        return 0;
    }

    @Override
    public List<BaseFile> list(FileFilter fileFilter, FileOptions fileOptions) {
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
    public boolean rename(String name) {
        return false;
    }

    @Override
    public void setLastModified(long time) {

    }

    @Override
    public void setName(String name) {

    }
}

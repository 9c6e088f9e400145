package app.media;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.galnono.android.App;

import app.vfs.VideoItem;

/** Reads a video's frame size and duration from its file or content URI. */
public class VideoInfoLoader {

    private static VideoInfoLoader instance;

    public static synchronized VideoInfoLoader getInstance() {
        if (instance == null) {
            instance = new VideoInfoLoader();
        }
        return instance;
    }

    /** Size and duration, or null when the video cannot be read. */
    public VideoInfo loadFullInfo(VideoItem item) {
        String path = item.getAbsolutePath();
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            if (path.startsWith("content://")) {
                r.setDataSource(App.context, Uri.parse(path));
            } else {
                r.setDataSource(path);
            }
            VideoInfo info = new VideoInfo();
            info.width = toInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = toInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info.duration = d == null ? 0 : Long.parseLong(d.trim());
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The frame size; 0 x 0 when it cannot be read. */
    public VideoInfo loadInfo(VideoItem item) {
        VideoInfo info = loadFullInfo(item);
        return info != null ? info : new VideoInfo();
    }

    private static int toInt(String s) {
        return s == null ? 0 : Integer.parseInt(s.trim());
    }
}

/*
 * Runs OCR on a bitmap through a remote text-detection HTTP endpoint, as a lazily created single
 * instance. recognize sends the image and parses the reply. It downscales large images, encodes
 * them as Base64 in a JSON request, posts it, and returns the first text annotation's description.
 * A repeat call whose bitmap hashCode matches the last success returns the cached text.
 * recognizeAsync runs recognize on a RecognizeThread and cancels an older worker unless it is
 * already handling the same bitmap. checkQuota and recordRequest keep a persisted request count in
 * AppSettings, allowing 600 successful requests per 24-hour window.
 */
package ocr;

import android.graphics.Bitmap;

import app.files.BitmapUtils;

import com.galnono.android.AppSettings;
import com.galnono.android.utils.NativeUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import http.HttpUtils;

import ocrengine.OcrEngine;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisionOcr extends OcrEngine {

    /**
     * Appended to the request URL as the key query parameter on every recognize call.
     */
    private String apiKey = null;
    /**
     * Latches to true after one successful probe, so checkNetwork stops probing; a failed probe
     * leaves it false and the next call tries again.
     */
    private boolean reachable = false;
    /**
     * Together with lastResult, forms a one-entry cache that is written under lock only after a
     * successful parse.
     */
    private int lastBitmapHash = 0;
    /**
     * Hash of the bitmap most recently sent by recognize; recognizeAsync compares against it to
     * skip a duplicate while a worker is alive.
     */
    private int pendingBitmapHash = 0;
    private String lastResult = null;
    /**
     * Guards the cache pair and the worker field.
     */
    private Object lock = new Object();
    /**
     * The running async thread; the thread clears it itself on exit, but only while it is still
     * the current worker.
     */
    private RecognizeThread worker = null;

    private static VisionOcr instance = null;
    public static VisionOcr getInstance() {
        if (instance == null)
            instance = new VisionOcr();

        return instance;
    }

    private VisionOcr() {
        apiKey = NativeUtils.j();
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Runs only after a reply has been parsed into text, so failed or empty requests do not count
     * toward the quota.
     */
    private void recordRequest() {
        int c = AppSettings.getInstance().getOcrCount();
        AppSettings.getInstance().setOcrCount(c + 1);
    }

    @Override
    public boolean checkQuota() {
        // Uses a fixed window from a stored start time. A zero start time means no window yet, so
        // it records now and allows the call. Past 86,400,000 ms (24 * 3600 * 1000, which fits in
        // int), the count and start reset. Otherwise a count of 599 passes and 600 is refused.
        long now = System.currentTimeMillis();
        long t = AppSettings.getInstance().getOcrCountTime();
        if (t == 0) {
            AppSettings.getInstance().setOcrCountTime(now);
            return true;
        }
        int count = AppSettings.getInstance().getOcrCount();
        if (now - t > 24 * 3600 * 1000) {
            AppSettings.getInstance().setOcrCount(0);
            AppSettings.getInstance().setOcrCountTime(now);
            return true;
        }

        return count < 600;
    }

    @Override
    public boolean checkNetwork() {
        if (reachable)
            return true;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://www.google.com");
            connection = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is bounded at 500 ms. A successful connect() sets
            // reachable, and any exception leaves it unchanged.
            connection.setConnectTimeout(500);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.connect();
            reachable = true;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on both the success and the failure path, so no probe connection stays open.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return reachable;
    }

    @Override
    public String recognize(Bitmap bitmap) {
        try {
            synchronized (lock) {
                // A hit returns without a network call and without counting a request.
                if (lastBitmapHash == bitmap.hashCode())
                    return lastResult;
            }

            // Set before the slow work, so recognizeAsync can see which bitmap is in flight.
            pendingBitmapHash = bitmap.hashCode();

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-type", "application/json");
            String url = "https://vision.googleapis.com/v1/images:annotate?key=" + apiKey;


            // Width < height counts as portrait with a 480x640 bound; square or landscape uses
            // 640x480. For example, 1080x1920 exceeds the bound and is scaled, while 400x300 is
            // sent unscaled.
            boolean port = bitmap.getWidth() < bitmap.getHeight();
            int reqWidth = port ? 480 : 640;
            int reqHeight = port ? 640 : 480;
            String content = null;
            if (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight) {
                Bitmap scaled = BitmapUtils.scale(bitmap, reqWidth, reqHeight);
                content = BitmapUtils.toBase64(scaled);
            } else {
                content = BitmapUtils.toBase64(bitmap);
            }
            // A null encoding ends the call before any request is made or counted.
            if (content == null)
                return null;

            // Builds
            // {"requests":[{"image":{"content":base64},"features":[{"type":"TEXT_DETECTION"}]}]}
            // as UTF-8 bytes.
            JSONArray requestArray = new JSONArray();
            JSONArray features = null;

            String type = "TEXT_DETECTION";
            features = new JSONArray("[ { \"type\":\"" + type + "\"}]");

            JSONObject contentPart = new JSONObject();
            contentPart.put("content", content);

            JSONObject imgAndFeat = new JSONObject();
            imgAndFeat.put("image", contentPart);
            imgAndFeat.put("features", features);
            requestArray.put(imgAndFeat);
            JSONObject request = new JSONObject();
            request.put("requests", requestArray);
            byte[] byteContent = request.toString().getBytes("UTF-8");

            HttpUtils.Response response = HttpUtils.post(url, headers, byteContent);
            if (response != null) {
                JSONObject json = response.getJson();
                if (json.has("responses")) {
                    // Uses only the first response and its first annotation. A reply without
                    // textAnnotations falls through to return null, uncached and uncounted.
                    JSONObject jsonResp = (JSONObject) ((JSONArray) json.get("responses")).get(0);
                    if (jsonResp.has("textAnnotations")) {
                        JSONObject result = (JSONObject) ((JSONArray) jsonResp.get("textAnnotations")).get(0);
                        String value = result.getString("description");
                        // Strips one trailing newline, so "AB\n" becomes "AB"; a lone "\n" has
                        // length 1 and is kept.
                        if (value != null && value.length() > 1 && value.endsWith("\n")) {
                            value = value.substring(0, value.length() - 1);
                        }
                        synchronized (lock) {
                            lastResult = value;
                            lastBitmapHash = bitmap.hashCode();
                        }
                        recordRequest();
                        return value;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * Background runner for recognize. cancel only suppresses the listener callbacks; the request
     * still finishes and still updates the cache and count.
     */
    private class RecognizeThread extends Thread {

        private volatile boolean cancelled = false;
        private Bitmap bitmap;

        public RecognizeThread(Bitmap bitmap) {
            super();
            this.bitmap = bitmap;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                String res = recognize(bitmap);
                if (res != null) {
                    // The listener is called on this worker thread, not the UI thread.
                    if (listener != null && !cancelled)
                        listener.onResult(res);
                } else {
                    if (listener != null && !cancelled)
                        listener.onFailed();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The identity check stops a cancelled older thread that finishes late from
                // clearing a newer worker.
                synchronized (lock) {
                    if (worker == this)
                        worker = null;
                }
            }
        }

    }



    @Override
    public void recognizeAsync(Bitmap bitmap) {
        // If a worker is alive for a bitmap with the same pending hash, it is kept and this call
        // does nothing. Otherwise the old worker is flagged cancelled and replaced.
        synchronized (lock) {
            if (worker != null) {
                if (pendingBitmapHash ==  bitmap.hashCode())
                    return;

                worker.cancel();
                worker = null;
            }

        }

        worker = new RecognizeThread(bitmap);
        worker.start();
    }
}

package standin.vision;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * STAND-IN for Google Cloud Vision's REST call POST /v1/images:annotate?key=KEY (what VisionOcr
 * sends): each request's base64 "image.content" is written to a file and read by Debian's
 * tesseract (`tesseract FILE stdout`); a TEXT_DETECTION feature answers
 * {"textAnnotations":[{"description": text + "\n"}]}, or {} when the picture holds no text. A
 * missing key gets Vision's 403 error. Point the app at it with the AppSettings string
 * "httpBase.vision.googleapis.com" = "http://127.0.0.1:PORT"; the key is -Dfvfile.ocrKey.
 * Run: java -cp ... standin.vision.VisionStandIn PORT
 */
public class VisionStandIn {
    private final HttpServer http;

    public VisionStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Cloud Vision stand-in on " + new VisionStandIn(Integer.parseInt(args[0])).base());
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String q = ex.getRequestURI().getRawQuery();
            if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals("/v1/images:annotate")) {
                StandInServer.json(ex, 404, "{\"error\":{\"code\":404}}");
                return;
            }
            if (q == null || !q.matches("(.*&)?key=[^&]+(&.*)?")) {
                StandInServer.json(ex, 403, new JSONObject().put("error", new JSONObject().put("code", 403)
                        .put("message", "The request is missing a valid API key.").put("status", "PERMISSION_DENIED")).toString());
                return;
            }
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray requests = body.getJSONArray("requests");
            JSONArray responses = new JSONArray();
            for (int i = 0; i < requests.length(); i++) {
                JSONObject r = requests.getJSONObject(i);
                JSONObject answer = new JSONObject();
                if (r.getJSONArray("features").toString().contains("\"TEXT_DETECTION\"")) {
                    String text = read(Base64.getDecoder().decode(r.getJSONObject("image").getString("content")));
                    if (!text.isEmpty()) {
                        answer.put("textAnnotations", new JSONArray().put(new JSONObject().put("description", text + "\n")));
                    }
                }
                responses.put(answer);
            }
            StandInServer.json(ex, 200, new JSONObject().put("responses", responses).toString());
        } catch (Exception e) {
            e.printStackTrace();
            StandInServer.json(ex, 400, "{\"error\":{\"code\":400}}");
        }
    }

    /** The text tesseract reads in the image, trimmed. */
    private static String read(byte[] image) throws Exception {
        Path f = Files.createTempFile("vision", ".img");
        try {
            Files.write(f, image);
            ProcessBuilder pb = new ProcessBuilder("tesseract", f.toString(), "stdout").redirectError(ProcessBuilder.Redirect.DISCARD);
            // one thread: OpenMP's waiting threads make a run take a minute on a busy machine
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("tesseract failed");
            }
            return text.trim();
        } finally {
            Files.deleteIfExists(f);
        }
    }
}

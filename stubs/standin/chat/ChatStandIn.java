package standin.chat;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for ScriptAgent's chat-model API (an OpenAI-compatible chat-completions endpoint with
 * tool calls). It is no model: its answer follows plainly from the request.
 * - The user's message names folders as absolute paths: the first is listed, the second receives
 *   copies. The script is a JS function that lists the first folder (galnonoListFile) and copies
 *   each file in it to the second (galnonoCopyFile), returning the paths copied.
 * - While the last message is the user's, the answer calls the request's first tool with that
 *   script as {"code": ...}. Once the last message is a tool result, the answer is text: the
 *   script in a code fence, then "Result: " and the tool's reply.
 * - A message naming fewer than two folders gets a text answer asking for them.
 * Point ScriptAgent at it with the setting ai_api_url = "http://127.0.0.1:PORT/v1/chat/completions".
 * Run: java -cp ... standin.chat.ChatStandIn PORT
 */
public class ChatStandIn {
    private static final Pattern PATH = Pattern.compile("(?<=^|\\s)/[^\\s\"']*[^\\s\"'.,;:!?]");
    private final HttpServer http;

    public ChatStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
            try {
                JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                StandInServer.json(ex, 200, new JSONObject().put("choices", new JSONArray().put(new JSONObject()
                        .put("index", 0).put("message", answer(req)))).toString());
            } catch (Exception e) {
                StandInServer.json(ex, 400, "{\"error\": {\"message\": " + JSONObject.quote(String.valueOf(e)) + "}}");
            }
        });
        http.start();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new ChatStandIn(Integer.parseInt(args[0])).base());
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static JSONObject answer(JSONObject req) throws Exception {
        JSONArray messages = req.getJSONArray("messages");
        String user = null;
        for (int i = 0; i < messages.length(); i++)
            if ("user".equals(messages.getJSONObject(i).optString("role")))
                user = messages.getJSONObject(i).optString("content");
        List<String> folders = new ArrayList<>();
        Matcher m = PATH.matcher(user == null ? "" : user);
        while (m.find()) folders.add(m.group());
        JSONObject message = new JSONObject().put("role", "assistant");
        if (folders.size() < 2)
            return message.put("content", "Name the folder to list and the folder to copy its files into, as absolute paths.");
        String script = "function () {\n"
                + "    var files = galnonoListFile(" + JSONObject.quote(folders.get(0)) + ");\n"
                + "    var copied = [];\n"
                + "    for (var i = 0; i < files.length; i++) {\n"
                + "        if (!files[i].isDir && galnonoCopyFile(files[i].path, " + JSONObject.quote(folders.get(1)) + "))\n"
                + "            copied.push(files[i].path);\n"
                + "    }\n"
                + "    return copied;\n"
                + "}";
        JSONObject last = messages.getJSONObject(messages.length() - 1);
        if ("tool".equals(last.optString("role")))
            return message.put("content", "```javascript\n" + script + "\n```\nResult: " + last.optString("content"));
        String tool = req.getJSONArray("tools").getJSONObject(0).getJSONObject("function").getString("name");
        return message.put("content", JSONObject.NULL).put("tool_calls", new JSONArray().put(new JSONObject()
                .put("id", "call_" + messages.length()).put("type", "function")
                .put("function", new JSONObject().put("name", tool).put("arguments", new JSONObject().put("code", script).toString()))));
    }
}

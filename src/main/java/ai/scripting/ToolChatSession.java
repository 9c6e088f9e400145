package ai.scripting;

import java.util.HashMap;
import java.util.List;

import http.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat with an OpenAI-compatible chat-completions endpoint that may call tools: each tool call
 * in a reply is answered through the handler and the chat goes on until the model answers with
 * text, which chat returns.
 */
public class ToolChatSession {
    /** Answers one tool call: the tool's name and its arguments (JSON text). */
    public interface ToolCallHandler {
        String onToolCall(String name, Object arguments) throws Exception;
    }

    private final String apiKey;
    private String systemPrompt;
    private String userPrompt;
    private String apiUrl;
    private String model;
    private final JSONArray tools = new JSONArray();

    public ToolChatSession(String apiKey) {
        this.apiKey = apiKey;
    }

    /** A tool description in the endpoint's "function" form; parameters is a JSON schema text. */
    public static JSONObject createTool(String name, String description, String parameters) {
        try {
            JSONObject function = new JSONObject();
            function.put("name", name);
            function.put("description", description);
            function.put("parameters", new JSONObject(parameters));
            JSONObject tool = new JSONObject();
            tool.put("type", "function");
            tool.put("function", function);
            return tool;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public ToolChatSession setSystemPrompt(String prompt) {
        systemPrompt = prompt;
        return this;
    }

    public ToolChatSession setUserPrompt(String prompt) {
        userPrompt = prompt;
        return this;
    }

    public ToolChatSession setApiUrl(String url) {
        apiUrl = url;
        return this;
    }

    public ToolChatSession setModel(String model) {
        this.model = model;
        return this;
    }

    public ToolChatSession addTool(JSONObject tool) {
        tools.put(tool);
        return this;
    }

    /**
     * Runs the chat: the system prompt, then the earlier messages of history (may be null), then
     * the user prompt. choices is the number of answers asked for ("n"); the first is used.
     */
    public String chat(List<JSONObject> history, ToolCallHandler handler, int choices) throws Exception {
        JSONArray messages = new JSONArray();
        if (systemPrompt != null)
            messages.put(new JSONObject().put("role", "system").put("content", systemPrompt));
        if (history != null)
            for (JSONObject m : history)
                messages.put(m);
        messages.put(new JSONObject().put("role", "user").put("content", userPrompt));

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (apiKey != null)
            headers.put("Authorization", "Bearer " + apiKey);
        while (true) {
            JSONObject request = new JSONObject().put("model", model).put("messages", messages).put("n", choices);
            if (tools.length() > 0)
                request.put("tools", tools);
            HttpUtils.Response response = HttpUtils.post(apiUrl, headers, request.toString().getBytes("UTF-8"));
            JSONObject json = response == null ? null : response.getJson();
            if (json == null || response.code / 100 != 2)
                throw new Exception("chat request failed: " + (response == null ? "no response" : response.code + " " + response.body));
            JSONObject message = json.getJSONArray("choices").getJSONObject(0).getJSONObject("message");
            JSONArray calls = message.optJSONArray("tool_calls");
            if (calls == null || calls.length() == 0)
                return message.optString("content", "");
            messages.put(message);
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                JSONObject function = call.getJSONObject("function");
                String result = handler.onToolCall(function.getString("name"), function.opt("arguments"));
                messages.put(new JSONObject().put("role", "tool").put("tool_call_id", call.optString("id"))
                        .put("content", result));
            }
        }
    }
}

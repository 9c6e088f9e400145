package settings;

import com.galnono.android.AppSettings;

/** The AI assistant's settings (endpoint, key, models), kept in AppSettings under "ai_*" keys. */
public class AiSettings {
    private static AiSettings instance;

    public static synchronized AiSettings getInstance() {
        if (instance == null)
            instance = new AiSettings();
        return instance;
    }

    public String getApiKey() {
        return AppSettings.getInstance().getString("ai_api_key", null);
    }

    /** The chat-completions endpoint (OpenAI-compatible). */
    public String getApiUrl() {
        return AppSettings.getInstance().getString("ai_api_url", null);
    }

    /** The model name of slot 0 (default) or 1 (alternate). */
    public String getModelName(int index) {
        return AppSettings.getInstance().getString("ai_model_" + index, null);
    }

    public boolean useAlternateModel() {
        return AppSettings.getInstance().getBoolean("ai_use_alternate_model", false);
    }
}

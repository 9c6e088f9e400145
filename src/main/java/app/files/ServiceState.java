package app.files;

import com.galnono.android.galnono.FVMainUIService;

/**
 * Whether the main window's service is running in this process.
 */
public class ServiceState {
    public static boolean isEnabled() {
        return FVMainUIService.getInstance() != null;
    }
}

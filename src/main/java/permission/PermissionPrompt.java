package permission;

/**
 * Whether the storage permission prompt is waiting for the user.
 */
public class PermissionPrompt {
    static boolean pending;

    public static boolean isPending() {
        return pending;
    }

    static void setPending(boolean value) {
        pending = value;
    }

    public static void dismiss() {
        pending = false;
    }
}

package workflows;

/**
 * Tells workflow keys ("workflow://...") from other plug-in keys.
 */
public class WorkflowUtils {
    public static boolean isWorkflow(String key) {
        return key != null && key.startsWith("workflow://");
    }
}

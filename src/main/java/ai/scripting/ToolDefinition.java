package ai.scripting;

import com.shiqi.quickjs.JSFunctionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One function offered to scripts: its global name, the prompt text that documents it, and the
 * Java handler that runs when a script calls it.
 */
public class ToolDefinition {
    public String name;
    public String description;
    /** TypeScript-style declarations the signature uses; may be null. */
    public String typeDeclaration;
    public String docComment;
    public String signature;
    public JSFunctionCallback handler;

    private static List<ToolGroup> groups;

    /** Every registered tool group, built once. */
    public static synchronized Iterable<ToolGroup> getAllGroups() {
        if (groups == null) {
            List<ToolGroup> list = new ArrayList<>();
            FileToolRegistry.registerFileTools(list);
            groups = list;
        }
        return groups;
    }
}

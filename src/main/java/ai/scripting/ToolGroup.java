package ai.scripting;

import java.util.ArrayList;
import java.util.List;

/** A named set of script tools; the name heads the group's part of the prompt. */
public class ToolGroup {
    public String name;
    public final List<ToolDefinition> tools = new ArrayList<>();
}

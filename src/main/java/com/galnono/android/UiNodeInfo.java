/*
 * Describes one on-screen UI element, with its bounds, text, three interaction flags, nesting
 * level and child elements, forming a tree. toBundle flattens a node and, recursively, its
 * children into PropertyMap entries under uinode_ keys, and fromBundle rebuilds the same tree from
 * them. toString prints the whole tree one node per line.
 */
package com.galnono.android;

import java.util.ArrayList;
import java.util.List;

import app.files.DrawableUtils;
import app.files.PropertyMap;

public class UiNodeInfo {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public String title = "";
    public String desc = "";
    public boolean clickable;
    public boolean editable;
    public boolean checkable;
    /**
     * Stays null until the first addChild, so a leaf has no list at all.
     */
    public List<UiNodeInfo> children;
    /**
     * Set by whoever builds the tree, not derived from depth; toString uses it only for
     * indentation.
     */
    public int level = 0;


    public void addChild(UiNodeInfo child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    public void toBundle(PropertyMap bundle) {
        bundle.putInt("uinode_left", this.left);
        bundle.putInt("uinode_top", this.top);
        bundle.putInt("uinode_right", this.right);
        bundle.putInt("uinode_bottom", this.bottom);
        bundle.putString("uinode_title", this.title);
        bundle.putString("uinode_desc", this.desc);
        bundle.putBoolean("uinode_clickable", this.clickable);
        bundle.putBoolean("uinode_editable", this.editable);
        bundle.putBoolean("uinode_checkable", this.checkable);
        bundle.putInt("uinode_level", this.level);
        // The count is written even when it is 0, but the children array only when there is at
        // least one child; fromBundle relies on the count to decide whether to read the array.
        // Example: two children give uinode_children_size 2 and an array of two maps, each filled
        // by the same recursion.
        bundle.putInt("uinode_children_size", this.children == null ? 0 : children.size());
        if (this.children != null && children.size() > 0) {
            PropertyMap[] array = new PropertyMap[children.size()];
            for (int i = 0; i < children.size(); i++) {
                array[i] = new PropertyMap();
                children.get(i).toBundle(array[i] );
            }
            bundle.putArray("uinode_children", array);
        }
    }

    public static UiNodeInfo fromBundle(PropertyMap bundle) {
        UiNodeInfo info = new UiNodeInfo();
        // Each missing key falls back to its default, so an empty map yields a node with zero
        // bounds, empty texts, false flags and no children.
        info.left = (Integer) bundle.get("uinode_left", 0);
        info.top = (Integer) bundle.get("uinode_top", 0);
        info.right = (Integer) bundle.get("uinode_right", 0);
        info.bottom = (Integer) bundle.get("uinode_bottom", 0);
        info.title = (String) bundle.get("uinode_title", "");
        info.desc = (String) bundle.get("uinode_desc", "");
        info.clickable = (Boolean) bundle.get("uinode_clickable", false);
        info.editable = (Boolean) bundle.get("uinode_editable", false);
        info.checkable = (Boolean) bundle.get("uinode_checkable", false);
        info.level = (Integer) bundle.get("uinode_level", 0);
        int childCount = (Integer) bundle.get("uinode_children_size", 0);
        if (childCount > 0) {
            PropertyMap[] children = (PropertyMap[]) bundle.get("uinode_children", (PropertyMap[]) null);
            // Iterates the stored array's length rather than childCount, and addChild keeps the
            // original order.
            for (int i = 0; i < children.length; i++) {
                info.addChild(UiNodeInfo.fromBundle(children[i]));
            }
        }
        return info;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each node adds one line: the level-based indent, title/desc, the bounds, then a fixed
        // marker only when clickable; children follow depth-first. Example: title OK, empty desc,
        // bounds 0,0 to 100,50 give "OK/[0,0 - 100,50] " after the indent.
        sb.append(DrawableUtils.indent(level) + title + "/" + desc + "[" + left +"," + top + " - " + right + "," + bottom + "] " + (clickable? "可点击" : ""));
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                sb.append("\n");
                sb.append(children.get(i).toString());
            }
        }
        return sb.toString();
    }
}

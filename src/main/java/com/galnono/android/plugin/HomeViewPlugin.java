/*
 * Wraps an inflated FVHomeViewWidget as a plugin tile. The ViewPlugin callbacks and the setters
 * forward icon, color, title, description and extra views to the widget once it exists.
 * getContentView inflates the widget on its first call and, on every call, reapplies the title,
 * icon, menu button and optional second button from stored fields, then asks the ItemHost to
 * refresh. The default menu builds a popup on each click from the host's items plus shortcut,
 * expand/collapse and hide entries. setItemInfo must run before getContentView, which reads
 * itemInfo without a null check, and setDesc, addLinearView, addFrameView, setRightText,
 * setRightWidth and setTitle assume the widget already exists.
 */
package com.galnono.android.plugin;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.App;
import com.galnono.android.ui.view.FVFrameLayout;
import com.galnono.android.widget.FVHomeViewWidget;

import java.util.ArrayList;
import java.util.List;

import app.files.DimenUtils;
import app.files.DrawableUtils;
import app.files.FileOptions;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;

import inflater.ViewInflater;

import menu.ListPopup;
import menu.MenuHelper;

public class HomeViewPlugin implements ViewPlugin {
    /**
     * Host callbacks installed through setListener: onAction receives whatever dispatchEvent is
     * given, getMenuItems supplies the entries placed first in the default popup (a null list is
     * skipped), and onRefresh runs on every getContentView call.
     */
    public interface ItemHost {
        void onAction(FileOptions options);
        List getMenuItems();
        void onRefresh();
    }

    /**
     * Hosts of this subtype get an Expand or Collapse entry in the default menu only while
     * isExpandable returns true; the label follows itemInfo.isExpanded(), and the booleans
     * returned by collapse and expand are ignored.
     */
    public static abstract class ExpandableItemHost implements ItemHost {
        public abstract boolean collapse();
        public abstract boolean expand();
        public abstract boolean isExpandable();
    }

    /**
     * Stays null until the first getContentView call; most setters check it and silently drop
     * calls made earlier, but several do not and will throw.
     */
    private FVHomeViewWidget widget;
    private ImageView menuIcon;
    private ImageView secondMenuIcon;
    PluginItem.ItemInfo itemInfo;
    ItemHost listener;
    ViewGroup parentView;
    /**
     * Custom menu button, used by getContentView only when both this listener and menuDrawable are
     * non-null; otherwise the default toolbar menu and popup are installed.
     */
    View.OnClickListener menuClickListener;
    Drawable menuDrawable;

    /**
     * Second button state; getContentView only ever makes that button visible, so it keeps the
     * layout's own visibility until both values are set.
     */
    Drawable secondDrawable;
    View.OnClickListener secondClickListener;

    private TextView rightTextView;

    /**
     * Built on the first default-menu click, from that click's view, and then reused, with its
     * items replaced on every later click.
     */
    private ListPopup popupMenu = null;

    @Override
    public void dispatchEvent(FileOptions data) {
        // With no listener set, the event is dropped.
        if (listener != null)
            listener.onAction(data);
    }

    @Override
    public void setItemInfo(PluginItem.ItemInfo item) {
        itemInfo = item;
    }

    @Override
    public void setIconBackground(Bitmap bmp) {
        if (widget != null) {
            widget.setIconBgBmp(bmp);
        }
    }

    @Override
    public void setIcon(Bitmap bmp) {
        if (widget != null) {
            // A null bitmap falls back to the drawable for itemInfo.iconId, so passing null
            // restores the default icon.
            if (bmp == null) {
                bmp = DrawableUtils.toBitmap(ResourceHelper.getDrawable(itemInfo.iconId));
            }
            widget.setIcon(bmp);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void setColor(int color) {
        if (widget != null) {
            widget.setColor(color);
        }
    }

    @Override
    public View getContentView() {

        // Inflation and the icon click handler happen once; everything after this block runs on
        // every call, so calling again re-syncs the widget with the current itemInfo and stored
        // fields.
        if (widget == null) {
            widget = (FVHomeViewWidget) ViewInflater.from(App.context).inflate(R.layout.home_view_widget, parentView, false);
            widget.init();
            menuIcon = widget.findViewById(R.id.iv_menu);
            secondMenuIcon = widget.findViewById(R.id.iv_menu2);

            // Clicking the icon clears the item's opened flag and shows the title, even when
            // itemInfo marks it hidden.
            setIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getItemInfo().setOpened(false);
                    setTitleVisible(true);
                }
            });
        }


        widget.setTitle(itemInfo.title);
        widget.setTitleVisibility(!itemInfo.isTitleHidden());

        // A bitmap held in itemInfo.icon takes precedence over the resource id.
        if (itemInfo.icon != null) {
            widget.setIcon(itemInfo.icon);
        } else {
            widget.setIcon(DrawableUtils.toBitmap(ResourceHelper.getDrawable(itemInfo.iconId)));
        }

        // onRefresh runs after the title and icon are set but before the menu buttons are
        // configured.
        if (listener != null) {
            listener.onRefresh();
        }

        // Both values must be non-null, so if setMenuIcon is called with a null listener, the next
        // getContentView call puts the default menu back.
        if (menuDrawable != null
                && menuClickListener != null) {
            menuIcon.setImageDrawable(menuDrawable);
            menuIcon.setOnClickListener(menuClickListener);
        } else {
            menuIcon.setImageResource(R.drawable.toolbar_menu);
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is rebuilt on each click, so it always reflects the host's items
                    // and the expanded state at that moment; the order is host items, Shortcut,
                    // Expand/Collapse, then Hide last.
                    List list = new ArrayList();

                    if (popupMenu == null) {
                        popupMenu = MenuHelper.getPopup(v).create(App.context);
                    }

                    if (listener != null) {
                        List items = listener.getMenuItems();
                        if (items != null) {
                            list.addAll(items);
                        }
                    }

                    // The Shortcut entry hands this tile's item info to the main controller's
                    // onItemSelected.
                    if (itemInfo.hasShortcut) {
                        list.add(new MenuItem(ResourceHelper.getString(R.string.shortcut), new MenuItem.Callback() {
                            @Override
                            public void onItemClick(View v, String data) {
                                App.mainController.onItemSelected(itemInfo);
                            }
                        }));
                    }

                    if (listener != null
                            && listener instanceof ExpandableItemHost
                            && ((ExpandableItemHost) listener).isExpandable()) {
                        // For example, when isExpanded() is true, the entry reads Collapse, calls
                        // the host's collapse and then clears the flag, so the next click offers
                        // Expand.
                        if (itemInfo.isExpanded()) {
                            list.add(new MenuItem(ResourceHelper.getString(R.string.action_collapse), new MenuItem.Callback() {
                                @Override
                                public void onItemClick(View v, String data) {
                                    ((ExpandableItemHost) listener).collapse();
                                    itemInfo.setExpanded(false);
                                }
                            }));
                        } else {
                            list.add(new MenuItem(ResourceHelper.getString(R.string.action_expand), new MenuItem.Callback() {
                                @Override
                                public void onItemClick(View v, String data) {
                                    ((ExpandableItemHost) listener).expand();
                                    itemInfo.setExpanded(true);
                                }
                            }));
                        }
                    }

                    list.add(new MenuItem(ResourceHelper.getString(R.string.action_hide), new MenuItem.Callback() {
                        @Override
                        public void onItemClick(View v, String data) {
                            // Hiding marks the item invisible first and then notifies the main
                            // controller with event 201 and no data.
                            itemInfo.setVisible(false);
                            App.mainController.onEventAt(201, null);
                        }
                    }));

                    popupMenu.setItems(list);
                    popupMenu.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtils.dp(120), -1);
                    popupMenu.show(v, null);
                }
            });
        }

        // Unlike the menu button there is no else branch, so this never hides a second icon that
        // was shown earlier.
        if (secondDrawable != null
                && secondClickListener != null) {
            secondMenuIcon.setVisibility(View.VISIBLE);
            secondMenuIcon.setImageDrawable(secondDrawable);
            secondMenuIcon.setOnClickListener(secondClickListener);
        }

        return widget;
    }

    /**
     * There is no null check, so calling this before getContentView throws a NullPointerException.
     */
    public void addLinearView(View view, LinearLayout.LayoutParams params) {
        widget.addLinearView(view, params);
    }

    public void addFrameView(View view, FrameLayout.LayoutParams params) {
        widget.addFrameView(view, params);
    }

    public FVFrameLayout getIconLayout() {
        if (widget != null) {
            return widget.getIconLayout();
        }
        return null;
    }

    public PluginItem.ItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setDesc(String desc) {
        widget.setDesc(desc);
    }

    public void setListener(ItemHost listener) {
        this.listener = listener;
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * Stores the values for later getContentView calls and, if the widget is already inflated,
     * applies them at once and makes the icon visible even when the drawable is null.
     */
    public void setSecondIcon(Drawable drawable, View.OnClickListener onClickListener) {
        secondDrawable = drawable;
        secondClickListener = onClickListener;

        if (secondMenuIcon != null) {
            secondMenuIcon.setVisibility(View.VISIBLE);
            secondMenuIcon.setImageDrawable(secondDrawable);
            secondMenuIcon.setOnClickListener(secondClickListener);
        }
    }

    /**
     * Applies the values immediately even if one of them is null; a later getContentView call then
     * reverts to the default menu unless both are set.
     */
    public void setMenuIcon(Drawable drawable, View.OnClickListener onClickListener) {
        menuDrawable = drawable;
        menuClickListener = onClickListener;

        if (menuIcon != null) {
            menuIcon.setImageDrawable(menuDrawable);
            menuIcon.setOnClickListener(menuClickListener);
        }
    }

    /**
     * The text view is created once and added as a full-size frame child of the widget; later
     * calls only replace its text, capped at two lines with an end ellipsis.
     */
    public void setRightText(String text) {
        if (rightTextView == null) {
            rightTextView = new TextView(App.context);
            rightTextView.setTextColor(ResourceHelper.getColor(R.color.plugin_text_right_color));
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            rightTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            rightTextView.setMaxLines(2);
            rightTextView.setEllipsize(TextUtils.TruncateAt.END);
            rightTextView.setIncludeFontPadding(false);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            widget.addFrameView(rightTextView, params);
        }

        rightTextView.setText(text);
    }

    public void setRightWidth(int width) {
        widget.setRightContainerWidth(width);
    }

    public void setTitle(String title) {
        widget.setTitle(title);
    }

    /**
     * Dropped if the widget is not inflated yet; a listener set after inflation replaces the one
     * getContentView installed.
     */
    public void setIconClickListener(View.OnClickListener listener) {
        if (widget != null)
            widget.iconView.setOnClickListener(listener);
    }

    public void setTitleIndicator(boolean visible) {
        if (widget != null)
            widget.setTitleIndicatorVisibility3S(visible);
    }

    public void setTitleVisible(boolean visible) {
        if (widget != null) {
            widget.setTitleVisibility(visible);
        }
    }
}

package app.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnono.android.dialog.BaseDialog;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.plugin.MenuItem;
import com.galnono.android.widget.FVActionBarWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import menu.ListPopup;
import menu.MenuFactory;
import menu.TaskContext;

/**
 * A dialog asking for one line of text. Its title can be edited in place (edit mode; a tap on
 * the title starts it). The menu button offers the texts entered before under the same title,
 * when history is enabled. The buttons are BaseDialog's.
 */
public abstract class BaseInputDialog extends BaseDialog {
    protected LinearLayout bodyView;
    protected final EditText inputText;
    private final TextView titleText;
    private final EditText titleEdit;
    private final TextView menuButton;
    private String title;

    public BaseInputDialog(Context context, String title, TaskContext taskContext) {
        super(context, taskContext);
        LinearLayout titleRow = new LinearLayout(context);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleEdit = new EditText(context);
        titleEdit.setSingleLine(true);
        titleEdit.setVisibility(View.GONE);
        menuButton = FVActionBarWidget.wordButton(context, context.getDrawable(R.drawable.toolbar_menu),
                context.getString(R.string.screens_menu));
        titleRow.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        titleRow.addView(titleEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        titleRow.addView(menuButton);
        root.addView(titleRow, 0);
        bodyView = new LinearLayout(context);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        inputText = new EditText(context);
        inputText.setSingleLine(true);
        bodyView.addView(inputText);
        setBodyView(bodyView);

        titleText.setOnClickListener(v -> setEditMode(true));
        titleEdit.setOnEditorActionListener((v, actionId, event) -> {
            updateTitle(titleEdit.getText().toString());
            return true;
        });
        menuButton.setOnClickListener(v -> addMenuItems(new MenuFactory(), menuButton));

        updateTitle(title);
    }

    protected void updateTitle(String title) {
        this.title = title;
        titleText.setText(title);
    }

    /** In edit mode the title is an input field holding the title. */
    protected void setEditMode(boolean edit) {
        titleEdit.setText(title);
        titleEdit.setVisibility(edit ? View.VISIBLE : View.GONE);
        titleText.setVisibility(edit ? View.GONE : View.VISIBLE);
    }

    protected boolean isHistoryEnabled() {
        return true;
    }

    /** The menu: the texts entered before under this title, newest first; a tap puts one back. */
    protected void addMenuItems(MenuFactory menu, View lastView) {
        if (!isHistoryEnabled()) {
            return;
        }
        final ListPopup popup = menu.createListPopup(getDialog().getContext());
        List<MenuItem> items = new ArrayList<>();
        for (final String text : history()) {
            items.add(new MenuItem(text, (v, data) -> {
                inputText.setText(text);
                popup.dismiss();
            }));
        }
        popup.setItems(items);
        popup.show(lastView, null);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("input_history", 0);
    }

    private List<String> history() {
        String saved = prefs().getString(title, "");
        List<String> list = new ArrayList<>();
        if (!saved.isEmpty()) {
            list.addAll(Arrays.asList(saved.split("\n")));
        }
        return list;
    }

    /** The text entered; it is remembered for the menu when history is enabled. */
    public String getInputText() {
        String text = inputText.getText().toString();
        if (isHistoryEnabled() && !text.trim().isEmpty()) {
            List<String> list = history();
            list.remove(text);
            list.add(0, text);
            prefs().edit().putString(title, String.join("\n", list.subList(0, Math.min(10, list.size())))).apply();
        }
        return text;
    }
}

package com.galnono.android.galnono.settings;

import android.view.View;
import android.widget.AdapterView;

import com.galnono.android.dialog.ChoiceDialog;
import com.galnono.android.utils.WatermarkManager;
import com.galnono.android.watermark.WatermarkIcon;

import java.util.List;

/**
 * A choice in the icon list: a built-in icon is stored and shown; the last entry opens the
 * picture chooser instead.
 */
public class WatermarkIconSelectListener implements AdapterView.OnItemClickListener {
    private final FooSettingVideoWatermak panel;
    private final ChoiceDialog dialog;
    private final List icons;

    public WatermarkIconSelectListener(FooSettingVideoWatermak panel, ChoiceDialog dialog, List icons) {
        this.panel = panel;
        this.dialog = dialog;
        this.icons = icons;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        if (position == icons.size() - 1) {
            panel.showPictureChooser();
            return;
        }
        WatermarkIcon icon = (WatermarkIcon) icons.get(position);
        WatermarkManager.getInstance().setIcon(1, icon);
        panel.watermarkIconItem.setIcon(WatermarkManager.getInstance().loadIcon(icon, 1));
    }
}

package com.galnono.android.galnono.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.utils.WatermarkManager;

/** The text row: asks for the watermark text and stores it. */
public class WatermarkTextClickListener implements View.OnClickListener {
    private final FooSettingVideoWatermak panel;

    public WatermarkTextClickListener(FooSettingVideoWatermak panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        final EditText input = new EditText(panel.getContext());
        input.setText(WatermarkManager.getInstance().getText(1));
        AlertDialog dialog = new AlertDialog.Builder(panel.getContext())
                .setTitle(R.string.screens_wm_watermark_text)
                .setView(input)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = input.getText().toString().trim();
                        WatermarkManager.getInstance().setText(1, text);
                        panel.watermarkTextItem.setDescText(text);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (!(panel.getContext() instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }
}

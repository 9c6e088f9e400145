/*
 * Shows a settings panel for the video watermark. initViews fills the show-on-recording toggle,
 * icon row and text row from WatermarkManager, always using index 1, and attaches listener objects
 * that each receive this panel. The icon and picture chooser methods build dialogs whose listeners
 * also receive the panel, and some also receive the dialog. dismiss closes the panel and then
 * calls onWatermarkChanged on the remote main service if one is returned.
 */
package com.galnono.android.galnono.settings;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;

import com.galnono.android.galnono.FVMainUIService;
import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.fs.ui.dialog.ChoosePictureDialog;
import com.galnono.android.widget.FVPrefItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FooSettingVideoWatermak extends SettingsPanel {
   FVPrefItem showOnRecordingItem;
   FVPrefItem watermarkIconItem;
   FVPrefItem watermarkTextItem;
   /**
    * Set on the first initViews call, so later calls do not look up views, re-read values or
    * attach listeners again.
    */
   private boolean initialized = false;

   public FooSettingVideoWatermak(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Confirm goes to WatermarkPictureConfirmListener, which gets both this panel and the dialog;
    * the dismiss listener gets only the panel.
    */
   final void showPictureChooser() {
      ChoosePictureDialog dialog = new ChoosePictureDialog(context, ui.ViewUtils.getUiCreator(this));
      dialog.setTitle(app.files.ResourceHelper.getString(R.string.choose_picture));
      dialog.setPositiveButton(app.files.ResourceHelper.getString(R.string.button_confirm), new WatermarkPictureConfirmListener(this, dialog));
      dialog.setDismissListener(new WatermarkPictureDialogListener(this));
      dialog.show();
   }

   final void showIconChooser() {
      com.galnono.android.dialog.ChoiceDialog dialog = new com.galnono.android.dialog.ChoiceDialog(context, ui.ViewUtils.getUiCreator(this));
      com.galnono.android.watermark.WatermarkIcon currentIcon = com.galnono.android.utils.WatermarkManager.getInstance().getIcon(1);
      List icons = com.galnono.android.utils.WatermarkManager.getInstance().getIcons();
      // indexOf compares with equals and returns -1 when the current icon is not in the list, so
      // the dialog then gets -1 as its selected index.
      int selectedIndex = icons.indexOf(currentIcon);
      List titles = new ArrayList();
      List iconResIds = new ArrayList();
      Iterator iterator = icons.iterator();

      // Titles and resource ids are appended in the list's order, so position i in each list
      // matches icons.get(i); the select listener receives the same icons list.
      while(iterator.hasNext()) {
         com.galnono.android.watermark.WatermarkIcon icon = (com.galnono.android.watermark.WatermarkIcon)iterator.next();
         titles.add(icon.title);
         iconResIds.add(icon.iconResId);
      }

      dialog.setChoices(titles, iconResIds, selectedIndex, new WatermarkIconSelectListener(this, dialog, icons));
      dialog.show();
   }

   @Override
   public void dismiss() {
      // The superclass dismissal runs before the remote notification.
      super.dismiss();
      com.galnono.android.galnono.IMainService service = FVMainUIService.getInstance().getRemoteService();
      // With no remote service nothing is sent; a RemoteException is only printed, so dismissal
      // still completes.
      if(service != null) {
         try {
            service.onWatermarkChanged();
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }

   }

   public void initViews() {
      if(!this.initialized) {
         this.initialized = true;
         // Clears any click listener on the panel itself before wiring its child views.
         this.setOnClickListener(null);
         this.findViewById(R.id.title_bar_back).setOnClickListener(new WatermarkBackClickListener(this));
         this.showOnRecordingItem = (FVPrefItem)this.findViewById(R.id.show_on_recording);
         boolean showOnRecording = com.galnono.android.utils.WatermarkManager.isShowOnRecording();
         this.showOnRecordingItem.setChecked(showOnRecording);
         this.showOnRecordingItem.setOnCheckedChangeListener(new WatermarkShowOnRecordingCheckedListener(this));
         this.showOnRecordingItem.setOnClickListener(new WatermarkShowOnRecordingClickListener(this));
         this.watermarkIconItem = (FVPrefItem)this.findViewById(R.id.watermark_icon);
         com.galnono.android.watermark.WatermarkIcon currentIcon = com.galnono.android.utils.WatermarkManager.getInstance().getIcon(1);
         this.watermarkIconItem.setIcon(com.galnono.android.utils.WatermarkManager.getInstance().loadIcon(currentIcon, 1));
         // The icon row shows only the loaded icon image; its description is set empty.
         this.watermarkIconItem.setDescText("");
         this.watermarkIconItem.setOnClickListener(new WatermarkIconClickListener(this));
         this.watermarkTextItem = (FVPrefItem)this.findViewById(R.id.watermark_txt);
         // The text row's description shows the current watermark text for index 1, read once
         // here.
         this.watermarkTextItem.setDescText(com.galnono.android.utils.WatermarkManager.getInstance().getText(1));
         this.watermarkTextItem.setOnClickListener(new WatermarkTextClickListener(this));
      }

   }
}

/*
 * Decides whether to recommend another of the company's apps and shows a dialog that opens its
 * store page. canAutoShow first checks the user's opt-out setting and then meetsAutoShowCondition.
 * That check compares a usage counter against a limit that depends on which of the listed file
 * managers are installed. showDialog's type decides which opt-out key the "do not show again" box
 * writes: 2 also clears the point flag read by canShowPoint.
 */
package promotion;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import callback.DismissCallback;

import com.galnono.android.App;
import com.galnono.android.AppSettings;
import com.galnono.android.dialog.MessageDialog;
import com.galnono.android.plugin.MainController;

import app.files.ChannelUtils;
import app.files.DrawableUtils;
import app.files.PackageUtils;
import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;

import inflater.ViewInflater;

import stats.UsageCounter;

public abstract class FvFileRecommend {
    // Other file manager apps
    private static String packageNames[] = new String[] { "com.estrongs.android.pop", "com.asus.filemanager", "com.lonelycatgames.Xplore",
            "com.alphainventor.filemanager",
            "com.mobisystems.fileman",
            "com.mi.android.globalFileexplorer",
    };

    public static boolean canAutoShow() {
        if (!AppSettings.getInstance().getBoolean("recomm_fvfile_canautoshow", true))
            return false;

        return meetsAutoShowCondition();
    }


    public static boolean meetsAutoShowCondition() {
        // Nothing is shown in restricted mode, when the recommended app is already installed, or
        // on one specific distribution channel.
        if (App.restrictedMode || isFvFileInstalled() || App.channel.equalsIgnoreCase("vivo"))
            return false;

        int fileCount = UsageCounter.getInstance().getCount("FILE");
        // The offer stays available while the file counter is at most 10, or at most 50 if any
        // listed file manager is present. A count of 30 qualifies only in the second case.
        int limitFileCount = 10;
        for (String p : packageNames) {
            if (PackageUtils.isInstalled(App.context, p)) {
                limitFileCount = 50; // higher count when another file manager is installed
                break;
            }
        }

        return fileCount <= limitFileCount;
    }

    public static boolean canShowPoint() {
        // Until the flag has been stored, it follows canAutoShow.
        return AppSettings.getInstance().getBoolean("recomm_fvfile_canshow_point", canAutoShow());
    }

    private static boolean isFvFileInstalled() {
        // don't show when fvfile is installed
        return PackageUtils.isInstalled(App.context, "com.galnono.android.galnono.fvfile");
    }

    public static void show() {
        showDialog(false, 0, null);
    }

    public static void showDialog(boolean showCheckbox, final int type, final Runnable onClickRun) {
        // Showing the dialog with type 2 turns the point flag off for good.
        if (type == 2)
            AppSettings.getInstance().setBoolean("recomm_fvfile_canshow_point", false);
        final MessageDialog dialog = new MessageDialog(App.context, ResourceHelper.getString(R.string.action_hint), App.uiCreator);
        final View view = ViewInflater.from(App.context).inflate(R.layout.recommend_fvfile_dlg_msg, null);
        if (!showCheckbox) {
            view.findViewById(R.id.cb_do_not_show_again).setVisibility(View.GONE);
        }
        dialog.setBodyView(view);
        dialog.setDefaultNegativeButton();
        dialog.setPositiveButton(R.string.button_confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                // On Google Play builds the intent is limited to the store app, so the market URL
                // opens there.
                if (ChannelUtils.isGooglePlay())
                    it.setPackage("com.android.vending");

                it.setData(Uri.parse(DrawableUtils.getMarketUrl("com.galnono.android.galnono.fvfile")));
                DrawableUtils.startActivity(App.context, it);

                MainController fv = App.mainController;
                if (fv != null)
                    fv.setPanelState(true, true);

                dialog.dismiss();
                // The caller's action runs only after the store has been opened and the dialog
                // dismissed.
                if (onClickRun != null)
                    onClickRun.run();
            }
        });

        dialog.setDismissListener(new DismissCallback() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether confirmed or cancelled, so a checked box always
                // records the opt-out.
                if (((CheckBox) view.findViewById(R.id.cb_do_not_show_again)).isChecked()) {
                    // Type 1 has its own key; every other type writes the key that canAutoShow
                    // reads.
                    String key = type == 1 ? "recomm_fvfile_canappcontainershow" : "recomm_fvfile_canautoshow";
                    AppSettings.getInstance().setBoolean(key, false);
                }
            }
        });

        dialog.show();
    }
}

/*
 * Shows and dismisses one modal progress dialog held in a static field, so at most one is tracked
 * at a time. Each show call first closes the current dialog, then builds a new one that back
 * presses and outside touches cannot dismiss, so only closeProgressDialog removes it.
 */
package cn.syvilix.sport.dv.sth;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.syvilix.sport.dv.R;

public class ProgressDialog {
    private static Dialog mDialog;

    public static void showProgressDialog(Activity context,int showText) {
        // This overload ignores showText: the label is always hidden and the window is fixed at
        // 130 by 130 dp.
        closeProgressDialog();
        mDialog = new Dialog(context, R.style.MyProgressDialog);
        mDialog.setCancelable(false);
        View layout = context.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        mDialog.setContentView(layout);
        TextView textView = layout.findViewById(R.id.progress_tv);
        textView.setVisibility(View.GONE);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = DensityUtils.dip2px(context, 130);
        lp.width = DensityUtils.dip2px(context, 130);
        dialogWindow.setAttributes(lp);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public static void showProgressDialog(Activity context, int showText,int LPWidth, int LPHeight) {
        closeProgressDialog();
        mDialog = new Dialog(context, R.style.MyProgressDialog);
        mDialog.setCancelable(false);
        View layout = context.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        mDialog.setContentView(layout);
        TextView textView = layout.findViewById(R.id.progress_tv);
        // showText is a string resource id, and 0 hides the label instead of setting text.
        if (showText == 0){
            textView.setVisibility(View.GONE);
        }else {
            textView.setText(showText);
        }
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = DensityUtils.dip2px(context, LPHeight);
        lp.width = DensityUtils.dip2px(context, LPWidth);
        dialogWindow.setAttributes(lp);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public static void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the field makes isProgressDialogShowing return false and lets a later close
            // do nothing.
            mDialog = null;
        }
    }

    public static boolean isProgressDialogShowing(){
        return mDialog != null && mDialog.isShowing();
    }
}

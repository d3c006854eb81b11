/*
 * Builds and shows a styled confirmation dialog; subclasses supply positiveDo, which runs when the
 * OK button is pressed. The cancel button and its divider are hidden when the cancel text is null,
 * and the title is hidden when it is null or empty. An optional CancelListener is told when the
 * cancel button is pressed. The preset helpers fill in titles and messages, some taken from string
 * resources.
 */
package com.privetia.englishyinbiao.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privetia.englishyinbiao.R;

public abstract class BuilderDialog {
    private Context mContext;
    private CancelListener iCancelListener;

    public interface CancelListener {
        void doCancel();
    }

    public BuilderDialog(Context context) {
        mContext = context;
    }

    public void setiCancelListener(CancelListener listener) {
        iCancelListener = listener;
    }

    public abstract void positiveDo(Dialog dialog);

    public void show(String title, String msg, String ok, String cancel, boolean cancelable) {
        final Dialog dialog = new Dialog(mContext, R.style.commondialog);
        dialog.setContentView(R.layout.dialog_common);
        TextView titleTv = dialog.findViewById(R.id.commondialog_title);
        if (title == null || title.length() == 0) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.commondialog_tipmsg)).setText(msg);
        Button okBtn = dialog.findViewById(R.id.commondialog_ok);
        okBtn.setText(ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before positiveDo, so the callback can open another dialog
                // or activity without this one still on screen.
                dialog.cancel();
                positiveDo(dialog);
            }
        });
        Button cancelBtn = dialog.findViewById(R.id.commondialog_cancel);
        // A null cancel text gives a single-button dialog, as in showTipDialog and
        // showKetangBangDialog.
        if (cancel == null) {
            cancelBtn.setVisibility(View.GONE);
            dialog.findViewById(R.id.commondialog_row_line).setVisibility(View.GONE);
        } else {
            cancelBtn.setText(cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Only the cancel button triggers the listener; a back press or an outside tap
                    // on a cancelable dialog does not.
                    if (iCancelListener != null) {
                        iCancelListener.doCancel();
                    }
                }
            });
        }
        // With false, back presses and outside taps do not close the dialog, so the user must
        // press a button.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void showTipDialog(String msg, String ok) {
        show("提示", msg, ok, null, true);
    }

    public void showExitDialog() {
        show("提示", "确定要退出吗？", "确定", "取消", true);
    }

    //隐私声明
    public void showXieyiDialog() {
        show("隐私声明", mContext.getString(R.string.xieyi_content), "同意", "不同意", false);
    }

    public void showKetangBangDialog(String closeText) {
        show("教材英语", mContext.getString(R.string.ketangbang_content), closeText, null, true);
    }
}

/*
 * Records audio into pathRecord behind either a modal dialog or a popup, each with a spinning
 * animation and a stop button, then hands control to the subclass through positiveDo.
 * showRecordingDialog first checks the RECORD_AUDIO permission on Android 6.0 and later, and
 * either asks for it or opens the dialog. showRecordingPop opens the popup without that check.
 * Both stop handlers keep each take at least about one second long: a short take is stopped later
 * by recordHandler, a longer one at once. The recorder, start time and dialog are shared fields,
 * so a second show call replaces the recorder reference held by the first.
 */
package com.privetia.englishyinbiao.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.book.AudioRecoderUtils;

import java.util.Calendar;

public abstract class RecordDialog {
    /**
     * Set only by showDialog, so it stays null for popup recordings; that is why the popup and
     * handler stop paths null-check it before cancelling.
     */
    private Dialog dialog;
    private Context mContext;
    private AudioRecoderUtils recordUtils;
    /**
     * Wall-clock time taken right after startRecord returns; the stop handlers measure the take
     * length against it.
     */
    private long startTime;
    private long endTime;
    private long sleepTime;
    String pathRecord;

    /**
     * The context is cast to Activity for the permission request and for the popup anchor, so it
     * has to be an Activity on those paths.
     */
    public RecordDialog(Context mContext,String pathRecord) {
        this.mContext = mContext;
        this.pathRecord=pathRecord;
    }

    PopupWindow recordingPw;

    public void showRecordingDialog() {
        // Runtime permissions exist only from API 23, so older devices go straight to recording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CommonUtil.isHavePermission(mContext, Manifest.permission.RECORD_AUDIO)) {
            new BuilderDialog(mContext) {

                @Override
                public void positiveDo(Dialog dialog) {
                    dialog.cancel();
                    // Request code 10 is what the Activity's permission-result callback receives;
                    // this branch starts no recording, so showRecordingDialog has to be called
                    // again once access is granted.
                    ActivityCompat.requestPermissions((Activity) RecordDialog.this.mContext, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                }

            }.show("提示", mContext.getResources().getString(R.string.get_record_permission_tip), "去授权", "取消", false);
        } else {
            showDialog();
        }
    }

    private void showDialog() {
        dialog = new Dialog(mContext, R.style.commondialog);
        View v = dialog.getLayoutInflater().inflate(R.layout.dialog_recording, null);
        final Button stopBtn = v.findViewById(R.id.dialog_recording_stop_btn);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTime = System.currentTimeMillis();
                long recordTime = endTime - startTime;
                // Takes shorter than one second are not stopped at once. For a stop at 400 ms,
                // sleepTime = 1000 - 400 + 100 = 700, so the recorder runs about 1100 ms in total
                // before recordHandler stops it.
                if (recordTime < 1000) {
                    sleepTime = 1000 - recordTime + 100;
                    stopBtn.setText("正在停止录音.....");
                    stopBtn.setEnabled(false);
                    // Message 100 is the delayed stop that recordHandler handles. Until it fires,
                    // the dialog stays up showing the stopping text with the button disabled.
                    recordHandler.sendEmptyMessageDelayed(100, sleepTime);
                } else {
                    if (recordUtils != null) {
                        recordUtils.stopRecord();
                    }
                    // The dialog is cancelled before positiveDo, so the subclass receives a dialog
                    // that is already closed.
                    dialog.cancel();
                    positiveDo(dialog);
                }

            }
        });
        dialog.setContentView(v);
        // Back presses and outside touches cannot close it, so the stop button is the user's way
        // out of a recording.
        dialog.setCancelable(false);
        dialog.show();
        ImageView rotateImg = v.findViewById(R.id.recording_rotate_imageview);
        AnimationDrawable animationDrawable = (AnimationDrawable) rotateImg.getBackground();
        animationDrawable.start();
        // Recording starts only after the dialog is on screen, and startTime is taken after
        // startRecord, so the recorder setup does not count toward the take length.
        recordUtils = new AudioRecoderUtils(pathRecord);
        recordUtils.startRecord();
        startTime = System.currentTimeMillis();
    }

    public void showRecordingPop() {
        // 置为null
        this.recordingPw = null;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View v = layoutInflater.inflate(R.layout.dialog_recording, null);
        // The popup is shown centred over the Activity's decor view, without the permission check
        // that showRecordingDialog makes.
        final PopupWindow recordingPw = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹窗窗口背景,必须设置，否则点击窗口外部无法dismiss
        recordingPw.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹窗可获取焦点
        recordingPw.setFocusable(true);
        //设置弹窗外不可点击
        recordingPw.setOutsideTouchable(false);
        // 弹窗出现的位置
        recordingPw.showAtLocation(((Activity)mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        //弹窗消失的监听事件
        recordingPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        final Button stopBtn = v.findViewById(R.id.dialog_recording_stop_btn);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes on every click, including a short take, where the recorder
                // keeps running until the delayed message arrives.
                recordingPw.dismiss();
                endTime = System.currentTimeMillis();
                long recordTime = endTime - startTime;
                if (recordTime < 1000) {
                    sleepTime = 1000 - recordTime + 100;
                    stopBtn.setText("正在停止录音.....");
                    recordHandler.sendEmptyMessageDelayed(100, sleepTime);
                } else {
                    if (recordUtils != null) {
                        recordUtils.stopRecord();
                    }
                    // The dialog field is set only by showDialog; the popup is already dismissed.
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    positiveDo(dialog);
                }

            }
        });
        ImageView rotateImg = v.findViewById(R.id.recording_rotate_imageview);
        AnimationDrawable animationDrawable = (AnimationDrawable) rotateImg.getBackground();
        animationDrawable.start();
        recordUtils = new AudioRecoderUtils(pathRecord);
        recordUtils.startRecord();
        startTime = System.currentTimeMillis();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so
     * RecordDialog must be built on the main thread or another Looper thread. Only what == 100 is
     * acted on, and it repeats the immediate stop path: stop the recorder, cancel the dialog if
     * there is one, then call positiveDo.
     */
    private Handler recordHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==100){

                if (recordUtils!=null){
                    recordUtils.stopRecord();
                }
                if (dialog != null) {
                    dialog.cancel();
                }
                positiveDo(dialog);
            }
        }
    };



    /**
     * Called with the already-cancelled dialog, after the recorder has been stopped. The dialog is
     * null when the take was made in the popup of showRecordingPop.
     */
    public abstract void positiveDo(Dialog dialog);



    public void negativeDo() {
        cancel();
    }

    /**
     * Requires showDialog to have run; before that, dialog is null and this call throws
     * NullPointerException.
     */
    public void cancel() {
        dialog.cancel();
    }


    /**
     * Restyles a common-dialog layout for the night or day theme chosen by night(). Each view
     * lookup is null-checked, so layouts lacking some of these ids are handled.
     */
    private void setNightStyle(View v) {
        View contentLayout = v.findViewById(R.id.dialog_content_layout);
        View bottomLayout = v.findViewById(R.id.commondialog_bottom_layout);
        TextView msgTv = v.findViewById(R.id.commondialog_tipmsg);
        Button okBtn = v.findViewById(R.id.commondialog_ok);
        Button cancelBtn = v.findViewById(R.id.commondialog_cancel);
        ImageView rowLineTv = v.findViewById(R.id.commondialog_row_line);
        if (night()) {
            if(contentLayout!=null){
                contentLayout.setBackgroundResource(R.drawable.board_red_darkgrey_shape);
            }
            if (msgTv != null) {
                msgTv.setTextColor(mContext.getResources().getColor(R.color.dark_select_text_color));
            }
            if (bottomLayout != null) {
                bottomLayout.setBackgroundColor(mContext.getResources().getColor(R.color.btn_press_night));
            }
            if (okBtn != null) {
                okBtn.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            if (cancelBtn != null) {
                cancelBtn.setBackgroundResource(R.drawable.btn_grey_black_selector);
            }
            if (rowLineTv != null) {
                rowLineTv.setBackgroundColor(mContext.getResources().getColor(R.color.black));
            }
        } else {
            if(contentLayout!=null){
                contentLayout.setBackgroundResource(R.drawable.board_red_white_shape);
            }
            if (msgTv != null) {
                msgTv.setTextColor(mContext.getResources().getColor(R.color.common_txt_color));
            }
            if (bottomLayout != null) {
                bottomLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bottom_bar_bg_color));
            }
            if (okBtn != null) {
                okBtn.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            if (cancelBtn != null) {
                cancelBtn.setBackgroundResource(R.drawable.btn_word_more_selector);
            }
            if (rowLineTv != null) {
                rowLineTv.setBackgroundColor(mContext.getResources().getColor(R.color.line_grey_color));
            }
        }

    }


    /**
     * Reads the stored night-mode preference, independent of the clock check in isNightTime.
     */
    public boolean night() {
        return PrefUtil.get_IS_NIGHT(mContext);
    }

    /*是否为夜间*/
    public boolean isNightTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int nowTime = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 21 to 23 and 0 to 7 count as night, so 07:59 is night and 08:00 is not.
        if (nowTime >= 21 || nowTime <= 7) {
            return true;
        } else {
            return false;
        }
    }
}

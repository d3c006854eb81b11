/*
 * Shows two similar phonetic symbols side by side and plays comparison audio, with a replay button
 * and a record-and-playback button. Both symbols arrive in one extra joined by an underscore. A
 * second extra names the data folder from which the sample and recording paths are built.
 */
package com.privetia.englishyinbiao.duibi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.common.Constant;

public class YinbiaoDuibiDetailActivity extends BaseActivity {
    private String audioPath;
    private String recordPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinbiao_duibi_detail);
        setTopbarTitle("相似音标对比");

        Bundle bundle = getIntent().getExtras();
        // The show extra must contain an underscore: "a_b" puts a on the left and b on the right,
        // while a value with no underscore makes arr[1] throw.
        String[] arr = bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW).split("_");
        String data = bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA);
        ((TextView) findViewById(R.id.duibi_detail_left_tv)).setText(arr[0]);
        ((TextView) findViewById(R.id.duibi_detail_right_tv)).setText(arr[1]);
        // With data x, the sample path is prefix + x + suffix and the recording path is prefix +
        // x/record + suffix.
        audioPath = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + data + Constant.FILE_HOUZUI;
        recordPath = Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI + data + "/record" + Constant.FILE_HOUZUI;

        findViewById(R.id.duibi_detail_replay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(audioPath);
            }
        });
        findViewById(R.id.duibi_detail_record_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordAndPlayBack(recordPath);
            }
        });
        // Plays the sample once as soon as the screen opens.
        play(audioPath);
    }
}

/*
 * Shows one phonetic symbol with its word groups joined by spaces, and plays its audio on open and
 * on the replay button. The record button goes through the base class's record-then-play flow.
 * Both paths are built from a storage prefix, which defaults to the x_speak root, plus the data
 * name.
 */
package com.privetia.englishyinbiao.book;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.common.Constant;

/**
 * 单个音标：发音、拼写组合、录音跟读
 */
public class YinbiaoDetailActivity extends BaseActivity implements View.OnClickListener {
	private String audioPath;
	private String recordPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yinbiao_detail);
		Bundle bundle = getIntent().getExtras();
		String yinbiao = bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_SHOW);
		String data = bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_DATA);
		String prefix = bundle.getString(Constant.EXTRA_YINBIAO_DETAIL_YINBIAO_STORAGE_PATH, Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK);
		setTopbarTitle(yinbiao);
		((TextView) findViewById(R.id.yinbiao_detail_yinbiao_tv)).setText(yinbiao);
		((TextView) findViewById(R.id.yinbiao_detail_zu_tv)).setText(TextUtils.join("   ", bundle.getStringArray(Constant.EXTRA_YINBIAO_DETAIL_WORD_ZU)));
		// For example, prefix ".../x_speak/" and data "a" give ".../x_speak/a.mp4". The recording
		// is placed inside a folder named after the data.
		audioPath = prefix + data + Constant.FILE_HOUZUI;
		recordPath = prefix + data + "/record.amr";
		findViewById(R.id.yinbiao_detail_replay_btn).setOnClickListener(this);
		findViewById(R.id.yinbiao_detail_record_btn).setOnClickListener(this);
		play(audioPath);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yinbiao_detail_replay_btn) {
			play(audioPath);
			return;
		}
		// Only the two buttons use this listener, so any other id is the record button.
		recordAndPlayBack(recordPath);
	}
}

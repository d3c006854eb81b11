/*
 * Static screen on the differences between British and American pronunciation; the layout holds
 * the content and the code only sets the title.
 */
package com.privetia.englishyinbiao.mei_ying;

import android.os.Bundle;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.R;

public class MeiYingDuibiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mei_ying_duibi);
		setTopbarTitle("英音与美音的区别");
	}
}

/*
 * Static frequently-asked-questions screen; the layout holds the content and the code only sets
 * the title.
 */
package com.privetia.englishyinbiao.more;

import android.os.Bundle;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.R;

public class ChangjianQuestionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changjian_question);
		setTopbarTitle("常见问题");
	}
}

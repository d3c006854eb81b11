/*
 * Shows the about page with the installed version name and code from the package manager;
 * versionName 1.6 with versionCode 16 is shown as 版本 1.6（16）.
 */
package com.privetia.englishyinbiao.more;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.R;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTopbarTitle("关于我们");
		// If the lookup fails, the version view keeps its layout text.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.about_tv_version)).setText("版本 " + info.versionName + "（" + info.versionCode + "）");
		} catch (Exception e) {
		}
	}
}

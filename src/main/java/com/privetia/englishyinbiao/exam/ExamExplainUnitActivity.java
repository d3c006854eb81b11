/*
 * Lists the units of a term and, when a unit is tapped, loads that unit's explanation text from a
 * raw resource into a text view. Raw resources are found by offset from a first id passed in the
 * intent. The unit texts therefore need consecutive resource ids in list order.
 */
package com.privetia.englishyinbiao.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.englishyinbiao.BaseActivity;
import com.privetia.englishyinbiao.R;
import com.privetia.englishyinbiao.common.Constant;

import java.util.Scanner;

public class ExamExplainUnitActivity extends BaseActivity {
	private ListView unitLv;
	private TextView txtTv;
	private int firstRawId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_explain_unit);
		Bundle bundle = getIntent().getExtras();
		setTopbarTitle(bundle.getString(Constant.EXTRA_TERM_NAME));
		firstRawId = bundle.getInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID);
		txtTv = (TextView) findViewById(R.id.exam_unit_txt_tv);
		unitLv = (ListView) findViewById(R.id.exam_unit_lv);
		unitLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY)));
		unitLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position maps to raw id firstRawId + position; for example, the third unit
				// (position 2) reads firstRawId + 2.
				Scanner scanner = new Scanner(getResources().openRawResource(firstRawId + position), "UTF-8");
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// file as one token.
				txtTv.setText(scanner.useDelimiter("\\A").next());
				scanner.close();
			}
		});
	}
}

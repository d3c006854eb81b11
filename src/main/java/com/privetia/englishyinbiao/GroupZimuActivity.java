/*
 * Shows the 26 letters of the alphabet in a grid, each as upper and lower case followed by its
 * sounds entry, and speaks the capital letter through TextToSpeech when a cell is tapped. The
 * engine is created in onCreate, switched to Locale.UK once initialisation succeeds, and shut down
 * in onDestroy.
 */
package com.privetia.englishyinbiao;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.privetia.englishyinbiao.common.Constant;

import java.util.Locale;

public class GroupZimuActivity extends BaseActivity {
	TextToSpeech tts;
	/**
	 * The array is indexed by letter position, so it must hold exactly 26 entries in A to Z order.
	 */
	private String[] sounds = { "eɪ", "biː", "siː", "diː", "iː", "ef", "dʒiː", "eɪtʃ", "aɪ", "dʒeɪ", "keɪ", "el", "em",
			"en", "əʊ", "piː", "kjuː", "ɑː", "es", "tiː", "juː", "viː", "ˈdʌbljuː", "eks", "waɪ", "zed" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_zimu);
		setTopbarTitle(getIntent().getStringExtra(Constant.EXTRA_UNIT_NAME));
		String[] items = new String[26];
		for (int i = 0; i < 26; i++) {
			// For i = 1 this builds "B b  /biː/".
			items[i] = (char) ('A' + i) + " " + (char) ('a' + i) + "  /" + sounds[i] + "/";
		}
		GridView gridView = (GridView) findViewById(R.id.zimu_gridview);
		gridView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position maps back to its letter, so position 2 speaks "C";
				// QUEUE_FLUSH drops any letter still queued.
				tts.speak(String.valueOf((char) ('A' + position)), TextToSpeech.QUEUE_FLUSH, null, null);
			}
		});
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					tts.setLanguage(Locale.UK);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		tts.shutdown();
		super.onDestroy();
	}
}

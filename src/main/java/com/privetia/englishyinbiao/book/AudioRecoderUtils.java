/*
 * Records from the microphone into a single file path as AAC in an MPEG-4 container. Each
 * startRecord must be paired with a stopRecord, and stopRecord also cleans up after a failed
 * start.
 */
package com.privetia.englishyinbiao.book;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音工具
 */
public class AudioRecoderUtils {
	private String filePath;
	private MediaRecorder mMediaRecorder;

	public AudioRecoderUtils(String filePath) {
		this.filePath = filePath;
	}

	public void startRecord() {
		try {
			// Missing parent directories are created so that setOutputFile can open the path.
			new File(filePath).getParentFile().mkdirs();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setOutputFile(filePath);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			// On any setup failure the recorder is released and nulled, so a later stopRecord does
			// nothing.
			stopRecord();
		}
	}

	public void stopRecord() {
		if (mMediaRecorder == null) {
			return;
		}
		try {
			// stop() can throw; the exception is swallowed so that release still runs.
			mMediaRecorder.stop();
		} catch (Exception e) {
		}
		mMediaRecorder.release();
		mMediaRecorder = null;
	}
}

/*
 * A mutable description of one synthesis job: the inputs (text, voice, speed, volume, engine,
 * music) and the paths and URLs filled in as audio is made and mixed. The copy constructor
 * duplicates a job field by field so that one copy can be edited without changing the other.
 * isSame compares only the fields that shape the sound, so jobs that differ only in names, images,
 * labels, cache paths or output URLs count as the same.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * What is to be synthesised (text, voice, speed, music) and the files made from it.
 */
public class SynthInfo implements Serializable {

	public String speaking_text;
	public String speaker_no;
	public String speaker_name;
	public String speaker_img_url;
	public String speaker_mscname;
	public int speaker_vip;
	public String speaking_rate;
	public String speaking_volumn;
	/** "local" or "cloud". */
	public String engineType;
	public String ttsResPath;
	public String cacheFilePath;
	public int mSynthType;
	public String mSampleId;
	public String mSampleName;
	public String mSpeakerLabel;
	public int mFromType;
	public String defaultWorkName;
	public String bgmusic_no;
	public String bgmusic_name;
	public String mBgMusicUrl;
	public long mBgMHeaderTime;
	public long mBgMEndTime;
	public float mBgMVolume;
	public String mTTSMp3Path;
	public String mTTSPcmPath;
	public String mBgMMp3Path;
	public String mBgMPcmPath;
	public String cacheMixPath;
	public String cacheOutPutPath;
	public String outputUrl;
	public String bgMusicOutputUrl;

	public SynthInfo() {
	}

	/**
	 * Each field is a primitive or a String, so the copy shares no mutable state with o. A field
	 * added to the class is left at its default in copies unless it is also assigned here.
	 */
	public SynthInfo(SynthInfo o) {
		speaking_text = o.speaking_text;
		speaker_no = o.speaker_no;
		speaker_name = o.speaker_name;
		speaker_img_url = o.speaker_img_url;
		speaker_mscname = o.speaker_mscname;
		speaker_vip = o.speaker_vip;
		speaking_rate = o.speaking_rate;
		speaking_volumn = o.speaking_volumn;
		engineType = o.engineType;
		ttsResPath = o.ttsResPath;
		cacheFilePath = o.cacheFilePath;
		mSynthType = o.mSynthType;
		mSampleId = o.mSampleId;
		mSampleName = o.mSampleName;
		mSpeakerLabel = o.mSpeakerLabel;
		mFromType = o.mFromType;
		defaultWorkName = o.defaultWorkName;
		bgmusic_no = o.bgmusic_no;
		bgmusic_name = o.bgmusic_name;
		mBgMusicUrl = o.mBgMusicUrl;
		mBgMHeaderTime = o.mBgMHeaderTime;
		mBgMEndTime = o.mBgMEndTime;
		mBgMVolume = o.mBgMVolume;
		mTTSMp3Path = o.mTTSMp3Path;
		mTTSPcmPath = o.mTTSPcmPath;
		mBgMMp3Path = o.mBgMMp3Path;
		mBgMPcmPath = o.mBgMPcmPath;
		cacheMixPath = o.cacheMixPath;
		cacheOutPutPath = o.cacheOutPutPath;
		outputUrl = o.outputUrl;
		bgMusicOutputUrl = o.bgMusicOutputUrl;
	}

	/** True when o would synthesise the same audio: text, voice, speed, volume, engine and music. */
	public boolean isSame(SynthInfo o) {
		// A null o gives false. Objects.equals treats two nulls as equal, so two jobs without
		// background music match. The output and cache paths are not compared, so a finished job
		// still matches a fresh copy of its inputs.
		return o != null && Objects.equals(speaking_text, o.speaking_text)
				&& Objects.equals(speaker_no, o.speaker_no) && Objects.equals(speaking_rate, o.speaking_rate)
				&& Objects.equals(speaking_volumn, o.speaking_volumn) && Objects.equals(engineType, o.engineType)
				&& Objects.equals(bgmusic_no, o.bgmusic_no) && Objects.equals(mBgMusicUrl, o.mBgMusicUrl)
				&& mBgMHeaderTime == o.mBgMHeaderTime && mBgMEndTime == o.mBgMEndTime
				&& mBgMVolume == o.mBgMVolume;
	}
}

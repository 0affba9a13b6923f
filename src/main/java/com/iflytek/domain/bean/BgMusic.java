package com.iflytek.domain.bean;

import com.iflytek.base.common.StorageManager;

import java.io.Serializable;

/**
 * A background music: one of the server's (downloaded into the background music folder) or a
 * local file of the user's (mType 1).
 */
public class BgMusic implements Serializable {

	/**
	 * 1 is the user's local file. Any other value is server music.
	 */
	public int mType;
	public String mLocalSrcPath;
	/** The 16 kHz mono PCM of the music, once converted. */
	public String mPcmPath;
	public String music_id;
	public String music_name;
	public String audio_url;
	/** Music before this many ms is skipped. */
	public long header_time;
	/** Music after this many ms is cut; 0 keeps it to the end. */
	public long end_time;
	/** Volume of the music under the speech, 0..1. */
	public float volume = 0.5f;
	/** How far the music is lowered while the speech sounds, in percent. */
	public int damping_percent;

	public String getMusicId() {
		return music_id;
	}

	public long getBgMHeaderTime() {
		return header_time;
	}

	public long getBgMEndTime() {
		return end_time;
	}

	public float getBgMVolume() {
		return volume;
	}

	/** The music file's name in the background music folder. */
	public String getFileName() {
		// Local files have no name in the folder, so this is null.
		return mType == 1 ? null : "bgm_" + music_id + ".mp3";
	}

	public String getFilePath() {
		// Server music id 12 gives the folder path followed by "bgm_12.mp3". Local music uses its
		// own path.
		return mType == 1 ? mLocalSrcPath : StorageManager.getInstance().getBgMusicDir() + getFileName();
	}
}

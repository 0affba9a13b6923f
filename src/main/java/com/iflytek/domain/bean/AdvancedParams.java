package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * The advanced setup screen's settings (speech over music), kept while the user goes back to edit.
 */
public class AdvancedParams implements Serializable {

	/**
	 * Until changed: fades on, half volume, a 3000 ms gap.
	 */
	public boolean isTextLoop;
	/** Music fades in and out (2 s each). */
	public boolean isBgmusicAlpha = true;
	public float bgmusicVolume = 0.5f;
	/** Gap between repeats of the speech, ms. */
	public long ttsDevideDur = 3000;
	public int bgmusicStartPos;
	public int bgmusicEndPos;
	public int ttsStartPos;
	public int ttsEndPos;
	public boolean isModified;
}

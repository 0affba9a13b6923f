package com.iflytek.musicplayer;

/**
 * One sentence of a text to synthesise: showText as the edit box shows it ([1秒] pause tags),
 * playText as the synthesiser takes it ([p1000] pause tags).
 */
public class TextSegment {

	public String showText;
	/**
	 * playText is what key() includes and what is handed to synthesize(). showText is for display
	 * only.
	 */
	public String playText;

	public TextSegment(String showText, String playText) {
		this.showText = showText;
		this.playText = playText;
	}
}

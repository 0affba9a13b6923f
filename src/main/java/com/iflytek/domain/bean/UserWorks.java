package com.iflytek.domain.bean;

import java.util.List;

/**
 * One of the signed-in user's works. synth_stauts: 1 synthesised, 2 being synthesised (percent
 * tells how far), 0 the synthesis failed. sensitive_exist: 0 none, 1 the words are listed in
 * sensitive_words_detail, -1 not audited yet.
 */
public class UserWorks extends Works {

	/**
	 * Values of synth_stauts. The field's name must match the JSON key, so it stays as spelled.
	 */
	public static final int SYNTH_ERROR = 0;
	public static final int SYNTH_SUCCESS = 1;
	public static final int SYNTH_ING = 2;

	public String id;
	public String speaker_url;
	public String works_text;
	public int synth_stauts;
	public int percent;
	public int sensitive_exist;
	public List<SensitiveWord> sensitive_words_detail;

	/** The percent the progress bar is moving to; set by the synthesis broadcasts. */
	public transient int toPercent;
	/** Chosen for deletion in edit mode. */
	public transient boolean mSelectDelete;

	public boolean synthSuccess() {
		return synth_stauts == SYNTH_SUCCESS;
	}

	public boolean synthIng() {
		return synth_stauts == SYNTH_ING;
	}

	public boolean synthError() {
		return synth_stauts == SYNTH_ERROR;
	}

	public String getWorksId() {
		return id;
	}

	public String getWorksText() {
		return works_text;
	}

	/** The high-risk words of the work joined with "、", or "" when there are none. */
	public String checkHighrisk() {
		StringBuilder words = new StringBuilder();
		// A null list is taken as no words.
		if (sensitive_words_detail != null) {
			for (SensitiveWord word : sensitive_words_detail) {
				if (word.highrisk) {
					// The ideographic comma goes before every word but the first. High-risk words
					// a and b give "a、b"; words not flagged high-risk are skipped.
					words.append(words.length() > 0 ? "\u3001" : "").append(word.text);
				}
			}
		}
		return words.toString();
	}
}

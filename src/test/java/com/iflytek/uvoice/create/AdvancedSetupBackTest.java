/*
 * Checks that leaving the advanced setup through its back control finishes it and hands the create
 * screen the background music and the settings made there. The test changes the volume and the
 * fade toggle, presses back, and delivers the resulting intent to the still-running create screen
 * through newIntent. It then exports again and reopens the setup from that new intent, so the
 * edits must travel out and back unchanged.
 */
package com.iflytek.uvoice.create;

import android.content.Intent;
import android.widget.SeekBar;

import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.SynthInfo;
import com.uvoice.chinesepeiyin.R;

import org.junit.Test;

import static com.iflytek.uvoice.TestApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvancedSetupBackTest extends AdvancedSetupBaseTest {

	@Test
	public void backHandsTheMusicAndSettingsToTheCreateScreenWhichKeepsThem() {
		open("欢迎光临。", null);
		SeekBar volume = (SeekBar) screen.findViewById(R.id.seekbar_volume);
		// Progress 80 is expected back as bgmusicVolume 0.8, so the seek bar runs in hundredths of
		// full volume.
		volume.setProgress(80);
		// The decrease control starts selected, so this click turns it off; that is why
		// isBgmusicAlpha is expected false and the control unselected after reopening.
		click(R.id.iv_decrease_bg_volume);
		click(R.id.rl_back);
		assertTrue(screen.isFinishing());

		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(CreateWorkActivity.class.getName(), back.getComponent().getClassName());
		BgMusic music = (BgMusic) back.getSerializableExtra("bgmusic");
		// The music handed back names the same PCM path the create screen put in its SynthInfo,
		// not a new conversion.
		assertEquals(((SynthInfo) opened.getSerializableExtra("synthinfo")).mBgMPcmPath, music.mPcmPath);
		// newIntent delivers the back intent to the existing create screen, and the export that
		// follows must carry the settings taken from it.
		create.newIntent(back);
		create.get().findViewById(R.id.rl_right_tv).performClick();
		idleUntil(() -> shadowOf(create.get()).peekNextStartedActivityForResult() != null);
		opened = shadowOf(create.get()).getNextStartedActivityForResult().intent;
		AdvancedParams kept = (AdvancedParams) opened.getSerializableExtra("advanced_setup_params");
		assertEquals(0.8f, kept.bgmusicVolume, 0.001);
		assertFalse(kept.isBgmusicAlpha);
		assertTrue(kept.isModified);

		// reopen builds the setup from the intent just captured, so the volume and the toggle must
		// come back from that intent alone.
		reopen();
		assertEquals(80, ((SeekBar) screen.findViewById(R.id.seekbar_volume)).getProgress());
		assertFalse(screen.findViewById(R.id.iv_decrease_bg_volume).isSelected());
	}
}

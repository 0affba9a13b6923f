/*
 * Drives the create screen against the stub server. The tests cover counting and capping typed
 * text, previewing with a sentence highlight, seeking and pausing, and choosing speed, sample
 * text, music and speaker from server lists. They also cover refusing an export with a high-risk
 * word, handing a synthesised export to the advanced setup, and saving and restoring a draft. Each
 * test starts with a created player service, no saved draft and the help flag off, and stops
 * playback after. Pickers are run by building the started activity from its intent, tapping a row
 * and passing its result back with receiveResult.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.base.utils.FileUtils;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.session.UserSession;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlayerStates.PlayState;
import com.iflytek.musicplayer.StreamSynthPlayableItem;
import com.iflytek.uvoice.TestApplication;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.widget.FreeWorksDialog;
import com.uvoice.chinesepeiyin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.iflytek.uvoice.TestApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateWorkActivityTest {

	private CreateWorkActivity screen;

	@Before
	public void setUp() {
		Robolectric.buildService(PlayerService.class).create();
		// Clearing the draft keeps an earlier test's draft from bringing up the continue dialog
		// when a screen opens.
		CacheHelper.clearDraft();
		RuntimeEnvironment.getApplication().getSharedPreferences("common_sp_name", Context.MODE_PRIVATE).edit()
				.putBoolean("create_help", false).commit();
	}

	@After
	public void tearDown() {
		player().stop();
	}

	private EditText open(Intent intent) {
		screen = Robolectric.buildActivity(CreateWorkActivity.class, intent).setup().get();
		return (EditText) screen.findViewById(R.id.edittext);
	}

	/** Opens the screen empty; it loads the recommended speaker (小燕). */
	private EditText openEmpty() {
		EditText edit = open(new Intent());
		idleUntil(() -> text(R.id.anchor_name).equals("小燕"));
		return edit;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		TestApplication.idleUntil(() -> true);
	}

	/** All the texts of a view tree, joined. */
	private static String texts(View v) {
		// A TextView's text is taken without looking further; EditText and Button extend TextView,
		// so they are covered too.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// A view that is not a group ends the loop at once and adds nothing; each text found ends
		// with "|".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static Dialog dialog(Class<?> type) {
		// Dialogs can open only after replies from other threads, so this waits until the latest
		// one is of the type and showing.
		idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Runs the picker the screen opened, expects rows, taps the row naming name, hands the choice back. */
	private void pick(int rows, String name) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// The picker is built as the activity class the started intent names.
		Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity picker = Robolectric.buildActivity(type, started.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.picker_list);
		// The rows come from the server, so waiting on the count also checks the size of the
		// stub's list.
		idleUntil(() -> list.getAdapter().getCount() == rows);
		for (int i = 0; i < rows; i++) {
			// Every row whose text contains name is tapped, not only the first.
			if (list.getAdapter().getItem(i).toString().contains(name)) {
				list.performItemClick(null, i, i);
			}
		}
		// Hands back the result code and intent the picker set on selection.
		shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		idleUntil(() -> true);
	}

	private static PlayerService player() {
		return PlayerServiceHelper.getService();
	}

	private int highlightStart(EditText edit) {
		ForegroundColorSpan[] spans = edit.getText().getSpans(0, edit.length(), ForegroundColorSpan.class);
		// Returns -1 unless exactly one highlight span exists, so a missing or doubled highlight
		// fails the callers' checks.
		return spans.length == 1 ? edit.getText().getSpanStart(spans[0]) : -1;
	}

	@Test
	public void typeTextCountsWithoutPauseTagsAndCapsLength() {
		EditText edit = openEmpty();
		// The pause tag is not counted: 你好 and 世界 make 4.
		edit.setText("你好[1秒]世界");
		assertEquals("字数4", text(R.id.text_counter));
		edit.setSelection(2);
		// Inserts a half-second tag at the cursor, just before the existing tag; the count stays
		// 4.
		click(R.id.half_secd);
		assertEquals("你好[0.5秒][1秒]世界", edit.getText().toString());
		assertEquals("字数4", text(R.id.text_counter));
		edit.setSelection(12);
		// Deleting a tag's closing bracket (index 11, then index 7 below) removes the whole tag.
		edit.getText().delete(11, 12);
		assertEquals("你好[0.5秒]世界", edit.getText().toString());
		edit.getText().delete(7, 8);
		assertEquals("你好世界", edit.getText().toString());
		// 20005 characters are cut to the 20000 cap.
		edit.setText(new String(new char[20005]).replace('\0', '字'));
		assertEquals(20000, edit.length());
		edit.setSelection(0);
		// A pause tag still goes in at the cap: the tag adds four characters, making 20004, while
		// the counter, which skips tags, stays at 20000.
		click(R.id.two_secd);
		assertEquals(20004, edit.length());
		assertEquals("字数20000", text(R.id.text_counter));
	}

	@Test
	public void previewPlaysHighlightsPausesResumesAndSeeks() {
		EditText edit = openEmpty();
		// Text made only of a pause tag counts as empty, so preview refuses with a toast.
		edit.setText("[1秒]");
		click(R.id.playview);
		assertEquals("请输入文本", ShadowToast.getTextOfLatestToast());

		StringBuilder sb = new StringBuilder();
		// 300 sentences of 4 characters each, so every sentence starts at a multiple of 4; 210 * 4
		// is the start of sentence 210, which is 70 % of 300.
		for (int i = 0; i < 300; i++) {
			sb.append("第").append(i % 10).append("句。");
		}
		edit.setText(sb);
		edit.setSelection(0);
		click(R.id.playview);
		idleUntil(() -> player().getPlayState() == PlayState.PLAYING);
		assertTrue(player().getCurrentItem() instanceof StreamSynthPlayableItem);
		pauseAndSettle();
		int playing = highlightStart(edit);
		// The highlight must sit on a sentence start, before sentence 210.
		assertTrue(playing >= 0 && playing % 4 == 0 && playing < 210 * 4);

		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		// Seeks by calling the screen's listener methods directly; progress 70 moves the highlight
		// to sentence 210.
		screen.onStartTrackingTouch(bar);
		screen.onProgressChanged(bar, 70, true);
		screen.onStopTrackingTouch(bar);
		assertEquals(210 * 4, highlightStart(edit));
		int at = player().getCurrentPosition();
		click(R.id.playview);
		assertEquals(PlayState.PLAYING, player().getPlayState());
		// After resuming, waits until playback is 2 s past the seek point.
		idleUntil(() -> player().getCurrentPosition() > at + 2000);
		pauseAndSettle();
		assertTrue(highlightStart(edit) > 210 * 4);
	}

	/** Pauses the preview (the play button) and lets the last sentence's highlight come. */
	private void pauseAndSettle() {
		click(R.id.playview);
		assertEquals(PlayState.PAUSED, player().getPlayState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The play button shows again once the preview is paused.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play_btn).getVisibility());
	}

	@Test
	public void choosesSpeedSampleMusicAndVipSpeakerFromServerLists() throws Exception {
		UserInfo user = new UserInfo();
		user.user_id = "u2";
		// Signed in as u2 before opening, so the speaker choice below can bring up the free-works
		// dialog and the VIP label.
		UserSession.getInstance().login(user, false);
		EditText edit = openEmpty();

		click(R.id.speed);
		Dialog speed = dialog(SeekBarDialog.class);
		// The speed dialog is read by position: the content's first child holds the seek bar at
		// index 1 and the confirm view at index 2.
		ViewGroup root = (ViewGroup) speed.findViewById(android.R.id.content);
		ViewGroup box = (ViewGroup) root.getChildAt(0);
		((SeekBar) box.getChildAt(1)).setProgress(300);
		box.getChildAt(2).performClick();

		click(R.id.tv_sample);
		pick(3, "周末特价");
		assertTrue(edit.getText().toString().startsWith("周末特价来啦"));

		click(R.id.bgmusic);
		pick(4, "轻柔钢琴");
		assertEquals("轻柔钢琴", text(R.id.bgmusic_name));

		click(R.id.anchor);
		SynthInfo sent = (SynthInfo) shadowOf(screen).peekNextStartedActivityForResult().intent
				.getSerializableExtra("synthinfo");
		// Speed progress 300 reaches the speaker picker as speaking_rate "100".
		assertEquals("100", sent.speaking_rate);
		pick(4, "小美");
		assertEquals("小美", text(R.id.anchor_name));
		Dialog free = dialog(FreeWorksDialog.class);
		assertTrue(texts(free.getWindow().getDecorView()).contains("免费制作2个"));
		// The label changes only after a server reply, hence the wait.
		idleUntil(() -> text(R.id.label).equals("VIP免费"));
	}

	@Test
	public void exportRefusesHighRiskWordsAndSynthesisesForAdvancedSetup() {
		Speaker speaker = new Speaker();
		speaker.speaker_no = "s2";
		speaker.speaker_name = "小峰";
		BgMusic music = new BgMusic();
		music.music_id = "m1";
		music.music_name = "欢快节奏";
		music.audio_url = TestApplication.server().url() + "bgm/m1.mp3";
		EditText edit = open(CreateWorkActivity.createIntent(RuntimeEnvironment.getApplication(), null, speaker,
				music, 0, null, null, null, null, null));

		edit.setText("欢迎光临，这里不能赌博。");
		// The high-risk word 赌博 makes the export stop at a dialog that names it.
		click(R.id.rl_right_tv);
		Dialog refused = dialog(com.iflytek.controlview.dialog.AskDialog.class);
		String said = texts(refused.getWindow().getDecorView());
		assertTrue(said, said.contains("导出失败") && said.contains("敏感词“赌博”"));

		// The slash, comma and full stop are all missing from the default work name expected
		// below.
		edit.setText("今天/明天特价，欢迎光临。");
		click(R.id.rl_right_tv);
		dialog(SynthProgressDialog.class);
		idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(AdvancedSetupActivity.class.getName(), next.getComponent().getClassName());
		SynthInfo info = (SynthInfo) next.getSerializableExtra("synthinfo");
		assertEquals("今天明天特价欢迎光临", info.defaultWorkName);
		// The speech and music, each as mp3 and PCM, must exist on disk before the setup opens.
		for (String file : new String[] {info.mTTSMp3Path, info.mTTSPcmPath, info.mBgMMp3Path, info.mBgMPcmPath}) {
			assertTrue(file, FileUtils.exists(file));
		}
		assertEquals("m1", ((BgMusic) next.getSerializableExtra("bgmusic")).music_id);
		AdvancedSetupActivity advanced = Robolectric.buildActivity(AdvancedSetupActivity.class, next).setup().get();
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The advanced setup must open with no toast and without finishing, using the files it was
		// handed.
		assertTrue(ShadowToast.getTextOfLatestToast(), !advanced.isFinishing() && ShadowToast.shownToastCount() == 0);
	}

	@Test
	public void leavingSavesADraftThatContinueRestores() {
		Speaker speaker = new Speaker();
		speaker.speaker_no = "s2";
		speaker.speaker_name = "小峰";
		BgMusic music = new BgMusic();
		music.music_id = "m3";
		music.music_name = "大气开场";
		EditText edit = open(CreateWorkActivity.createIntent(RuntimeEnvironment.getApplication(), null, speaker,
				music, 120, null, null, null, null, null));
		edit.setText("草稿里的文字");
		// Leaving with text asks whether to save; the positive answer saves the draft and finishes
		// the screen.
		click(R.id.go_back);
		dialog(com.iflytek.controlview.dialog.AskDialog.class).findViewById(R.id.base_ask_positive).performClick();
		assertTrue(screen.isFinishing());

		edit = open(new Intent());
		// An empty intent with a draft saved asks to continue; the positive answer restores the
		// text, speaker, music and speed.
		dialog(com.iflytek.controlview.dialog.AskDialog.class).findViewById(R.id.base_ask_positive).performClick();
		idleUntil(() -> true);
		assertEquals("草稿里的文字", edit.getText().toString());
		assertEquals("小峰", text(R.id.anchor_name));
		assertEquals("大气开场", text(R.id.bgmusic_name));
		click(R.id.anchor);
		SynthInfo sent = (SynthInfo) shadowOf(screen).getNextStartedActivityForResult().intent
				.getSerializableExtra("synthinfo");
		assertEquals("120", sent.speaking_rate);
	}
}

/*
 * A screen where the user writes text for speech synthesis, adding pause tags, and picks a
 * speaker, background music and speaking speed. The user can preview the result through
 * PlayerService and export it. Export runs a text audit, then AudioSynthHelper, then
 * AdvancedSetupActivity. onCreate reads the intent extras and refreshes them from the caches,
 * falls back to deep-link parameters, builds the views and may offer a saved draft. For a preview,
 * startPreview resolves the synth server config, splits the text into segments on a worker thread,
 * and posts a message that reaches play(). Player broadcasts then come back through
 * PlayerStateReceiver, which drives the play button, the seek bar and the highlighting of each
 * sentence.
 */
package com.iflytek.uvoice.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.base.common.StorageManager;
import com.iflytek.base.utils.PcmUtils;
import com.iflytek.base.utils.FileUtils;
import com.iflytek.base.utils.KeyboardUtil;
import com.iflytek.base.utils.LengthInputFilter;
import com.iflytek.base.utils.Md5Utils;
import com.iflytek.base.utils.SharedPrefsUtils;
import com.iflytek.base.utils.StringUtil;
import com.iflytek.base.utils.ToastUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.TextPatternUtil;
import com.iflytek.commonbizhelper.cropimage.ImageReleaseUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.ResizeLayout;
import com.iflytek.controlview.dialog.AskDialog;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.session.UserSession;
import com.iflytek.musicplayer.LocalSynthPlayableItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerStates;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.StreamSynthPlayableItem;
import com.iflytek.musicplayer.SynthPlayableItem;
import com.iflytek.musicplayer.TextSegment;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppHelper;
import com.iflytek.uvoice.helper.AudioSynthHelper;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.DraftInfo;
import com.iflytek.uvoice.helper.LabelViewHelper;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.StatisticsHelper;
import com.iflytek.uvoice.helper.StreamSynthParams;
import com.iflytek.uvoice.helper.TextAuditHelper;
import com.iflytek.uvoice.helper.TextSegmentHelper;
import com.iflytek.uvoice.http.SpeakerRequestListener;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.request.UserInfoRequest;
import com.iflytek.uvoice.http.request.config.SynthServerConfigRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.iflytek.uvoice.utils.H5UrlHelper;
import com.iflytek.uvoice.utils.VipChecker;
import com.iflytek.widget.FreeWorksDialog;
import com.iflytek.widget.DurationLimitDialog;
import com.uvoice.chinesepeiyin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is itself the listener for edits, clicks, seek bar drags, network results, layout
 * resizes, synthesis callbacks and audit results. onResult tells the network results apart by
 * comparing each result's request with the request fields it holds.
 */
public class CreateWorkActivity extends AnimationActivity implements TextWatcher, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, LengthInputFilter.LengthCounter, RequestListener,
		ResizeLayout.OnSizeChangedListener, AudioSynthHelper.SynthListener, TextAuditHelper.AuditListener {
	/**
	 * Static, so it is shared by every instance of this activity; clearCache empties it.
	 */
	private static HashMap<String, String> sCache = new HashMap<>();
	// 水印提示是否被用户关闭
	static boolean sNoteClosed = false;

	// UI成员控件
	private ResizeLayout mRootView;
	private View mTitleLayout;
	private View mBackView;
	private TextView mTitleView;
	private View mHelpView;
	private View mRightTvLayout;
	private ImageView mRightNavIcon;
	private View mEditLayout;
	private EditText mEditText;
	private TextView mTextCounter;
	private ImageView mPlayBtn;
	private View mAnchorView;
	private SimpleDraweeView mAnchorHeader;
	private TextView mAnchorName;
	private View mBgMusicView;
	private ImageView mBgMusicImg;
	private TextView mBgMusicName;
	private TextView mLabelView;
	private SeekBar mSeekBar;
	private TextView mSpeedName;
	private View mOperateLayout;
	private View mTtsMenu;
	private View mEditMenu;
	private TextView mHalfSecondView;
	private TextView mOneSecondView;
	private TextView mTwoSecondView;
	private TextView mNoteTips;
	private View mCountLayout;
	private View mPlayView;
	private View mLoadingView;
	private View mSpeedView;
	private View mCutView;
	private View mSampleView;
	private View mSampleTextView;
	private View mCreateTipView;
	private TextView mCutTextView;
	private View mCutMenu;
	private View mCutLayout;
	private SimpleDraweeView mGuideView;
	private View mNoteLayout;
	private TextView mRingLimitHint;

	// 数据成员
	private LabelViewHelper mLabelHelper;
	/**
	 * Plain-string copy of the edit box hint. buildSynthInfo(true) and refreshPlay use it as the
	 * text to preview when the box is empty.
	 */
	private String mHintText;
	private App_cfg_synth_serverResult mSynthServerConfig;
	private SynthServerConfigRequest mSynthServerRequest;
	/**
	 * Produced by TextSegmentHelper.split on a worker thread. The showText lengths, added up in
	 * order, map each segment to character offsets in the edit box, and getSelectedSegmentIndex
	 * and highlightSegment both depend on that.
	 */
	private ArrayList<TextSegment> mSegments;
	/**
	 * Number of leading segments that fit within the synth length limit, as computed by
	 * getRealMaxIndex. When it is 0, getSegmentCount falls back to the full segment count.
	 */
	private int mMaxIndex;
	private String mCacheFilePath;
	private String mRecordFilePath;
	/**
	 * Last seek bar progress, from 0 to 100 because initView sets the max to 100.
	 * onStopTrackingTouch passes it to seekTo.
	 */
	private int mSeekProgress;
	/**
	 * Segment index last highlighted by a user drag, so that onProgressChanged redraws only when
	 * the index changes.
	 */
	private int mSeekIndex;
	/**
	 * Synth character limit taken from the cached app config, or 20000 when no config is cached.
	 * Recomputed on every length check and shown by showMaxLengthTips.
	 */
	private int mMaxSynthLength;
	/**
	 * Set when getRealMaxIndex had to drop or trim segments. onPlayComplete clears it after
	 * showing the length tip once.
	 */
	private boolean mTextCut;
	private SpeakerQryRequest mSpeakerQryRequest;
	private AudioSynthHelper mSynthHelper;
	private SynthProgressDialog mSynthProgressDialog;
	private AdvancedParams mAdvancedParams;
	private UserInfoRequest mUserInfoRequest;
	private FreeWorksQueryRequest mFreeWorksRequest;
	private Speaker mSpeaker;
	private BgMusic mBgMusic;
	private SynthInfo mSynthInfo;
	/**
	 * Snapshot of the text and parameters being previewed. It is kept apart from mSynthInfo, which
	 * holds what export synthesized.
	 */
	private SynthInfo mPlaySynthInfo;
	private Speaker mDefaultSpeaker;
	private String mSampleId;
	private String mSampleName;
	private String mOriginText;
	private Tag mTag;
	private Tag mBgMusicCategory;
	private Tag mSpeakerTag;
	private boolean mFromDraft;
	private Scene mScene;
	private boolean mShowGuide;
	private SpeakerPriceListRequest mPriceRequest;
	private long mResumeTime;
	private TextAuditHelper mAuditHelper;
	private CommAduitTextResult mAuditResult;
	/**
	 * Exact text last sent for audit. onExportClick reuses mAuditResult only while the edit box
	 * still equals this string.
	 */
	private String mAuditedText;
	private boolean mWasPlaying;
	/**
	 * Selection end captured in beforeTextChanged, so that afterTextChanged can tell a backward
	 * deletion from other edits.
	 */
	private int mSelectionBeforeChange;
	/**
	 * Entry source read from the "fromtype" extra, defaulting to 0. It goes into statistics and
	 * into each SynthInfo.
	 */
	public int fromType;
	private PlayerStateReceiver mPlayerStateReceiver;
	/**
	 * Item last handed to PlayerService. State checks in this class only act when the service's
	 * current item isSame as this one, so playback started elsewhere is ignored.
	 */
	private PlayableItem mCurrentPlayer;
	private int mSlowNetCount = 0;
	private boolean mCanShowSlowTip = true;
	/**
	 * True when no preview of ours is running. onPlayStopped resets the UI only on the transition
	 * from false to true.
	 */
	private boolean mPlayFinished = true;
	/**
	 * Integer.MIN_VALUE means "not resolved yet" and makes checkSpeed start initSpeedAsync. Cloud
	 * speakers use the range -200 to 200 with a default of 0. Offline speakers, and setups without
	 * UVoice support, use 30 to 70 with a default of 50.
	 */
	private int mSpeed = 50;
	/**
	 * 1 for normal text and 2 for long text; updateTextCount switches it at mLongTextLength
	 * visible characters.
	 */
	private int mSynthType = 1;
	private int mLongTextLength = 450;
	/**
	 * Price lists keyed by speaker_no, so switching back to a speaker reuses its label without
	 * another request.
	 */
	private Map<String, Speaker_price_listResult> mPriceMap = new HashMap<>();
	// 小语种
	private boolean mUnsupportUVoice = false;
	/**
	 * True while the user drags the seek bar; highlightSegment then leaves the bar's progress
	 * alone.
	 */
	private boolean mTracking = false;
	/**
	 * Tells onSpeakerQryResult whether the query only refreshes speaker data (true) or was made to
	 * resume a preview (false).
	 */
	private boolean mQueryForInit = true;

	/**
	 * Passed to FreeWorksDialog as the action that opens the VIP page.
	 */
	private View.OnClickListener mVipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			VipChecker.openVipPage(view.getContext());
		}
	};

	private View.OnClickListener mNoteCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CreateWorkActivity.sNoteClosed = true;
			mNoteLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Handed to DurationLimitDialog as a click action that does nothing.
	 */
	private View.OnClickListener mEmptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	/**
	 * 请求推荐主播
	 */
	private void querySpeakers() {
		// Loads the first recommended speaker when no speaker came in and no draft was restored.
		// Errors are ignored, so the speaker stays unset. On success the speaker becomes both the
		// current and the default speaker, and the result is cached.
		new SpeakersQryByCategRequest(0, 1, new RequestListener() {

			@Override
			public void onResult(RequestResult result, int errorType) {
				if (errorType == 0) {
					SpeakersQryByCategResult speakersResult = (SpeakersQryByCategResult) result;
					if (speakersResult.requestSuccess() && speakersResult.size() > 0) {
						mSpeaker = speakersResult.speakers.get(0);
						mDefaultSpeaker = mSpeaker;
						// A Handler built here binds to the looper of the thread running this
						// callback and forwards to onHandleMessage, where code 12 refreshes the
						// speaker view and the price label.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message message) {
								CreateWorkActivity.this.onHandleMessage(message);
							}
						};
						// Resetting to the unresolved value makes checkSpeed, reached through
						// updateSpeakerView, look up this speaker's rate again.
						mSpeed = Integer.MIN_VALUE;
						handler.sendEmptyMessage(12);
						CacheHelper.saveSpeakersResult(speakersResult, "recommend_front");
					}
				}
			}

		}, null, 1, 0, 1, 0, 0).postRequest(this);
	}

	/**
	 * Resolves mSpeed off the UI thread. A cached per-speaker rate wins. Otherwise the default
	 * depends on engine support: a cloud speaker with UVoice support gets 0, and an offline
	 * speaker gets 50. Nothing here refreshes the views afterwards.
	 */
	private void initSpeedAsync() {
		AppHelper.runInBackground(new Runnable() {

			@Override
			public void run() {
				if (mSpeaker != null) {
					int rate = CacheHelper.getSpeakerRate(mSpeaker);
					if (rate != Integer.MIN_VALUE) {
						mSpeed = rate;
					}
				}
				if (mSpeed == Integer.MIN_VALUE) {
					AppBaseConfigResult configResult = CacheHelper.getAppBaseConfig();
					mUnsupportUVoice = configResult != null && !configResult.supportUVoice();
					boolean isOfflineSpeaker = mSpeaker != null && mSpeaker.isOfflineSpeaker();
					if (!mUnsupportUVoice && !isOfflineSpeaker) {
						mSpeed = 0;
					} else {
						mSpeed = 50;
					}
				}
			}
		});
	}

	/**
	 * 检查草稿箱
	 */
	private void checkDraft() {
		// Runs only when neither the intent nor the deep link supplied text or a speaker. Continue
		// restores the draft and reruns initData. Cancel, or Back, discards the draft and falls
		// back to the recommended speaker. The draft is cleared on either path, so it is offered
		// once.
		if (mSynthInfo == null && mSpeaker == null) {
			final DraftInfo draft = CacheHelper.getDraft();
			if (draft != null && draft.synthInfo != null) {
				AskDialog dlg = new AskDialog(this, getString(R.string.draft_tips), null, "\u7ee7\u7eed",
						"\u53d6\u6d88", false);
				dlg.setListener(new AskDialog.OnAskDlgListener() {

					@Override
					public void onPositiveBtnListener() {
						mFromDraft = true;
						mSpeaker = draft.speaker;
						mBgMusic = draft.bgMusic;
						// A local background music file (mType 1) that no longer exists is dropped
						// instead of restored.
						if (mBgMusic != null && mBgMusic.mType == 1 && !FileUtils.exists(mBgMusic.mLocalSrcPath)) {
							mBgMusic = null;
						}
						mSynthInfo = draft.synthInfo;
						mSpeed = draft.speed;
						initData();
						CacheHelper.clearDraft();
					}

					@Override
					public void onNegativeBtnListener() {
						CacheHelper.clearDraft();
						querySpeakers();
					}

				});
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back, once on its release, does what cancel does: the draft is discarded
						// and the recommended speaker is loaded.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							CacheHelper.clearDraft();
							querySpeakers();
						}
						// Returning false leaves the key event to the dialog's default handling.
						return false;
					}
				});
				dlg.show();
			} else {
				querySpeakers();
			}
		}
	}

	/**
	 * Reads the "speakerid" and "text" parameters from a deep-link URI when the extras gave
	 * neither text nor speaker. The speaker is looked up in the cached speaker list by speaker_no.
	 */
	private void parseIntentData() {
		if (mSynthInfo == null && mSpeaker == null) {
			Uri uri = getIntent().getData();
			String speakerId = getUriParameter(uri, "speakerid");
			String text = getUriParameter(uri, "text");
			Log.e("CreateWork", "speakerid = " + speakerId + "text = " + text);
			if (StringUtil.isNotEmpty(speakerId)) {
				SpeakersQryByCategResult speakers = CacheHelper.getSpeakersResult();
				if (speakers != null && speakers.size() > 0) {
					for (Speaker speaker : speakers.speakers) {
						if (speakerId.equals(speaker.speaker_no)) {
							mSpeaker = speaker;
							break;
						}
					}
				}
				// 主播已被删除，或者不存在
				if (mSpeaker == null) {
					// Placeholder carrying only speaker_no; its other fields keep their default
					// values.
					mSpeaker = new Speaker();
					mSpeaker.speaker_no = speakerId;
				}
			}
			if (StringUtil.isNotEmpty(text)) {
				mSynthInfo = new SynthInfo();
				mSynthInfo.speaking_text = text;
			}
		}
	}

	/**
	 * 验证语速是否合法
	 */
	private void checkSpeed() {
		// Clamps an out-of-range speed to the default for the engine type. For example, 120 stays
		// 120 for a cloud speaker but becomes 50 for an offline speaker. An unresolved speed is
		// handed to initSpeedAsync instead.
		if (mSpeed != Integer.MIN_VALUE) {
			AppBaseConfigResult configResult = CacheHelper.getAppBaseConfig();
			mUnsupportUVoice = configResult != null && !configResult.supportUVoice();
			boolean isOfflineSpeaker = mSpeaker != null && mSpeaker.isOfflineSpeaker();
			if (!mUnsupportUVoice && !isOfflineSpeaker) {// [-200,200]
				if (mSpeed < -200 || mSpeed > 200) {
					mSpeed = 0;
				}
			} else if (mSpeed < 30 || mSpeed > 70) {// 小语种、离线合成的语速[30,70]
				mSpeed = 50;
			}
		} else {
			initSpeedAsync();
		}
	}

	private void goTextSample() {
		startActivityForResultWithAnim(new Intent(this, TextSampleSelectActivity.class), 14, R.anim.push_left_in,
				R.anim.push_right_out);
	}

	private void hideCreateTip() {
		mCreateTipView.setVisibility(View.GONE);
		// Records in preferences that the create tip was dismissed.
		SharedPrefsUtils.getSharedPrefs(this, "audio_create_tip").edit().putBoolean("key_audiocreate_tip", false)
				.apply();
	}

	/**
	 * One button with three roles: pause a running preview, resume a paused one, or start a new
	 * one. If a server config or speaker query is still pending, a click cancels it and restores
	 * the play button instead of starting another preview. Statistics are sent on the start and
	 * cancel paths, not on pause or resume.
	 */
	private void onPlayClick() {
		if (isPlaying()) {
			pausePlay();
			StatisticsHelper.onEvent(this, "005017_04");
		} else if (isPaused()) {
			PlayerService playerService = PlayerServiceHelper.getService();
			if (playerService != null) {
				playerService.resume();
			}
		} else {
			if (mSynthServerRequest == null && mSpeakerQryRequest == null) {
				if (checkValid(true)) {
					startPreview();
				}
			} else {// 正在请求
				cancelSynthServerRequest();
				cancelSpeakerQryRequest();
				showPlayButton();
			}
			HashMap<String, String> customMap = new HashMap<>();
			if (mSpeaker != null) {
				customMap.put("sp_id", mSpeaker.speaker_no);
				customMap.put("sp_name", mSpeaker.speaker_name);
			}
			if (mBgMusic != null) {
				customMap.put("bg_au_id", mBgMusic.music_id);
				customMap.put("bg_au_n", mBgMusic.music_name);
				if (mBgMusicCategory != null) {
					customMap.put("bg_au_c_id", String.valueOf(mBgMusicCategory.getTagType()));
					customMap.put("bg_au_c_n", mBgMusicCategory.getTagName());
				}
			}
			customMap.put("sp_val", String.valueOf(mSpeed));
			StatisticsHelper.onEvent(this, "005017_03", customMap);
		}
	}

	/**
	 * Export path with three cases. If the parameters are unchanged and the synthesized files
	 * still exist, it goes straight to advanced setup. If this exact text was already audited, it
	 * reuses that result. Otherwise it submits a new audit, and onAuditResult continues from
	 * there. In every case a high-risk audit result blocks export with a tip dialog.
	 */
	private void onExportClick() {
		if (checkValid(false)) {
			reportExport();
			mAuditHelper = new TextAuditHelper(this, this);
			// buildSynthInfo(false) ignores the hint text, so an empty box never counts as the
			// same as the last export.
			if (buildSynthInfo(false).isSame(mSynthInfo) && canExportDirectly()) {// 可以直接导出
				// 如果已经审核并且审核结果敏感词不为空
				if (mAuditResult != null && StringUtil.isNotEmpty(mAuditResult.checkHighrisk())) {
					mAuditHelper.showTipDialog("\u5bfc\u51fa\u5931\u8d25",
							String.format(getString(R.string.dlg_audiooutput_sensitive_content),
									mAuditResult.checkHighrisk()));
				} else {
					goAdvancedSetup(true);
				}
			} else if (StringUtil.isNotEmpty(mAuditedText) && mAuditedText.equals(mEditText.getText().toString())
					&& mAuditResult != null) {// 如果已经提交过审核，并且已经有结果
				if (StringUtil.isNotEmpty(mAuditResult.checkHighrisk())) {
					mAuditHelper.showTipDialog("\u5bfc\u51fa\u5931\u8d25",
							String.format(getString(R.string.dlg_audiooutput_sensitive_content),
									mAuditResult.checkHighrisk()));
				} else {
					startSynth();
				}
			} else {// 重新提交审核
				// The old result is cleared before auditing. While the new audit is pending, a
				// second click with the same text goes to the last branch again instead of reusing
				// a stale result.
				mAuditResult = null;
				mAuditHelper.audit(mEditText.getText().toString());
				mAuditedText = mEditText.getText().toString();
				showLoading(-1, true, 10);
			}
		}
	}

	private void reportExport() {
		HashMap<String, String> customMap = new HashMap<>();
		customMap.put("au_tp_id", mSampleId);
		customMap.put("au_tp_n", mSampleName);
		customMap.put("has_pre_login", String.valueOf(UserSession.getInstance().isLoggedIn()));
		if (mSpeaker != null) {
			customMap.put("sp_id", mSpeaker.speaker_no);
			customMap.put("sp_n", mSpeaker.speaker_name);
		}
		customMap.put("sour", String.valueOf(fromType));
		// Seconds since the last onResume; for example 95400 ms gives "95".
		customMap.put("dur", String.valueOf((System.currentTimeMillis() - mResumeTime) / 1000L));
		StatisticsHelper.onEvent(this, "005018_01", customMap);
	}

	private void goSelectSpeaker() {
		Intent intent = new Intent(this, VirtualAnchorSelectActivity.class);
		// The speaker picker receives the text with pause tags removed. The speaker chosen there
		// comes back through onActivityResult as request code 10.
		intent.putExtra("content", removePauseTags(mEditText.getText().toString()));
		intent.putExtra("synthinfo", buildSynthInfo(true));
		intent.putExtra("bgmusic", mBgMusic);
		intent.putExtra("tag", mSpeakerTag);
		intent.putExtra("tag_sample", mTag);
		intent.putExtra(Scene.KEY, mScene);
		startActivityForResultWithAnim(intent, 10, R.anim.push_left_in, R.anim.push_right_out);
		mWasPlaying = isPlaying();
	}

	private void goSelectBgMusic() {
		Intent intent = new Intent(this, BgMusicSelectActivity.class);
		if (mTag != null) {
			intent.putExtra("tag", mTag);
		}
		if (mBgMusicCategory != null) {
			intent.putExtra("category", mBgMusicCategory);
		}
		if (mBgMusic != null) {
			intent.putExtra("bgmusic", mBgMusic);
		}
		intent.putExtra("from_type", 1);
		// Request code 11 is read in onActivityResult, which takes the chosen music and category.
		startActivityForResultWithAnim(intent, 11, R.anim.push_left_in, R.anim.push_right_out);
		mWasPlaying = isPlaying();
	}

	private void goHelp() {
		Intent intent = new Intent(this, CommonH5Activity.class);
		intent.putExtra("link_url", H5UrlHelper.buildUrl(getString(R.string.help_url), this));
		intent.putExtra("title", getString(R.string.create_help));
		// 显示右边部分
		intent.putExtra("right_action", 2);
		intent.putExtra("righttv_text", "\u53cd\u9988");
		startActivityWithAnim(intent);
		StatisticsHelper.onEvent(this, "005002_01");
	}

	private void showSpeedDialog() {
		boolean isOfflineSpeaker = mSpeaker != null && mSpeaker.isOfflineSpeaker();
		// The third argument selects the narrow speed range (30 to 70) for offline speakers or
		// setups without UVoice support. A changed speed restarts the preview through refreshPlay.
		new SeekBarDialog(this, mSpeed, mUnsupportUVoice || isOfflineSpeaker,
				new SeekBarDialog.OnSpeedChangeListener() {

					@Override
					public void onSpeedChanged(int newSpeed) {
						if (mSpeed != newSpeed) {
							mSpeed = newSpeed;
							refreshPlay();
						}
					}
				}).show();
		mWasPlaying = isPlaying();
	}

	/**
	 * 语速、主播、背景乐变化后刷新试听
	 */
	private void refreshPlay() {
		// Restarts the preview after the speed, speaker or background music changes. If the
		// filtered text, without pause tags, is empty or too long, nothing happens. A running
		// preview is stopped first and the new one starts 100 ms later through message code 16.
		String text = mEditText.getText().toString();
		if (StringUtil.isEmpty(text)) {
			text = mHintText;
		}
		String filteredText = EditTextFilter.filter(text);
		if (!text.equals(filteredText)) {
			mEditText.setText(filteredText);
		}
		if (StringUtil.isNotEmpty(removePauseTags(filteredText)) && !isOverMaxLength(filteredText)) {
			if (isPlaying()) {
				stopPlay();
				// 先恢复进度条回到0
				mSeekBar.setProgress(0);
				// Marking the preview finished before the stop broadcast arrives makes
				// onPlayStopped skip its reset, so the text is not rebuilt.
				mPlayFinished = true;
				handler.sendEmptyMessageDelayed(16, 100L);
			} else {
				startPreview();
			}
		}
	}

	/**
	 * 获取当前光标所在的句子索引
	 */
	private int getSelectedSegmentIndex() {
		// Maps the cursor to a segment by walking the cumulative showText lengths. For lengths 5
		// and 7, cursor 3 gives index 0 and cursor 8 gives index 1. Cursor 12, the end of the
		// text, leaves the loop with offset 12 and gives 0, so playback restarts from the top. A
		// cursor past the end gives the last index.
		if (mSegments != null && !mSegments.isEmpty()) {
			int cursor = mEditText.getSelectionStart();
			int size = mSegments.size();
			int offset = 0;
			for (int index = 0; index < size; index++) {
				if (cursor >= offset && cursor < mSegments.get(index).showText.length() + offset) {
					return index;
				}
				offset = mSegments.get(index).showText.length() + offset;
			}
			return cursor == offset ? 0 : mSegments.size() - 1;
		}
		return 0;
	}

	/**
	 * 开始试听
	 */
	private void startPreview() {
		// A preview needs a synth server config, taken from the field, then the cache, then the
		// network. Segmenting can start once a config exists and the speaker is cloud-capable or
		// already has speaker_mscname. Otherwise the speaker is queried first, and
		// onSpeakerQryResult calls startPreview again when the reply carries a speaker_code.
		mPlaySynthInfo = buildSynthInfo(true);
		if (mSynthServerConfig == null || mSynthServerConfig.size() <= 0) {
			mSynthServerConfig = CacheHelper.getSynthServerConfig();
		}
		if (mSynthServerConfig != null && mSynthServerConfig.size() > 0) {
			if (!mUnsupportUVoice && !isLocalEngine(mPlaySynthInfo)
					|| !StringUtil.isEmpty(mPlaySynthInfo.speaker_mscname)) {
				splitTextAndPlay();
			} else {
				querySpeaker(false);
			}
		} else {// 先去请求
			requestSynthServerConfig(null);
		}
	}

	/**
	 * 取消合成服务器配置请求
	 */
	private void cancelSynthServerRequest() {
		if (mSynthServerRequest != null) {
			mSynthServerRequest.cancel();
			mSynthServerRequest = null;
		}
	}

	/**
	 * Splitting runs on a plain thread. The result is stored in mSegments, and message code 20
	 * brings control back to onHandleMessage, which calls play(mPlaySynthInfo).
	 */
	private void splitTextAndPlay() {
		showPlayWaiting();
		new Thread(new Runnable() {

			@Override
			public void run() {
				mSegments = TextSegmentHelper.split(mPlaySynthInfo.speaking_text);
				if (handler != null) {
					handler.sendEmptyMessage(20);
				}
			}

		}).start();
	}

	/**
	 * 显示播放等待UI
	 */
	private void showPlayWaiting() {
		mPlayBtn.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示播放按钮UI
	 */
	private void showPlayButton() {
		mPlayBtn.setImageResource(R.drawable.createaudio_play);
		mPlayBtn.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * 取文本前10个有效字符作为默认作品名
	 */
	private String getDefaultWorkName() {
		// Default work name: pause tags are removed first, then every match of the character-class
		// pattern is replaced with nothing, and at most the first 10 remaining characters are
		// kept. For example, 14 remaining characters give a name of 10.
		String text = TextPatternUtil.removeMatches(mEditText.getText().toString().trim(),
				"\\[(\\d+\\.*\\d*)\u79d2\\]");
		String name = Pattern
				.compile("[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.\\-_!@#$%&*\u300a\u300b()\uff08\uff09]")
				.matcher(text).replaceAll("");
		return name.length() > 10 ? name.substring(0, 10) : name;
	}

	/**
	 * 跳转合成设置
	 */
	private void startSynth() {
		// Freezes the current text, without hint fallback, into mSynthInfo and stops any preview.
		// showSynthProgress then starts the real synthesis.
		mSynthInfo = buildSynthInfo(false);
		stopPlay();
		showSynthProgress();
	}

	/**
	 * 注册播放器广播
	 */
	private void registerPlayerReceiver() {
		// Local broadcasts only, from the player service. onDestroy unregisters the receiver, and
		// PlayerStateReceiver filters each event against mCurrentPlayer.
		mPlayerStateReceiver = new PlayerStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.somusicbeta.playstatechanged");
		filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
		filter.addAction("com.iflytek.somusicbeta.playbackerror");
		filter.addAction("com.iflytek.somusicbeta.volchenged");
		filter.addAction("com.iflytek.somusicbeta.buffering");
		filter.addAction("com.iflytek.somusicbeta.playbackprepare");
		filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		filter.addAction("com.iflytek.woting.phone");
		filter.addAction("com.iflytek.somusicbeta.streamdata_end");
		filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
		filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
		LocalBroadcastManager.getInstance(this).registerReceiver(mPlayerStateReceiver, filter);
	}

	private void unregisterPlayerReceiver() {
		if (mPlayerStateReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlayerStateReceiver);
		}
	}

	/**
	 * 判断播放器是否在播放,包括加载,准备,播放3种状态
	 */
	private boolean isPlaying() {
		// Counts OPENING, PREPARE and PLAYING as playing, but only when the service is playing
		// this screen's item.
		boolean isPlaying = false;
		PlayerService playerService = PlayerServiceHelper.getService();
		if (playerService != null && mCurrentPlayer != null && mCurrentPlayer.isSame(playerService.getCurrentItem())) {
			PlayerStates.PlayState playstate = playerService.getPlayState();
			if (playstate == PlayerStates.PlayState.OPENING || playstate == PlayerStates.PlayState.PLAYING
					|| playstate == PlayerStates.PlayState.PREPARE) {
				isPlaying = true;
			}
		}
		return isPlaying;
	}

	/**
	 * 创建该Activity的intent
	 */
	public static final Intent createIntent(Context context, SynthInfo info, Speaker speaker, BgMusic bgm, int rate,
			String sampleId, String sampleName, Tag tag, Speaker_price_listResult priceListResult, Scene scene) {
		// The extra keys match what onCreate reads. "fromtype" is not set here, so onCreate falls
		// back to 0. An empty price list is left out, so onCreate never caches one.
		Intent intent = new Intent(context, CreateWorkActivity.class);
		intent.putExtra("synthinfo", info);
		intent.putExtra("anchor", speaker);
		intent.putExtra("bgmusic", bgm);
		intent.putExtra("rate", rate);
		intent.putExtra("sampleid", sampleId);
		intent.putExtra("samplename", sampleName);
		if (tag != null) {
			intent.putExtra("tag", tag);
		}
		if (priceListResult != null && priceListResult.size() > 0) {
			intent.putExtra("price", priceListResult);
		}
		if (scene != null) {
			intent.putExtra(Scene.KEY, scene);
		}
		return intent;
	}

	private String getUriParameter(Uri uri, String key) {
		String res = null;
		if (uri != null) {
			res = uri.getQueryParameter(key);
			if (res == null) {
				String typePrefix = uri.getScheme() + "://";
				res = Uri.parse(typePrefix + "query?" + uri.toString().substring(typePrefix.length()))
						.getQueryParameter(key);
			}
		}
		return res;
	}

	public static String getCacheFilePath(String text, String speakerNo, String speakingRate) {
		// Key for the synthesized audio cache: MD5 of "text_speakerNo_rate" under the synth cache
		// directory. Any change to text, speaker or rate gives a new path. onDestroy deletes the
		// whole directory.
		return StorageManager.getInstance().getSynthCacheDir(UVoiceApplication.getAppContext())
				+ Md5Utils.md5(text + "_" + speakerNo + "_" + speakingRate);
	}

	/**
	 * 查询用户vip身份信息
	 */
	private void queryUserVipInfo(Speaker speaker) {
		// Only for VIP-free speakers. It starts a chain: VipInfoCallback, then for a non-VIP user
		// queryFreeWorks, then FreeWorksCallback, which shows the free-works dialog. The loading
		// shown here is dismissed by whichever callback ends the chain.
		if (VipChecker.isVipFreeSpeaker(speaker)) {
			showLoading(-1, false, 1);
			cancelUserInfoRequest();
			mUserInfoRequest = new UserInfoRequest(new VipInfoCallback(speaker));
			mUserInfoRequest.postRequest(this);
		}
	}

	private void onSpeakerQryResult(SpeakerQryResult result, int errorType) {
		// In init mode a usable reply silently replaces the speaker, and failures are ignored. In
		// preview mode, network errors (1) and timeouts (2) restore the play button with a toast.
		// A reply with a non-empty speaker_code restarts startPreview, and any other reply shows
		// the server message.
		cancelSpeakerQryRequest();
		if (mQueryForInit) {// 初始化
			if (errorType == 0 && result.requestSuccess() && result.speaker != null) {
				mSpeaker = result.speaker;
				updateSpeakerView();
			}
		} else if (errorType == 1) {// 网络异常
			showPlayButton();
			ToastUtils.showToast(this, getResources().getString(R.string.network_exception_retry_later));
		} else if (errorType == 2) {// 请求超时
			showPlayButton();
			ToastUtils.showToast(this, getResources().getString(R.string.network_timeout));
		} else if (result.requestSuccess() && result.speaker != null
				&& StringUtil.isNotEmpty(result.speaker.speaker_code)) {
			mSpeaker = result.speaker;
			updateSpeakerView();
			startPreview();
		} else {
			showPlayButton();
			ToastUtils.showToast(this, result.getMessage());
		}
	}

	private void showPriceLabel(Speaker_price_listResult result) {
		// Label priority: a VIP-free speaker gets a fixed green label. A free price list shows the
		// speaker's first label, if it has one. Anything else hides the label.
		if (VipChecker.isVipFreeSpeaker(mSpeaker)) {
			mLabelHelper.setLabel(mLabelView, "VIP\u514d\u8d39", 0xff59c943);
			mLabelView.setVisibility(View.VISIBLE);
		} else if (result.free()) {
			if (mSpeaker.labels != null && mSpeaker.labels.size() > 0) {
				mLabelView.setVisibility(View.VISIBLE);
				VirtualAnchorAdapter.showLabel(mLabelHelper, mSpeaker.labels.get(0), mLabelView);
			} else {
				mLabelView.setVisibility(View.GONE);
			}
		} else {
			mLabelView.setVisibility(View.GONE);
		}
	}

	/**
	 * 验证合法性
	 * 
	 * @param showTips 是否显示长度限制的提示
	 */
	private boolean checkValid(boolean showTips) {
		// Writes filtered text back into the box when the filter changed it, then validates.
		// Export (showTips false) rejects empty visible text. Preview (showTips true) moves the
		// cursor to the end, and rejects text that consists only of pause tags, since the
		// selection end is then non-zero. A truly empty box passes, so the hint can be previewed.
		// Preview also rejects text over the length limit. Both paths then require a speaker and
		// respect a scene's maximum, so 60 characters with a maximum of 50 shows a toast.
		boolean valid = false;
		String text = mEditText.getText().toString();
		String filteredText = EditTextFilter.filter(text);
		if (!text.equals(filteredText)) {
			mEditText.setText(filteredText);
		}
		String showText = removePauseTags(filteredText);
		if (!showTips) {
			if (StringUtil.isEmpty(showText)) {
				ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u6587\u672c");
				return valid;
			}
		} else {
			if (StringUtil.isEmpty(showText)) {
				mEditText.setSelection(mEditText.getText().length());
				if (mEditText.getSelectionEnd() != 0) {
					ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u6587\u672c");
					return valid;
				}
			}
			// 不为空，判断是否越限
			if (isOverMaxLength(filteredText)) {
				showMaxLengthTips();
				mEditText.setSelection(0);
				return valid;
			}
		}
		if (mSpeaker == null) {
			ToastUtils.showToast(this, getResources().getString(R.string.anchor_error));
		} else if (mScene != null && !TextUtils.isEmpty(showText) && mScene.getMaxText() > 0
				&& showText.length() > mScene.getMaxText()) {// 超过场景允许的最大字数
			ToastUtils.showToast(this,
					String.format("\u201c%s\u201d\u4f5c\u54c1\u6587\u5b57\u4e0d\u80fd\u8d85\u8fc7%s\u4e2a",
							mScene.getSceneName(), mScene.getMaxText()));
		} else {
			valid = true;
		}
		return valid;
	}

	private boolean isPaused() {
		PlayerService playerService = PlayerServiceHelper.getService();
		return playerService != null && mCurrentPlayer != null
				&& mCurrentPlayer.isSame(playerService.getCurrentItem())
				&& playerService.getPlayState() == PlayerStates.PlayState.PAUSED;
	}

	// 直接停止
	private void stopPlay() {
		// Unlike pausePlay, this also stops a paused item. It never touches playback that belongs
		// to another item.
		PlayerService playerService = PlayerServiceHelper.getService();
		if (playerService != null && mCurrentPlayer != null && mCurrentPlayer.isSame(playerService.getCurrentItem())) {
			PlayerStates.PlayState playstate = playerService.getPlayState();
			if (playstate == PlayerStates.PlayState.OPENING || playstate == PlayerStates.PlayState.PLAYING
					|| playstate == PlayerStates.PlayState.PREPARE || playstate == PlayerStates.PlayState.PAUSED) {
				playerService.stop();
			}
		}
	}

	// 加载中直接停止，播放中暂停
	private void pausePlay() {
		// A click during loading (OPENING or PREPARE) cancels with stop, while PLAYING pauses; any
		// other state is left alone.
		PlayerService playerService = PlayerServiceHelper.getService();
		if (playerService != null && mCurrentPlayer != null && mCurrentPlayer.isSame(playerService.getCurrentItem())) {
			PlayerStates.PlayState playstate = playerService.getPlayState();
			if (playstate != PlayerStates.PlayState.OPENING && playstate != PlayerStates.PlayState.PREPARE) {
				if (playstate == PlayerStates.PlayState.PLAYING) {
					playerService.pause();
				}
			} else {
				playerService.stop();
			}
		}
	}

	/**
	 * 判断是否退出当前界面，返回true表示弹出了确认框
	 */
	private boolean showExitDialog() {
		// Returns true when the confirm dialog was shown, so callers do not finish the activity
		// themselves. The dialog appears only when the box is non-empty and differs from the text
		// the screen opened with. Confirming saves a draft holding the text, speaker, music and
		// speed, which matches what checkDraft restores.
		boolean hasShow = false;
		StatisticsHelper.onEvent(this, "005001_01");
		final String text = mEditText.getText().toString();
		if (StringUtil.isNotEmpty(text) && !text.equals(mOriginText)) {// 编辑框不为空，并且与初始文本不同
			AskDialog confirmExitDlg = new AskDialog(this, getString(R.string.exit_create_tips), null,
					"\u786e\u8ba4", "\u6682\u4e0d\u9000\u51fa", false);
			confirmExitDlg.setListener(new AskDialog.OnAskDlgListener() {

				@Override
				public void onPositiveBtnListener() {
					// 保存草稿
					SynthInfo backup = new SynthInfo();
					backup.speaking_text = text;
					CacheHelper.saveDraft(new DraftInfo(mSpeaker, mBgMusic, backup, mSpeed));
					stopPlay();
					finish();
				}

				@Override
				public void onNegativeBtnListener() {
				}

			});
			confirmExitDlg.show();
			hasShow = true;
		}
		return hasShow;
	}

	private void refreshEditText() {
		// Setting the plain toString() copy back removes the ForegroundColorSpan left by
		// highlightSegment, while keeping the cursor where it was.
		int selectionStart = mEditText.getSelectionStart();
		String text = mEditText.getText().toString();
		mEditText.setText("");
		mEditText.setText(text);
		mEditText.setSelection(selectionStart);
	}

	/**
	 * 得到真正的最大索引，超出字数上限的片段会被截断
	 */
	private int getRealMaxIndex() {
		// Returns how many segments fit into mMaxSynthLength, counting play text without [pN]
		// tags. Example with limit 10: "abcdef" counts 6, then "ghijk[p1000]" would make 11. The
		// trim loop removes "[p1000]" (still 11), then one character, leaving "ghij" and exactly
		// 10. The segment is trimmed in place, mTextCut is set, and 2 is returned. A limit of 0 or
		// less means no limit.
		int maxIndex = 0;
		mTextCut = false;
		if (mSegments != null) {
			AppBaseConfigResult configResult = CacheHelper.getAppBaseConfig();
			mMaxSynthLength = configResult != null ? configResult.temp_worsk_synth_max_len : 20000;
			if (mMaxSynthLength > 0) {// 有最大长度限制
				maxIndex = mSegments.size();
				int seqLength = 0;
				for (int index = 0; index < maxIndex; index++) {
					TextSegment segment = mSegments.get(index);
					String playText = segment.playText;
					int length = TextPatternUtil.removeMatches(playText, "\\[p([0-9]+)\\]").length();
					// An exact fit stops here. The cut flag is set only when later segments are
					// being dropped.
					if (seqLength + length == mMaxSynthLength) {// 刚满足要求
						if (index < maxIndex - 1) {
							mTextCut = true;
						}
						return index + 1;
					}
					boolean cutted = false;
					// Trims from the tail: a whole 6-character "[p500]" tag, or a whole
					// 7-character "[p1000]" or "[p2000]" tag, otherwise one character at a time,
					// until the running total fits.
					while (seqLength + length > mMaxSynthLength) {// 尾巴上有长度多余的需要处理
						if (playText.endsWith("[p500]")) {
							playText = playText.substring(0, playText.length() - 6);
						} else if (!playText.endsWith("[p1000]") && !playText.endsWith("[p2000]")) {
							playText = playText.substring(0, playText.length() - 1);
						} else {
							playText = playText.substring(0, playText.length() - 7);
						}
						length = TextPatternUtil.removeMatches(playText, "\\[p([0-9]+)\\]").length();
						cutted = true;
					}
					if (cutted) {
						segment.playText = playText;
						mTextCut = true;
						return index + 1;
					}
					seqLength += length;
				}
				return maxIndex;
			}
			maxIndex = mSegments.size();
		}
		return maxIndex;
	}

	private void cancelSpeakerQryRequest() {
		if (mSpeakerQryRequest != null) {
			mSpeakerQryRequest.cancel();
			mSpeakerQryRequest = null;
		}
	}

	/**
	 * 显示音频合成进度对话框并开始合成
	 */
	private void showSynthProgress() {
		// Cancelling the progress dialog asks for confirmation. Yes cancels the synthesis, and No
		// shows the dialog again. The paths are cleared before synthesis starts, so
		// canExportDirectly stays false until onSynthComplete fills them in.
		mSynthProgressDialog = new SynthProgressDialog(this, "");
		mSynthProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				AskDialog confirmDlg = new AskDialog(CreateWorkActivity.this, "\u7ec8\u6b62\u5408\u6210\uff1f", "",
						false);
				confirmDlg.setListener(new AskDialog.OnAskDlgListener() {

					@Override
					public void onPositiveBtnListener() {
						cancelSynth();
						if (mSynthProgressDialog != null) {
							mSynthProgressDialog = null;
						}
					}

					@Override
					public void onNegativeBtnListener() {
						if (mSynthProgressDialog != null) {
							mSynthProgressDialog.show();
						}
					}

				});
				confirmDlg.show();
			}

		});
		mSynthProgressDialog.show();
		clearSynthPaths();
		mSynthHelper = new AudioSynthHelper(this, mSynthInfo, mBgMusic, this);
		mSynthHelper.start(mUnsupportUVoice);
	}

	/**
	 * 取消合成任务
	 */
	private void cancelSynth() {
		if (mSynthHelper != null) {
			mSynthHelper.cancel();
			mSynthHelper = null;
		}
	}

	/**
	 * 校验合成结果文件是否存在，true表示本地可直接导出
	 */
	private boolean canExportDirectly() {
		// With no background music, only the TTS PCM file has to exist. With background music, its
		// MP3 and PCM files must exist as well. Because && binds tighter than ||, this reads as
		// (music set and both files exist) or no music.
		return mSynthInfo != null && FileUtils.exists(mSynthInfo.mTTSPcmPath)
				&& (mBgMusic != null && FileUtils.exists(mSynthInfo.mBgMMp3Path)
						&& FileUtils.exists(mSynthInfo.mBgMPcmPath) || mBgMusic == null);
	}

	private void clearSynthPaths() {
		if (mSynthInfo != null) {
			mSynthInfo.mTTSMp3Path = null;
			mSynthInfo.mTTSPcmPath = null;
			mSynthInfo.mBgMMp3Path = null;
			mSynthInfo.mBgMPcmPath = null;
		}
	}

	/**
	 * 关闭合成进度对话框
	 */
	private void dismissSynthProgress() {
		if (mSynthProgressDialog != null) {
			mSynthProgressDialog.dismiss();
			mSynthProgressDialog = null;
		}
	}

	/**
	 * 取消用户vip身份信息请求
	 */
	private void cancelUserInfoRequest() {
		if (mUserInfoRequest != null) {
			mUserInfoRequest.cancel();
		}
	}

	/**
	 * 取消免费作品数查询请求
	 */
	private void cancelFreeWorksRequest() {
		if (mFreeWorksRequest != null) {
			mFreeWorksRequest.cancel();
		}
	}

	private void showNetworkErrorDialog() {
		AskDialog dlg = new AskDialog(this, "\u7f51\u7edc\u4e2d\u65ad",
				"\u5f53\u524d\u4e3b\u64ad\u9700\u8981\u5728\u7f51\u7edc\u901a\u7545\u72b6\u6001\u4e0b\u4f7f\u7528",
				"\u5173\u95ed", "", false);
		dlg.setSingleButton();
		dlg.show();
	}

	private SynthInfo buildSynthInfo(boolean useHintText) {
		// Builds a fresh SynthInfo from the edit box and the current selections. With useHintText,
		// an empty box falls back to the hint. Text is filtered and then converted by
		// toSpeakingText. A missing speaker falls back to a fixed engine name. using_mode 1
		// selects the "local" engine, and anything else selects "cloud". The cache path is derived
		// from text, speaker and rate, so isSame comparisons in onExportClick change when any of
		// these change.
		String text = mEditText.getText().toString();
		String speakingText = EditTextFilter
				.filter(useHintText && StringUtil.isEmpty(text) ? mHintText : text);
		SynthInfo newSynthInfo = new SynthInfo();
		newSynthInfo.speaker_no = mSpeaker != null ? mSpeaker.speaker_no : null;
		newSynthInfo.bgmusic_no = mBgMusic != null ? mBgMusic.getMusicId() : null;
		newSynthInfo.speaking_text = TextPatternUtil.toSpeakingText(speakingText);
		newSynthInfo.speaking_rate = String.valueOf(mSpeed);
		if (mSpeaker != null) {
			newSynthInfo.speaking_volumn = mSpeaker.default_volume;
		}
		newSynthInfo.speaker_name = mSpeaker != null ? mSpeaker.speaker_name : null;
		newSynthInfo.speaker_img_url = mSpeaker != null ? mSpeaker.img_url : null;
		newSynthInfo.bgmusic_name = mBgMusic != null ? mBgMusic.music_name : null;
		newSynthInfo.mBgMHeaderTime = mBgMusic != null ? mBgMusic.getBgMHeaderTime() : 0L;
		newSynthInfo.mBgMEndTime = mBgMusic != null ? mBgMusic.getBgMEndTime() : 0L;
		newSynthInfo.mBgMVolume = mBgMusic != null ? mBgMusic.getBgMVolume() : 0.0F;
		newSynthInfo.mBgMusicUrl = mBgMusic != null ? mBgMusic.audio_url : null;
		newSynthInfo.cacheFilePath = getCacheFilePath(newSynthInfo.speaking_text, newSynthInfo.speaker_no,
				newSynthInfo.speaking_rate);
		newSynthInfo.speaker_mscname = mSpeaker != null ? mSpeaker.speaker_code : "xiaoyan";
		if (mSpeaker != null && 1 == mSpeaker.using_mode) {
			newSynthInfo.engineType = "local";
		} else {
			newSynthInfo.engineType = "cloud";
		}
		newSynthInfo.ttsResPath = getTtsResPath(newSynthInfo.speaker_mscname);
		newSynthInfo.mSynthType = mSynthType;
		newSynthInfo.mSampleId = mSampleId;
		newSynthInfo.mSampleName = mSampleName;
		if (mSpeaker != null && mSpeaker.labels != null && !mSpeaker.labels.isEmpty()) {
			newSynthInfo.mSpeakerLabel = mSpeaker.labels.get(0);
		}
		newSynthInfo.mFromType = fromType;
		return newSynthInfo;
	}

	private void queryFreeWorks(Speaker speaker) {
		cancelFreeWorksRequest();
		mFreeWorksRequest = new FreeWorksQueryRequest(new FreeWorksCallback(speaker));
		mFreeWorksRequest.postRequest(this);
	}

	/**
	 * 设置开始播放
	 */
	private void play(SynthInfo synthInfo) {
		// Sets up and starts a preview of the already-split segments. Local background music that
		// has been deleted is dropped first. Cloud speakers, when UVoice is supported, get a
		// streaming item; all others get a local item. Both start at the cursor's segment and stop
		// at mMaxIndex. If the same content is already current, this only toggles pause or resume.
		mPlayFinished = false;
		String url = getSynthServerUrl(synthInfo.speaker_no);
		PlayerService playerService = PlayerServiceHelper.getService();
		if (playerService != null) {
			mMaxIndex = getRealMaxIndex();
			if (mBgMusic != null && mBgMusic.mType == 1 && !FileUtils.exists(mBgMusic.getFilePath())) {
				showToast("\u672c\u5730\u80cc\u666f\u4e50\u5df2\u88ab\u5220\u9664");
				mBgMusic = null;
				updateBgMusicView();
				synthInfo.mBgMusicUrl = null;
			}
			SynthPlayableItem item;
			if (!isLocalEngine(synthInfo) && !mUnsupportUVoice) {
				item = new StreamSynthPlayableItem(url, this, synthInfo.mBgMusicUrl,
						StorageManager.getInstance().getBgMusicDir(),
						mBgMusic != null ? mBgMusic.getFileName() : null);
				((StreamSynthPlayableItem) item).setSegments(mSegments);
				StreamSynthParams synthParams = new StreamSynthParams(this);
				synthParams.setSynthInfo(synthInfo);
				synthParams.setMaxIndex(mMaxIndex);
				synthParams.setStartIndex(getSelectedSegmentIndex());
				((StreamSynthPlayableItem) item).setSynthParams(synthParams);
			} else {
				item = new LocalSynthPlayableItem(null, this, synthInfo.mBgMusicUrl,
						StorageManager.getInstance().getBgMusicDir(),
						mBgMusic != null ? mBgMusic.getFileName() : null, synthInfo.speaking_text,
						synthInfo.speaker_mscname, synthInfo.speaking_rate, synthInfo.engineType,
						synthInfo.ttsResPath);
				((LocalSynthPlayableItem) item).setSegments(mSegments);
				((LocalSynthPlayableItem) item).setStartIndex(getSelectedSegmentIndex());
				((LocalSynthPlayableItem) item).setMaxIndex(mMaxIndex);
			}
			if (mBgMusic != null) {
				item.setBgMusicParams(mBgMusic.getBgMHeaderTime(), mBgMusic.getBgMEndTime(), mBgMusic.getBgMVolume());
			}
			PlayerStates.PlayState playstate = playerService.getPlayState();
			PlayableItem oldPlayer = playerService.getCurrentItem();
			// 与当前播放的是同一内容时，只切换播放/暂停
			if (item.isSame(oldPlayer) && mCurrentPlayer != null && mCurrentPlayer.isSame(oldPlayer)) {
				if (playstate == PlayerStates.PlayState.OPENING || playstate == PlayerStates.PlayState.PREPARE
						|| playstate == PlayerStates.PlayState.PLAYING) {
					playerService.pause();
					return;
				}
				if (playstate == PlayerStates.PlayState.PAUSED) {
					playerService.resume();
					return;
				}
			}
			// Non-local engines get message code 15, which shows the waiting UI after 200 ms. The
			// receiver removes that message once a state change arrives.
			if (!"local".equals(synthInfo.engineType)) {
				handler.sendEmptyMessageDelayed(15, 200L);
			}
			// Stored before play() so the broadcasts that follow pass the receiver's identity
			// check.
			mCurrentPlayer = item;
			// 根据主播是否有水印播放音频水印
			// Without a cached config there is no watermark to lay, so the item plays without one.
			AppBaseConfigResult configResult = CacheHelper.getAppBaseConfig();
			if (mSpeaker.watermark && configResult != null) {
				playerService.playWithWatermark(mCurrentPlayer, configResult.wmurl, configResult.wmvolume);
			} else {
				playerService.play(mCurrentPlayer);
			}
		}
	}

	/**
	 * 去掉停顿标记
	 */
	public static String removePauseTags(String text) {
		// Removes pause tags such as the ones the pause buttons insert. Counters and length checks
		// use this so tags never count as characters.
		return TextPatternUtil.removeMatches(text, "\\[(\\d+\\.*\\d*)\u79d2\\]");
	}

	private void onPriceListResult(RequestResult result, int errorType) {
		// The reply is cached and shown only when its first entry belongs to the current speaker,
		// so a late reply for a speaker the user already left is discarded.
		cancelPriceRequest();
		if (errorType == 0) {
			Speaker_price_listResult priceListResult = (Speaker_price_listResult) result;
			if (priceListResult.requestSuccess() && priceListResult.size() > 0) {
				SpeakerPrice price = priceListResult.speakerPrices.get(0);
				if (price != null && price.speaker_id != null && price.speaker_id.equals(mSpeaker.speaker_no)) {
					mPriceMap.put(mSpeaker.speaker_no, priceListResult);
					showPriceLabel(priceListResult);
				}
			}
		}
	}

	private void querySpeaker(boolean queryForInit) {
		// The mode is set before posting, because onSpeakerQryResult reads it when the reply
		// arrives. With no speaker nothing is sent.
		this.mQueryForInit = queryForInit;
		if (mSpeaker != null) {
			cancelSpeakerQryRequest();
			mSpeakerQryRequest = new SpeakerQryRequest(this, mSpeaker.speaker_no);
			mSpeakerQryRequest.postRequest(this);
		}
	}

	private void onSynthServerConfigResult(RequestResult result, int errorType) {
		// On success the config is cached and the same choice as in startPreview decides between
		// segmenting now and querying the speaker first.
		cancelSynthServerRequest();
		if (errorType == 1) {
			showPlayButton();
			ToastUtils.showToast(this, getResources().getString(R.string.network_exception_retry_later));
		} else if (errorType == 2) {
			showPlayButton();
			ToastUtils.showToast(this, getResources().getString(R.string.network_timeout));
		} else {
			App_cfg_synth_serverResult configResult = (App_cfg_synth_serverResult) result;
			if (configResult.requestSuccess()) {
				CacheHelper.saveSynthServerConfig(configResult);
				mSynthServerConfig = configResult;
				if (!mUnsupportUVoice && !isLocalEngine(mPlaySynthInfo)
						|| !StringUtil.isEmpty(mPlaySynthInfo.speaker_mscname)) {
					splitTextAndPlay();
				} else {
					querySpeaker(false);
				}
			} else {
				showPlayButton();
				ToastUtils.showToast(this, configResult.getMessage());
			}
		}
	}

	private void insertText(String text) {
		// Inserts at the start of the selection, so pause tags and samples land at the cursor.
		int selectionStart = mEditText.getSelectionStart();
		mEditText.getText().insert(selectionStart, text);
	}

	/**
	 * 跳转合成设置页
	 */
	private void goAdvancedSetup(boolean keepParams) {
		// keepParams is true only when exporting results that already exist. After a fresh
		// synthesis it is false, so earlier advanced settings, which onNewIntent otherwise stores
		// in mAdvancedParams, are dropped. The default work name is computed from the current
		// text.
		stopPlay();
		if (mSynthInfo != null) {
			mSynthInfo.defaultWorkName = getDefaultWorkName();
		}
		if (!keepParams) {
			mAdvancedParams = null;
		}
		startActivityForResultWithAnim(
				AdvancedSetupActivity.createIntent(this, mTag, mBgMusic, mBgMusicCategory, mSynthInfo, mSpeaker,
						mPriceMap.get(mSpeaker.speaker_no), mAdvancedParams, mScene),
				15, R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * 高亮当前播放的句子
	 */
	private void highlightSegment(int index) {
		// Highlights one segment and moves the seek bar. While our item is loading (not PLAYING or
		// PAUSED), it does nothing. Progress is index * 100 / count, so index 3 of 8 gives 37. The
		// span covers the segment's offset range. If that range no longer fits the edited text,
		// playback stops instead.
		PlayerService playerService = PlayerServiceHelper.getService();
		if (playerService != null && mCurrentPlayer != null && mCurrentPlayer.isSame(playerService.getCurrentItem())) {
			PlayerStates.PlayState playstate = playerService.getPlayState();
			if (playstate != PlayerStates.PlayState.PAUSED && playstate != PlayerStates.PlayState.PLAYING) {
				return;
			}
		}
		if (mSegments != null && index >= 0 && index < getSegmentCount()) {
			if (!mTracking) {
				int progress = index * 100 / getSegmentCount();
				mSeekBar.setProgress(progress);
			}
			TextSegment segment = mSegments.get(index);
			String totalText = mEditText.getText().toString();
			if (StringUtil.isNotEmpty(totalText) && StringUtil.isNotEmpty(segment.showText)) {
				// 获取前面所有句子的长度之和
				int preTextLength = 0;
				for (int i = 0; i < index; i++) {
					preTextLength += mSegments.get(i).showText.length();
				}
				int endIndex = segment.showText.length() + preTextLength;
				if (endIndex <= mEditText.getText().length()) {
					SpannableString spannableString = new SpannableString(totalText);
					spannableString.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.highlight_client_color)),
							preTextLength, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Clearing and then setting the spanned text runs the TextWatcher again. The
					// cursor is then placed at the segment's end.
					mEditText.setText("");
					mEditText.setText(spannableString);
					mEditText.setSelection(endIndex);
					if (index == 0) {
						mEditText.scrollTo(0, 0);
					}
				} else {
					stopPlay();
				}
			}
		}
	}

	private void updateTextCount(String text) {
		// Counts only visible characters. Above mLongTextLength (450), the work becomes synth type
		// 2; for example, 451 characters give type 2 and 450 give type 1.
		String showText = removePauseTags(text);
		int length;
		if (showText == null) {
			length = 0;
		} else {
			length = showText.length();
		}
		mTextCounter.setText(String.format("\u5b57\u6570%1$s", String.valueOf(length)));
		if (length > mLongTextLength) {
			mSynthType = 2;
		} else {
			mSynthType = 1;
		}
	}

	private void setOperateLayoutHeight(int height) {
		// Applied through message code 10, which onSizeChanged posts.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOperateLayout.getLayoutParams();
		layoutParams.height = height;
		mOperateLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 光标前的文本是否超过合成字数上限
	 */
	private boolean isOverMaxLength(String text) {
		// Counts only the visible text before the cursor. A cursor at the very end counts as 0. So
		// with 25000 characters, a cursor at 21000 reports too long, but a cursor at the end does
		// not.
		int selectionStart = mEditText.getSelectionStart();
		if (selectionStart == text.length()) {
			selectionStart = 0;
		}
		int length = selectionStart > 0 ? removePauseTags(text.substring(0, selectionStart)).length() : selectionStart;
		AppBaseConfigResult configResult = CacheHelper.getAppBaseConfig();
		mMaxSynthLength = configResult != null ? configResult.temp_worsk_synth_max_len : 20000;
		return length > mMaxSynthLength;
	}

	private void showFreeWorksDialog(int count) {
		new FreeWorksDialog(this, null, mVipClickListener, count).show();
	}

	private void requestSynthServerConfig(String speakerNo) {
		// Any earlier config request is cancelled first. onResult routes the reply to
		// onSynthServerConfigResult by request identity.
		cancelSynthServerRequest();
		mSynthServerRequest = new SynthServerConfigRequest(this, speakerNo);
		mSynthServerRequest.postRequest(this);
		showPlayWaiting();
	}

	private String getTtsResPath(String speakerMscName) {
		// Two asset resource paths joined by ";": the shared common.jet, then the speaker's own
		// file. Speaker "abc" gives "...common.jet;...abc.jet".
		return new StringBuffer()
				.append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets,
						"tts_res/tts/common.jet"))
				.append(";").append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets,
						"tts_res/tts/" + speakerMscName + ".jet"))
				.toString();
	}

	/**
	 * 获取当前发音人的合成服务器地址，获取不到时返回默认地址
	 */
	private String getSynthServerUrl(String speakerId) {
		// Falls back to the default server string when there is no speaker id, no config in memory
		// or cache, or no entry for the speaker.
		String url = null;
		if (StringUtil.isNotEmpty(speakerId)) {
			if (mSynthServerConfig == null || mSynthServerConfig.size() <= 0) {
				mSynthServerConfig = CacheHelper.getSynthServerConfig();
			}
			if (mSynthServerConfig != null && mSynthServerConfig.size() > 0) {
				url = mSynthServerConfig.getServer(speakerId);
			}
		}
		return StringUtil.isEmpty(url) ? getString(R.string.default_synth_serverurl) : url;
	}

	/**
	 * 清除缓存数据
	 */
	public static void clearCache() {
		if (sCache != null) {
			sCache.clear();
		}
	}

	/**
	 * 网络慢时提示
	 */
	private void showNetSlowTips() {
		// The first two buffering events show a toast, the third a dialog, and later events show
		// nothing. Tips are suppressed while the user drags the seek bar and until 2000 ms after
		// release, when message code 18 allows them again.
		if (mCanShowSlowTip) {
			mSlowNetCount++;
			if (mSlowNetCount < 3) {
				ToastUtils.showToast(this, getResources().getString(R.string.netslow_pleasewait));
			} else if (mSlowNetCount == 3) {
				final AskDialog tip = new AskDialog(this, "",
						getResources().getString(R.string.not_affect_work_result),
						getResources().getString(R.string.know_that), "", false);
				tip.setListener(new AskDialog.OnAskDlgListener() {

					@Override
					public void onPositiveBtnListener() {
						tip.dismiss();
					}

					@Override
					public void onNegativeBtnListener() {
					}

				});
				tip.setSingleButton();
				tip.show();
			}
		}
	}

	private int getSegmentCount() {
		// For example, mMaxIndex 0 with 5 segments gives 5, and mMaxIndex 3 gives 3.
		return mMaxIndex > 0 ? mMaxIndex : mSegments != null ? mSegments.size() : 0;
	}

	private void onForceComplete() {
	}

	private void onPlayComplete() {
		// The cut tip is shown once per cut. Setting 20000 on a bar whose max is 100 fills the
		// bar, and message code 17 resets it to 0 after 500 ms.
		if (mTextCut) {
			mTextCut = false;
			showMaxLengthTips();
		}
		mSeekBar.setProgress(20000);
		handler.sendEmptyMessageDelayed(17, 500L);
	}

	private void onEventEnter(String eventId) {
		// fromType values 0 to 3 map to fixed source labels; any other value reports an empty
		// label.
		String from = "";
		switch (fromType) {
			case 0:
				from = "\u9996\u9875";
				break;
			case 1:
				from = "\u6a21\u677f";
				break;
			case 2:
				from = "\u865a\u62df\u4e3b\u64ad";
				break;
			case 3:
				from = "\u4f5c\u54c1";
				break;
			default:
				break;
		}
		HashMap<String, String> customMap = new HashMap<>();
		customMap.put("fromtype", from);
		StatisticsHelper.onEvent(this, eventId, customMap);
	}

	/**
	 * 字数上限提示
	 */
	private void showMaxLengthTips() {
		// Shows whatever mMaxSynthLength was computed last, by isOverMaxLength or getRealMaxIndex.
		AskDialog tipsDialog = new AskDialog(this, null,
				String.format(getString(R.string.synth_maxlength_tips), mMaxSynthLength),
				"\u6211\u77e5\u9053\u4e86", null, false);
		tipsDialog.setSingleButton();
		tipsDialog.show();
	}

	private void reportEnter() {
		HashMap<String, String> customMap = new HashMap<>();
		customMap.put("sour", String.valueOf(fromType));
		// fromType 1 reports the sample as a template, fromType 3 as a work; other sources send
		// only "sour".
		if (1 == fromType) {
			customMap.put("au_tp_id", mSampleId);
			customMap.put("au_tp_n", mSampleName);
		} else if (3 == fromType) {
			customMap.put("au_w_id", mSampleId);
			customMap.put("au_w_n", mSampleName);
		}
		StatisticsHelper.onEvent(this, "005000_06", customMap);
	}

	/**
	 * 用缓存的主播信息刷新传入的主播，找不到时重新请求
	 */
	private void refreshSpeaker() {
		// Replaces the speaker from the intent with the complete cached speaker that has the same
		// speaker_no. If none is found, a silent init-mode query fills it in later.
		boolean found = false;
		if (mSpeaker != null) {
			SpeakersQryByCategResult result = CacheHelper.getSpeakersResult();
			if (result != null && result.size() > 0) {
				for (int index = 0; index < result.size(); index++) {
					if (StringUtil.isNotEmpty(mSpeaker.speaker_no)
							&& mSpeaker.speaker_no.equals(result.speakers.get(index).speaker_no)) {
						mSpeaker = result.speakers.get(index);
						found = true;
						break;
					}
				}
			}
			if (!found) {
				querySpeaker(true);
			}
		}
	}

	/**
	 * 用缓存的背景乐信息刷新传入的背景乐
	 */
	private void refreshBgMusic() {
		if (mBgMusic != null) {
			// Swaps in the cached music with the same music_id from the "-1" category result. With
			// no match, the music from the intent is kept.
			Bgmusics_qry_by_categResult result = CacheHelper.getBgMusicsResult("-1");
			if (result != null && result.size() > 0) {
				for (BgMusic music : result.bgmusics) {
					if (music != null && music.music_id.equals(mBgMusic.music_id)) {
						mBgMusic = music;
						return;
					}
				}
			}
		}
	}

	private void initView() {
		mRootView = (ResizeLayout) findViewById(R.id.rootview);
		mRootView.setOnSizeChangedListener(this);
		mGuideView = (SimpleDraweeView) findViewById(R.id.iv_guide);
		mShowGuide = SharedPrefsUtils.getSharedPrefs(this, "common_sp_name").getBoolean("create_help", true);
		// The guide overlay appears until it is first tapped. Tapping it is also what triggers
		// checkDraft, so the draft prompt waits for the guide.
		if (mShowGuide) {
			mGuideView.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(mGuideView, "res:///2130837789");
			mGuideView.setOnClickListener(this);
		} else {
			mGuideView.setVisibility(View.GONE);
		}
		mTitleLayout = findViewById(R.id.title_layout);
		mBackView = findViewById(R.id.go_back);
		mBackView.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title);
		mRightTvLayout = findViewById(R.id.rl_right_tv);
		mRightTvLayout.setOnClickListener(this);
		mRightNavIcon = (ImageView) findViewById(R.id.right_nav_icon);
		mRightNavIcon.setVisibility(View.GONE);
		mRightNavIcon.setOnClickListener(this);
		mHelpView = findViewById(R.id.iv_help);
		mHelpView.setOnClickListener(this);
		mEditLayout = findViewById(R.id.edit_layout);
		mEditText = (EditText) findViewById(R.id.edittext);
		mTextCounter = (TextView) findViewById(R.id.text_counter);
		mOperateLayout = findViewById(R.id.operate_layout);
		mTtsMenu = findViewById(R.id.tts_menu);
		mEditMenu = findViewById(R.id.edit_menu);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(this);
		mSpeedName = (TextView) findViewById(R.id.speed_name);
		mSpeedView = findViewById(R.id.speed);
		mSpeedView.setOnClickListener(this);
		mPlayBtn = (ImageView) findViewById(R.id.play_btn);
		mAnchorView = findViewById(R.id.anchor);
		mAnchorHeader = (SimpleDraweeView) findViewById(R.id.anchor_header);
		mAnchorName = (TextView) findViewById(R.id.anchor_name);
		mBgMusicView = findViewById(R.id.bgmusic);
		mBgMusicImg = (ImageView) findViewById(R.id.bgmusic_img);
		mBgMusicName = (TextView) findViewById(R.id.bgmusic_name);
		mAnchorView.setOnClickListener(this);
		mBgMusicView.setOnClickListener(this);
		mLabelView = (TextView) findViewById(R.id.label);
		mHalfSecondView = (TextView) findViewById(R.id.half_secd);
		mOneSecondView = (TextView) findViewById(R.id.secd);
		mTwoSecondView = (TextView) findViewById(R.id.two_secd);
		mHalfSecondView.setOnClickListener(this);
		mOneSecondView.setOnClickListener(this);
		mTwoSecondView.setOnClickListener(this);
		mCountLayout = findViewById(R.id.count_layout);
		mPlayView = findViewById(R.id.playview);
		mPlayView.setOnClickListener(this);
		mLoadingView = findViewById(R.id.loadingview_playwait);
		mCutView = findViewById(R.id.cut);
		mCutView.setOnClickListener(this);
		mSampleView = findViewById(R.id.sample);
		mSampleView.setOnClickListener(this);
		mSampleTextView = findViewById(R.id.tv_sample);
		mSampleTextView.setOnClickListener(this);
		mCreateTipView = findViewById(R.id.iv_create_tip);
		mCutTextView = (TextView) findViewById(R.id.tv_cut);
		mCutTextView.setOnClickListener(this);
		mCutLayout = findViewById(R.id.ll_cut);
		mCutMenu = findViewById(R.id.ll_cut_menu);
		mNoteLayout = findViewById(R.id.create_work_note_layout);
		mNoteLayout.findViewById(R.id.btn_close).setOnClickListener(mNoteCloseListener);
		mNoteTips = (TextView) mNoteLayout.findViewById(R.id.note_tips);
		mNoteTips.setText(getString(R.string.create_work_note));
		mRingLimitHint = (TextView) findViewById(R.id.ring_text_limit_hint);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Used by onCreate and again after restoring a draft. Ring scenes show a hint with the
		// maximum duration and 80% of the maximum text; for example, a maximum of 100 shows 80.
		mScene = (Scene) getIntent().getSerializableExtra(Scene.KEY);
		if (mScene != null && mScene.getIsRing() == 1) {
			mRingLimitHint.setVisibility(View.VISIBLE);
			mRingLimitHint.setText(getString(R.string.ring_text_limit_hint, mScene.getMaxTime(),
					(int) (mScene.getMaxText() * 0.8F)));
		}
		initEditText();
		updateSpeakerView();
		queryPrice();
		updateBgMusicView();
	}

	private void initEditText() {
		// Passing this as LengthCounter makes the 20000 limit count visible characters only,
		// through countLength.
		LengthInputFilter lengthFilter = new LengthInputFilter(mEditText, this, 3, 20000);
		lengthFilter.setToastEnabled(false);
		lengthFilter.setLengthCounter(this);
		mEditText.setFilters(new InputFilter[] { lengthFilter });
		mEditText.addTextChangedListener(this);
		if (mSynthInfo != null && StringUtil.isNotEmpty(mSynthInfo.speaking_text)) {
			mEditText.setText(mSynthInfo.speaking_text);
			mEditText.setSelection(mSynthInfo.speaking_text.length());
		}
		if (mScene != null && mScene.getIsRing() != 0) {
			mEditText.setHint(Html.fromHtml(
					getString(R.string.create_audio_work_ring_hint, mScene.getMaxTime())));
		} else {
			mEditText.setHint(Html.fromHtml(getString(R.string.create_audio_work_hint)));
		}
		// String.valueOf drops the Html styling, leaving a plain string that the preview can
		// speak.
		mHintText = String.valueOf(mEditText.getHint());
	}

	private void updateSpeakerView() {
		if (mSpeaker != null) {
			mAnchorName.setText(mSpeaker.speaker_name);
			if (StringUtil.isNotEmpty(mSpeaker.img_url)) {
				ImageLoader.loadImage(mAnchorHeader, mSpeaker.img_url);
			}
			// The speed is checked here because its valid range depends on the speaker.
			checkSpeed();
		}
	}

	private void updateBgMusicView() {
		if (mBgMusic != null) {
			mBgMusicName.setText(mBgMusic.music_name);
		} else {
			mBgMusicName.setText(R.string.bgmusic_default_name);
		}
	}

	private void queryPrice() {
		// The label is hidden until a price list for this speaker is known, either from mPriceMap
		// or from the request.
		mLabelView.setVisibility(View.GONE);
		if (mSpeaker != null) {
			Speaker_price_listResult result = mPriceMap.get(mSpeaker.speaker_no);
			if (result != null && result.size() > 0) {
				showPriceLabel(result);
			} else {
				cancelPriceRequest();
				mPriceRequest = new SpeakerPriceListRequest(this, mSpeaker.speaker_no, 20, 0);
				mPriceRequest.postRequest(this);
			}
		}
	}

	private void cancelPriceRequest() {
		if (mPriceRequest != null) {
			mPriceRequest.cancel();
			mPriceRequest = null;
		}
	}

	@Override
	public int countLength(String text) {
		// Text with a pause tag counts only the characters outside the tag.
		String showText = removePauseTags(text);
		return showText == null ? 0 : showText.length();
	}

	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight, int keyboardHeight,
			boolean keyboardShown) {
		int menuHeight;
		if (keyboardShown) {
			mTtsMenu.setVisibility(View.GONE);
			mEditMenu.setVisibility(View.VISIBLE);
			menuHeight = getResources().getDimensionPixelSize(R.dimen.create_editmenu_height);
			mRightTvLayout.setVisibility(View.GONE);
			mRightNavIcon.setVisibility(View.VISIBLE);
			stopPlay();
			mRingLimitHint.setVisibility(View.GONE);
		} else {
			mTtsMenu.setVisibility(View.VISIBLE);
			mEditMenu.setVisibility(View.GONE);
			menuHeight = getResources().getDimensionPixelSize(R.dimen.create_ttsmenu_height);
			mRightTvLayout.setVisibility(View.VISIBLE);
			mRightNavIcon.setVisibility(View.GONE);
		}
		handler.removeMessages(10);
		handler.sendMessageDelayed(handler.obtainMessage(10, menuHeight, 0), 10L);
	}

	public void showRingTooLongDialog(long duration, Scene scene) {
		new DurationLimitDialog(this, duration, scene.getMaxTime(), mEmptyClickListener).show();
	}

	/**
	 * Dialog id 10 is the audit loading; cancelling it cancels the pending audit.
	 */
	@Override
	public void onDialogCancel(DialogInterface dialogInterface) {
		super.onDialogCancel(dialogInterface);
		switch (((BaseDialog) dialogInterface).getDialogId()) {
			case 10:// 文本审核loading，关闭后需要取消请求
				if (mAuditHelper != null) {
					mAuditHelper.cancel();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case 10:
				setOperateLayoutHeight(msg.arg1);
				break;
			case 11:
				mSeekBar.setProgress(0);
				break;
			case 12:
				updateSpeakerView();
				queryPrice();
				break;
			case 13:// 刷新当前进度
				// obj is the boxed playing index that the receiver placed in Message.obtain.
				highlightSegment((Integer) msg.obj);
				break;
			case 15:
				showPlayWaiting();
				break;
			case 16:
				startPreview();
				break;
			case 17:
				mSeekBar.setProgress(0);
				break;
			case 18:
				mCanShowSlowTip = true;
				break;
			case 19:
				hideCreateTip();
				break;
			case 20:
				play(mPlaySynthInfo);
				break;
			case 21:
				KeyboardUtil.showKeyboard(this, mEditText);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResult(RequestResult result, int errorType) {
		if (result.getHttpRequest() == mSynthServerRequest) {
			onSynthServerConfigResult(result, errorType);
		} else if (result.getHttpRequest() == mPriceRequest) {
			onPriceListResult(result, errorType);
		} else if (result.getHttpRequest() == mSpeakerQryRequest) {
			onSpeakerQryResult((SpeakerQryResult) result, errorType);
		}
	}

	@Override
	public void onSynthComplete(final String ttsMp3Path, final String ttsPcmPath, final String bgMp3Path,
			final String bgPcmPath) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissSynthProgress();
				mSynthInfo.mTTSMp3Path = ttsMp3Path;
				mSynthInfo.mTTSPcmPath = ttsPcmPath;
				mSynthInfo.mBgMMp3Path = bgMp3Path;
				mSynthInfo.mBgMPcmPath = bgPcmPath;
				if (mScene != null && mScene.getIsRing() == 1) {// 铃声需要限制时长
					long duration = PcmUtils.getDuration(new File(ttsPcmPath).length());
					if (duration > mScene.getMaxTime() * 1000) {
						showRingTooLongDialog(duration, mScene);
						FileUtils.delete(ttsPcmPath);
					} else {
						goAdvancedSetup(false);
					}
				} else {
					goAdvancedSetup(false);
				}
			}
		});
	}

	public boolean isLocalEngine(SynthInfo info) {
		return "local".equals(info.engineType);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (editable == null) {
			updateTextCount("");
		} else {
			String text = editable.toString();
			int selectionStart = mEditText.getSelectionStart();
			// 删除停顿标记的一部分时，把整个标记删掉
			if (selectionStart < mSelectionBeforeChange) {
				String before = text.substring(0, selectionStart);
				if (before.endsWith("[0.5\u79d2")) {
					editable.delete(selectionStart - 5, selectionStart);
				} else if (before.endsWith("[1\u79d2") || before.endsWith("[2\u79d2")) {
					editable.delete(selectionStart - 3, selectionStart);
				}
			}
			updateTextCount(editable.toString());
		}
	}

	@Override
	public void onAuditResult(RequestResult result, int errorType) {
		dismissLoading();
		if (errorType == 1) {
			startSynth();
		} else if (errorType == 2) {
			startSynth();
		} else {
			CommAduitTextResult auditResult = (CommAduitTextResult) result;
			if (auditResult.requestSuccess()) {
				mAuditResult = auditResult;
				if (StringUtil.isNotEmpty(mAuditResult.checkHighrisk())) {
					mAuditHelper.showTipDialog("\u5bfc\u51fa\u5931\u8d25",
							String.format(getString(R.string.dlg_audiooutput_sensitive_content),
									mAuditResult.checkHighrisk()));
				} else {
					startSynth();
				}
			} else {
				startSynth();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		mSelectionBeforeChange = mEditText.getSelectionEnd();
	}

	@Override
	public void onSynthError(final int errorCode) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (errorCode == AudioSynthHelper.ERROR_BG_MUSIC) {
					showToastRes(R.string.bgmusic_error);
				} else if (errorCode == AudioSynthHelper.ERROR_NETWORK) {
					showToastRes(R.string.network_exception_retry_later);
				} else {
					showToastRes(R.string.works_synth_error);
				}
				dismissSynthProgress();
			}
		});
	}

	@Override
	public void onSynthProgress(final int progress) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is null once the user has confirmed cancelling.
				if (mSynthProgressDialog != null) {
					mSynthProgressDialog.setProgress(progress);
				}
			}
		});
	}

	protected void onPlayPaused() {
		mPlayBtn.setImageResource(R.drawable.createaudio_play);
		mPlayBtn.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		// The note is hidden on pause for watermarked speakers, unless the user has already closed
		// it.
		if (!sNoteClosed && mNoteLayout.getVisibility() == View.VISIBLE && mSpeaker.watermark) {
			mNoteLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 播放结束，恢复播放按钮
	 */
	protected void onPlayStopped() {
		// The guard makes the reset run once per preview. refreshEditText removes the highlight
		// span, and the seek bar returns to 0.
		if (!mPlayFinished) {
			mPlayFinished = true;
			mPlayBtn.setImageResource(R.drawable.createaudio_play);
			mPlayBtn.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			refreshEditText();
			mSeekBar.setProgress(0);
		}
		if (!sNoteClosed && mNoteLayout.getVisibility() == View.VISIBLE) {
			mNoteLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 把播放等待换成一个暂停图片
	 */
	protected void onPlaying() {
		// The watermark note is shown only while a watermarked speaker plays and the user has not
		// closed it.
		mPlayBtn.setVisibility(View.VISIBLE);
		mPlayBtn.setImageResource(R.drawable.createaudio_pause);
		mLoadingView.setVisibility(View.GONE);
		if (!sNoteClosed && mNoteLayout.getVisibility() == View.GONE && mSpeaker.watermark) {
			mNoteLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 播放出错，提示并恢复播放按钮
	 */
	protected void onPlayError() {
		ToastUtils.showLong(this, getString(R.string.playback_error));
		// The pending code 15 is removed so the waiting UI does not appear after the error.
		handler.removeMessages(15);
		mPlayBtn.setImageResource(R.drawable.createaudio_play);
		mPlayBtn.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		refreshEditText();
	}

	/**
	 * 处理加载中的事件
	 */
	protected void onPlayOpening() {
		mPlayBtn.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 11 && intent != null) {// 选择背景音乐
				BgMusic musicInfo = (BgMusic) intent.getSerializableExtra("bgmusic");
				mBgMusicCategory = (Tag) intent.getSerializableExtra("category");
				if (musicInfo != null && (mBgMusic == null || !musicInfo.music_id.equals(mBgMusic.music_id))) {
					mBgMusic = musicInfo;
					if (mSpeaker == null) {
						ToastUtils.showToast(this, getResources().getString(R.string.anchor_error));
					} else {
						refreshPlay();
					}
				}
				mBgMusic = musicInfo;
				updateBgMusicView();
			} else if (requestCode == 10 && intent != null) {// 选择主播
				Speaker artistInfo = (Speaker) intent.getSerializableExtra("speaker");
				mSpeakerTag = (Tag) intent.getSerializableExtra("tag");
				if (artistInfo != null) {
					if (mSpeaker == null || !artistInfo.speaker_no.equals(mSpeaker.speaker_no)) {
						mSpeaker = artistInfo;
						refreshPlay();
					}
					mSpeaker = artistInfo;
					mSpeed = Integer.MIN_VALUE; // 刷新主播需要重新获取语速
					updateSpeakerView();
					Speaker_price_listResult priceListResult = (Speaker_price_listResult) intent
							.getSerializableExtra("price");
					if (priceListResult != null && priceListResult.size() > 0) {
						mPriceMap.put(mSpeaker.speaker_no, priceListResult);
					}
					queryPrice();
					if (UserSession.getInstance().isLoggedIn()) {
						queryUserVipInfo(artistInfo);
					}
				}
			} else if (requestCode == 14 && intent != null) {// 选择文本样例
				TextTemplate sample = (TextTemplate) intent.getSerializableExtra("key_textsample_select");
				if (sample != null) {
					insertText(sample.text);
					handler.sendEmptyMessageDelayed(21, 100L);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == mBackView) {
			// Back closes the screen only when no exit confirmation was shown.
			if (!showExitDialog()) {
				stopPlay();
				finish();
			}
		} else if (view == mHelpView) {
			goHelp();
		} else if (view == mRightTvLayout) {
			onExportClick();
			StatisticsHelper.onEvent(this, "005022_01");
		} else if (view == mRightNavIcon) {
			// This icon is visible only while the keyboard is up. It hides the keyboard and plays
			// only non-empty text.
			KeyboardUtil.hideKeyboard(mEditText);
			if (StringUtil.isNotEmpty(mEditText.getText().toString())) {
				onPlayClick();
			}
			StatisticsHelper.onEvent(this, "005004_01");
		} else if (view == mPlayView) {
			onPlayClick();
		} else if (view == mAnchorView || view == mCreateTipView) {
			goSelectSpeaker();
			hideCreateTip();
			stopPlay();
			StatisticsHelper.onEvent(this, "005010_01");
		} else if (view == mBgMusicView) {
			goSelectBgMusic();
			stopPlay();
			StatisticsHelper.onEvent(this, "005011_01");
		} else if (view == mSpeedView) {
			showSpeedDialog();
			StatisticsHelper.onEvent(this, "005012_01");
		} else if (view == mHalfSecondView) {
			// Each pause button inserts its tag at the cursor. afterTextChanged later deletes any
			// tag that gets partly erased.
			insertText("[0.5\u79d2]");
			HashMap<String, String> customMap = new HashMap<>();
			customMap.put("pa_val", "500");
			StatisticsHelper.onEvent(this, "005008_01", customMap);
		} else if (view == mOneSecondView) {
			insertText("[1\u79d2]");
			HashMap<String, String> customMap = new HashMap<>();
			customMap.put("pa_val", "1000");
			StatisticsHelper.onEvent(this, "005008_01", customMap);
		} else if (view == mTwoSecondView) {
			insertText("[2\u79d2]");
			HashMap<String, String> customMap = new HashMap<>();
			customMap.put("pa_val", "2000");
			StatisticsHelper.onEvent(this, "005008_01", customMap);
		} else if (view == mCutView || view == mCutTextView) {
			if (mCutMenu.getVisibility() != View.VISIBLE) {
				mCutMenu.setVisibility(View.VISIBLE);
			}
			KeyboardUtil.showKeyboard(this, mEditText);
			stopPlay();
			if (view == mCutView) {
				StatisticsHelper.onEvent(this, "005013_01");
			} else if (view == mCutTextView) {
				StatisticsHelper.onEvent(this, "005007_01");
			}
		} else if (view == mSampleView || view == mSampleTextView) {
			goTextSample();
			stopPlay();
			if (view == mSampleTextView) {
				StatisticsHelper.onEvent(this, "005006_01");
			} else if (view == mSampleView) {
				StatisticsHelper.onEvent(this, "005009_01");
			}
		} else if (view == mGuideView) {
			mGuideView.setVisibility(View.GONE);
			ImageReleaseUtil.release(mGuideView);
			// Dismissing the guide frees its image, records that the guide was seen, and then runs
			// the draft check that onCreate skipped.
			SharedPrefsUtils.getSharedPrefs(this, "common_sp_name").edit().putBoolean("create_help", false).apply();
			checkDraft();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.create_layout);
		initView();
		Intent intent = getIntent();
		mSynthInfo = (SynthInfo) intent.getSerializableExtra("synthinfo");
		mSpeaker = (Speaker) intent.getSerializableExtra("anchor");
		refreshSpeaker();
		mBgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
		refreshBgMusic();
		mSpeed = intent.getIntExtra("rate", Integer.MIN_VALUE);
		mSampleId = intent.getStringExtra("sampleid");
		mSampleName = intent.getStringExtra("samplename");
		mTag = (Tag) intent.getSerializableExtra("tag");
		Speaker_price_listResult priceListResult = (Speaker_price_listResult) intent.getSerializableExtra("price");
		if (priceListResult != null && priceListResult.size() > 0 && mSpeaker != null) {
			mPriceMap.put(mSpeaker.speaker_no, priceListResult);
		}
		fromType = intent.getIntExtra("fromtype", 0);
		if (mLabelHelper == null) {
			mLabelHelper = new LabelViewHelper(this);
		}
		parseIntentData();
		mDefaultSpeaker = mSpeaker;
		if (mSynthInfo != null) {
			mOriginText = mSynthInfo.speaking_text;
		}
		initData();
		registerPlayerReceiver();
		if (!mShowGuide) {
			checkDraft();
		}
		reportEnter();
		if (UserSession.getInstance().isLoggedIn()) {
			queryUserVipInfo(mSpeaker);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterPlayerReceiver();
		stopPlay();
		cancelSpeakerQryRequest();
		cancelPriceRequest();
		cancelSynth();
		cancelSynthServerRequest();
		cancelUserInfoRequest();
		cancelFreeWorksRequest();
		if (mAuditHelper != null) {
			mAuditHelper.cancel();
		}
		StorageManager pathManager = StorageManager.getInstance();
		pathManager.deleteDir(new File(pathManager.getSynthCacheDir(this)));
		pathManager.deleteDir(new File(pathManager.getTempDir()));
	}

	/**
	 * 需要处理返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		// Returning true consumes Back while the exit confirmation is open. Otherwise the preview
		// stops and default handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK && evt.getAction() == KeyEvent.ACTION_DOWN) {
			if (showExitDialog()) {
				return true;
			}
			stopPlay();
		}
		return super.onKeyDown(keyCode, evt);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			mBgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
			if (mBgMusic != null) {
				if (mSynthInfo != null) {
					mSynthInfo.bgmusic_name = mBgMusic.music_name;
					mSynthInfo.bgmusic_no = mBgMusic.music_id;
					mSynthInfo.mBgMMp3Path = mBgMusic.getFilePath();
					mSynthInfo.mBgMPcmPath = mBgMusic.mPcmPath;
					mSynthInfo.mBgMHeaderTime = mBgMusic.getBgMHeaderTime();
					mSynthInfo.mBgMEndTime = mBgMusic.getBgMEndTime();
					mSynthInfo.mBgMVolume = mBgMusic.getBgMVolume();
					mSynthInfo.mBgMusicUrl = mBgMusic.audio_url;
				}
				mBgMusicName.setText(mBgMusic.music_name);
			} else {
				mBgMusicName.setText(R.string.bgmusic_default_name);
			}
			mAdvancedParams = (AdvancedParams) intent.getSerializableExtra("advanced_setup_params");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPagePause();
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		this.mSeekProgress = progress;
		if (fromUser) {
			int index = getSegmentCount() * this.mSeekProgress / 100;
			if (mSeekIndex != index) {
				highlightSegment(index);
				mSeekIndex = index;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPageResume();
		// Start of the time that reportExport reports as "dur".
		mResumeTime = System.currentTimeMillis();
		StatisticsHelper.onEvent(this, "005000_21");
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		mTracking = true;
		mCanShowSlowTip = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		PlayerService playerService = PlayerServiceHelper.getService();
		if (playerService != null && mCurrentPlayer != null && mCurrentPlayer.isSame(playerService.getCurrentItem())) {
			PlayerStates.PlayState playstate = playerService.getPlayState();
			if (playstate == PlayerStates.PlayState.PLAYING || playstate == PlayerStates.PlayState.PAUSED) {
				playerService.seekTo(mSeekProgress);
			}
		}
		mTracking = false;
		handler.sendEmptyMessageDelayed(18, 2000L);
	}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
	}

	private class FreeWorksCallback extends SpeakerRequestListener {

		FreeWorksCallback(Speaker speaker) {
			super(speaker);
		}

		@Override
		public void onResult(RequestResult result, int errorType) {
			CreateWorkActivity.this.dismissLoading();
			FreeWorksQueryResult freeWorksResult = (FreeWorksQueryResult) result;
			if (errorType == 0 && freeWorksResult.requestSuccess() && VipChecker.isVipFreeSpeaker(getSpeaker())) {
				CreateWorkActivity.this.showFreeWorksDialog(freeWorksResult.count);
			} else {
				CreateWorkActivity.this.showNetworkErrorDialog();
			}
		}

	}

	private class VipInfoCallback extends SpeakerRequestListener {

		VipInfoCallback(Speaker speaker) {
			super(speaker);
		}

		@Override
		public void onResult(RequestResult result, int errorType) {
			UserVipInfoRequestResult vipResult = (UserVipInfoRequestResult) result;
			if (errorType == 0) {
				if (!VipChecker.isVip(vipResult) && VipChecker.isVipFreeSpeaker(getSpeaker())) {
					CreateWorkActivity.this.queryFreeWorks(getSpeaker());
				} else {
					CreateWorkActivity.this.dismissLoading();
				}
			} else {
				CreateWorkActivity.this.dismissLoading();
				CreateWorkActivity.this.showNetworkErrorDialog();
			}
		}

	}

	private class PlayerStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			PlayerService playerService = PlayerServiceHelper.getService();
			if (action != null && playerService != null) {
				PlayableItem player = playerService.getCurrentItem();
				if (player == mCurrentPlayer && "com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
					onPlayStopped();
					onPlayComplete();
				} else if (mCurrentPlayer != null && player != null && player == mCurrentPlayer) {
					if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
						// A state reached: the 200 ms waiting UI of play() is no longer due.
						handler.removeMessages(15);
						PlayerStates.PlayState playstate = PlayerStates.PlayState
								.valueOf(intent.getStringExtra("playstate"));
						if (playstate == null) {
							onPlayStopped();
						} else {
							switch (playstate) {
								case PAUSED:
									onPlayPaused();
									break;
								case OPENING:
									onPlayOpening();
									break;
								case PLAYING:
									onPlaying();
									break;
								default:
									break;
							}
						}
					} else if ("com.iflytek.somusicbeta.buffering".equals(action)) {// 缓冲中显示播放等待
						showNetSlowTips();
						showPlayWaiting();
					} else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
						onPlayStopped();
						onPlayComplete();
					} else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
						onForceComplete();
					} else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
						onPlayError();
					} else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
						intent.getIntExtra("volumevalue", 0);
					} else if (!"com.iflytek.somusicbeta.playbackprepare".equals(action)
							&& !"com.iflytek.woting.phone".equals(action)) {
						if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {// 收到eof消息之后，恢复录制缓存文件
							// At the end of the stream, the recording file replaces the cache file
							// and both paths are cleared, so this runs at most once per pair.
							if (mCacheFilePath != null && mRecordFilePath != null) {
								File cacheFile = new File(mCacheFilePath);
								if (cacheFile.exists()) {
									cacheFile.delete();
								}
								File recordFile = new File(mRecordFilePath);
								if (recordFile.exists()) {
									recordFile.renameTo(cacheFile);
								}
								mCacheFilePath = null;
								mRecordFilePath = null;
							}
						} else if ("com.iflytek.somusicbeta.streamdata_playingindex".equals(action)) {// 刷新当前播放句子
							int playIndex = intent.getIntExtra("playing_index", 0);
							// Only the latest playing index is highlighted: the previous pending
							// code 13 is removed, and the new one waits 500 ms.
							handler.removeMessages(13);
							handler.sendMessageDelayed(
									Message.obtain(handler, 13, playIndex), 500L);
						}
					}
				} else {
					onPlayStopped();
				}
			}
		}
	}
}

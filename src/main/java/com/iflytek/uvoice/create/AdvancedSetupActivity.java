/*
 * Runs a screen where a synthesized voice track is laid over a chosen background music clip. The
 * user trims the music with two drag handles, slides the voice along it, loops it with gaps, fades
 * and sets the volume, previews the mix and then saves. Loading runs on background threads (ffmpeg
 * to PCM, waveform decoding) and reports back through handler messages, which set durations,
 * repeat counts and waveform views before pixel ranges are laid out. Pixel positions on the music
 * waveform and millisecond times are kept in step through msToPx and pxToMs, and the resulting
 * times feed both the local AudioMixer preview and the pause markers in the text sent for
 * synthesis. Playback goes through a shared PlayerService whose state arrives as local broadcasts;
 * saving chains a synthesis request, a pay order request, an optional final mix and the pay order
 * screen.
 */
package com.iflytek.uvoice.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.audiomix.AudioMixTask;
import com.iflytek.audiomix.AudioMixer;
import com.iflytek.base.audio.AudioConverter;
import com.iflytek.base.common.ScreenInfo;
import com.iflytek.base.common.StorageManager;
import com.iflytek.base.utils.DensityUtils;
import com.iflytek.base.utils.DeviceUtils;
import com.iflytek.base.utils.FileUtils;
import com.iflytek.base.utils.Md5Utils;
import com.iflytek.base.utils.PcmUtils;
import com.iflytek.base.utils.SharedPrefsUtils;
import com.iflytek.base.utils.StringUtil;
import com.iflytek.base.utils.TimeUtils;
import com.iflytek.base.utils.ToastUtils;
import com.iflytek.base.utils.log.Logger;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.SynthTextHelper;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.NoTouchWaveformView;
import com.iflytek.controlview.ScrollFrameLayout;
import com.iflytek.controlview.ScrollImageView;
import com.iflytek.controlview.WaveformView;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.controlview.dialog.AskDialog;
import com.iflytek.controlview.sound.SoundFile;
import com.iflytek.domain.session.UserSession;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.ffmpeg.FFMPEGCoder;
import com.iflytek.musicplayer.FileTrack;
import com.iflytek.musicplayer.PcmTrack;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlayerStates.PlayState;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.create.pay.PayOrderActivity;
import com.iflytek.uvoice.helper.AppHelper;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.StatisticsHelper;
import com.iflytek.uvoice.http.request.WorksSynthAddRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderGenRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.utils.H5UrlHelper;
import com.iflytek.widget.DurationLimitDialog;
import com.uvoice.chinesepeiyin.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AdvancedSetupActivity extends AnimationActivity
{
	/**
	 * WAV made from the voice PCM when no voice MP3 exists, so SoundFile can decode it for the
	 * waveform; onDestroy deletes it.
	 */
	private final static String	tempTtsWavPath	= StorageManager.getInstance().getTempDir() + "ttswavetemp.wav";

	private final static long	defaultDevideDuration	= 3000;	// 默认用户间隔符时间3s
	private final static int	alphaDuration	= 2000;			// 声音渐变持续时间2s
	private final static int	waveDivideWidth	= 8;			// dp 分隔符宽度
	private final static int	leftEdgeWidth	= 6;			// dp 左侧空白宽度
	private final static int	halfHandlerWidth	= 7;			// dp 拖动图宽度的一半

	/**
	 * Handler message codes; background loaders and delayed remix requests post these, and
	 * onHandleMessage runs them on the UI thread.
	 */
	private final static int	MSG_BGMUSIC_LOAD_FAILED			= 10;
	private final static int	MSG_BGMUSIC_LOAD_SUCCEED		= 11;
	private final static int	MSG_TTS_LOAD_FAILED				= 12;
	private final static int	MSG_TTS_LOAD_SUCCEED			= 13;
	private final static int	MSG_BGM_PCM_CONVERT_COMPLETED	= 14;
	private final static int	MSG_START_MIX					= 16;

	/**
	 * REQUEST_LOADING_ID_BGMUSIC is a loading dialog id matched in onDialogCancel and
	 * onDialogTimeout; the others are activity request codes matched in onActivityResult.
	 */
	private final static int	REQUEST_LOADING_ID_BGMUSIC	= 10;
	private final static int	REQUEST_PAYORDER			= 13;
	private final static int	REQUEST_BGMUSIC_SELECT		= 50;
	private final static int	REQUEST_LOGIN				= 51;

	/**
	 * Intent extra keys shared with the screens this one starts or returns to, so both sides must
	 * use the same strings.
	 */
	private final static String	KEY_TAG					= "tag";
	private final static String	KEY_BGMUSIC				= "bgmusic";
	private final static String	KEY_PRICERESULT			= "priceresult";
	private final static String	KEY_PRICE				= "price";
	private final static String	KEY_CATEGORY			= "category";
	private final static String	KEY_SYNTHINFO			= "synthinfo";
	private final static String	KEY_ANCHOR				= "anchor";
	private final static String	KEY_ADVANCEDSETUPPARAMS	= "advanced_setup_params";
	private final static String	KEY_PAYORDER			= "payorder";
	private final static String	KEY_SAMPLEID			= "sampleid";
	private final static String	KEY_SAMPLENAME			= "samplename";
	private final static String	KEY_PRE_LOGIN			= "pre_login";
	private final static String	KEY_FROMTYPE			= "fromtype";
	private final static String	KEY_WORKID				= "workid";
	private final static String	KEY_SPEAKERLABEL		= "speakerlabel";

	/**
	 * Broadcast actions from the player service, received through LocalBroadcastManager by
	 * PlaybackStateReceiver.
	 */
	private final static String	PLAYSTATE_CHANGED		= "com.iflytek.somusicbeta.playstatechanged";
	private final static String	PLAYBACK_COMPLETE		= "com.iflytek.somusicbeta.playbackcomplete";
	private final static String	PLAYBACK_ERROR			= "com.iflytek.somusicbeta.playbackerror";
	private final static String	VOLUME_CHENGED			= "com.iflytek.somusicbeta.volchenged";
	private final static String	BUFFERING				= "com.iflytek.somusicbeta.buffering";
	private final static String	PLAYBACK_PREPARE		= "com.iflytek.somusicbeta.playbackprepare";
	private final static String	PHONE_CALLING			= "com.iflytek.woting.phone";
	private final static String	STREAMDATA_END			= "com.iflytek.somusicbeta.streamdata_end";
	private final static String	STREAMDATA_PLAYINGINDEX	= "com.iflytek.somusicbeta.streamdata_playingindex";
	private final static String	MESSAGE_FORCE_MCOMPLETE	= "com.iflytek.somusicbeta.forcemusiccomplete";

	private String				workName;							// 作品名称
	private boolean				preLogin;						// true：点击保存时已登录
	private boolean				refreshPending;					// 背景音乐重复次数变化后，加载完成时重新播放
	private boolean				resetLastParams;				// 加载之前保存的设置
	/**
	 * Count of edit actions on this screen; reportEditAction raises it, resetParams sets it to
	 * zero, and backToCreateWork reports it.
	 */
	private int					modifyCount;

	private Tag					tag;
	private Tag					category;						// 背景音乐分类
	private Speaker				speaker;
	private BgMusic				bgMusic;						// 最终使用的背景音乐
	private SynthInfo			synthInfo;
	private Speaker_price_listResult		priceResult;
	private Scene				scene;

	/**
	 * Voice file paths taken from synthInfo; the PCM path feeds the mixer, the duration math and
	 * the mix cache key.
	 */
	private String				ttsMp3Path;
	private String				ttsPcmPath;
	private long				ttsPcmDuration;					// 干声pcm总时长
	private SoundFile			ttsSoundFile;
	private int					ttsWaveWidth;					// -1 表示没有背景音，否则为一遍干声波形图的宽度
	/**
	 * Divider width in pixels used when the voice container was last rebuilt, compared in
	 * refreshTtsLayout to decide whether only the dividers need resizing.
	 */
	private int					dividerWidth;
	/**
	 * ttsLoading and bgMusicLoading together decide when the shared loading dialog may close: each
	 * load success dismisses it only if the other load is not still running.
	 */
	private boolean				ttsLoading;
	private int					ttsCount				= 1;	// 干声重复次数：1
	private long				devideDuration			= defaultDevideDuration;

	private String				bgMusicMp3Path;
	private String				bgMusicPcmPath;
	private long				bgMusicPcmDuration;				// 背景音pcm总时长
	private SoundFile			bgMusicSoundFile;
	private boolean				bgMusicLoading;
	private int					bgMusicCount			= 1;	// 背景音乐重复次数：1
	private long				bgMusicStartTime;				// 背景音乐开始时间
	private long				bgMusicEndTime;					// 背景音乐结束时间
	/**
	 * Pixel x of the selection edges on the music waveform, in the same coordinates as
	 * getWaveStart, so a start equal to getWaveStart means the music's first millisecond.
	 */
	private int					bgMusicStartPos;
	private int					bgMusicEndPos;
	/**
	 * Touch x recorded on ACTION_DOWN and shared by both drag handles, since only one handle is
	 * dragged at a time.
	 */
	private float				touchDownX;

	/**
	 * Waveform views for each voice pass are cached here by pass index, so rebuilding the
	 * container after a count change reuses earlier views instead of inflating new ones.
	 */
	private List<NoTouchWaveformView> waveViews				= new ArrayList<NoTouchWaveformView>();
	private List<ImageView>		dividerViews			= new ArrayList<ImageView>();

	private int					ttsStartPos;					// 干声起始位置
	private int					ttsEndPos;						// 干声结束位置
	private int					alphaInWidth;					// 渐变区域宽度
	private long				ttsStartMs;					// 干声开始时间
	private long				ttsEndMs;
	private float				bgMusicVolume			= 0.5f;	// 背景音乐音量值
	/**
	 * Editable settings that are updated as the user works and handed back to the create screen or
	 * the pay order screen.
	 */
	private AdvancedParams advancedParams;
	/**
	 * Settings received in the intent; when present they are applied once on load through
	 * resetLastParams, and the values here are not changed by edits.
	 */
	private AdvancedParams		savedParams;
	/**
	 * Mix key recorded by the last goToPayOrder; checkAndSave compares against it to reuse the
	 * earlier synthesis or order when nothing changed.
	 */
	private String				lastMixKey;

	private AudioMixer			mixTask;
	/**
	 * Mix purpose read by MixFileTask and PlaybackErrorTask: 1 plays the result as a preview, 2
	 * checks its length and opens the pay order screen.
	 */
	private int					synthMode;
	private WorksSynthAddRequest	synthTask;
	private Works_synth_addResult synthResult;
	private PayOrderGenRequest	payOrderTask;
	private Pay_order_genResult	payOrderResult;

	private boolean				cancelled;		// 加载被取消

	/**
	 * Paddings in pixels used to shift scrollImage margins so its bounds line up with waveform
	 * pixel positions.
	 */
	private int					leftMarginPad			= 0;
	private int					rightMarginPad			= 0;
	/**
	 * Playback position as a percent from 0 to 100, shared by the player seek bar and scrollImage
	 * and applied to the next mix playback in playFile.
	 */
	private int					bgMusicSeekProgress;
	/**
	 * True while the user holds the player seek bar, so the progress timer does not move the bar
	 * under the finger.
	 */
	private boolean				seekTracking;

	// 播放声音
	private PlayableItem			ttsPlayer;
	/**
	 * bgMusicPlayer previews the raw music file around a handle, while ttsPlayer holds the track
	 * started by playFile; PlaybackStateReceiver tells them apart by comparing references with the
	 * service's current item.
	 */
	private FileTrack 			bgMusicPlayer;
	/**
	 * Millisecond window of the handle preview on the repeated music timeline, set by
	 * startPreview; playEndMs stops the preview in updatePlayerHandles.
	 */
	private int					playStartMs;
	private int					playEndMs;
	/**
	 * Set once the music preview has been seeked to playStartMs, so later PLAYING broadcasts do
	 * not seek it again.
	 */
	private boolean				bgMusicSeeked;
	private PlaybackStateReceiver		playStateReceiver;

	// 调节音量后，保存当前播放进度
	private int					pendingSeekProgress;

	// 进度条相关
	private ProgressTimer		progressTimer;

	/**
	 * Length in ms of the item the player service reports; updateProgressTask divides by it to get
	 * a percent.
	 */
	private int					totalDuration;
	private String				totalDurationText;

	/**
	 * Width of the left drag handle, used to place it so its right edge meets bgMusicStartPos.
	 */
	private int					handleWidth;

	private TextView			bgMusicNameView;
	private View				selectBgMusicView;
	private View				leftDragView;
	private View				rightDragView;
	private ImageView			textLoopView;
	private ImageView			alphaView;
	private View				textLoopLayout;
	private View				bgVolumeLayout;
	private View				decreaseVolumeLayout;
	private LinearLayout		bgMusicWaveContainer;
	private WaveformView		bgMusicWaveform;
	private SeekBar				volumeSeekBar;
	private LinearLayout		ttsWaveContainer;
	private View				dividerLayout;
	private TextView			devideText;
	private SeekBar				playerSeekBar;
	private TextView			timeStartText;
	private TextView			timeEndText;
	private TextView			noteTipsText;
	private View				loadingView;
	private ImageView			playButton;
	private ScrollFrameLayout	ttsScrollLayout;
	private View				leftMoveView;
	private View				rightMoveView;
	private ScrollImageView		scrollImage;
	private TextView			bgMusicDurText;
	private TextView			bgMusicStartText;
	private TextView			bgMusicEndText;
	private TextView			ttsStartText;
	private TextView			ttsEndText;
	private SimpleDraweeView	guideImage1;
	private SimpleDraweeView	guideImage2;
	private SimpleDraweeView	guideImage3;
	private SimpleDraweeView	guideImage4;
	private View				resetView;
	private View				createWorkNoteLayout;

	// 回调
	private RequestListener payOrderCallback	= new RequestListener()
	{
		@Override
		public void onResult(RequestResult result, int errorType)
		{
			// The request reference is dropped before handling the result, so a later save starts
			// a fresh request.
			cancelPayTask();
			// errorType 1 and 2 show the network error and timeout messages; any other value
			// treats result as a server response.
			if (errorType == 1)
			{
				dismissLoading();
				ToastUtils.showLong(
						AdvancedSetupActivity.this,
						getResources().getString(
								R.string.network_exception_retry_later));
			}
			else if (errorType == 2)
			{
				dismissLoading();
				ToastUtils.showLong(
						AdvancedSetupActivity.this,
						getResources().getString(R.string.network_timeout));
			}
			else
			{
				// A successful order is kept in payOrderResult, so a repeated save with an
				// unchanged mix key goes straight to goToPayOrder.
				Pay_order_genResult orderResult = (Pay_order_genResult) result;
				if (orderResult.requestSuccess())
				{
					payOrderResult = orderResult;
					goToPayOrder();
				}
				else
				{
					dismissLoading();
					ToastUtils.showLong(AdvancedSetupActivity.this,
							orderResult.getMessage());
				}
			}
		}
	};

	private RequestListener synthCallback		= new RequestListener()
	{
		@Override
		public void onResult(RequestResult result, int errorType)
		{
			cancelSynthTask();
			if (errorType == 1)
			{
				dismissLoading();
				ToastUtils.showLong(
						AdvancedSetupActivity.this,
						getResources().getString(
								R.string.network_exception_retry_later));
			}
			else if (errorType == 2)
			{
				dismissLoading();
				ToastUtils.showLong(
						AdvancedSetupActivity.this,
						getResources().getString(R.string.network_timeout));
			}
			else
			{
				Works_synth_addResult addResult = (Works_synth_addResult) result;
				// A success without temp_works_id counts as failure, because submitPayOrder and
				// openPayOrder both need that id.
				if (addResult.requestSuccess()
						&& StringUtil.isNotEmpty(addResult.temp_works_id))
				{
					synthResult = addResult;
					submitPayOrder();
				}
				else
				{
					dismissLoading();
					ToastUtils.showLong(AdvancedSetupActivity.this,
							addResult.getMessage());
				}
			}
		}
	};

	private OnClickListener onNoteCloseClick = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The flag is static on CreateWorkActivity, so the playback handlers here stop showing
			// the note once the user closes it.
			CreateWorkActivity.sNoteClosed = true;
			createWorkNoteLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * The guide is a chain of four images: each tap hides the current one and shows and loads the
	 * next.
	 */
	private OnClickListener onGuide1Click = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			guideImage1.setVisibility(View.GONE);
			guideImage2.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(guideImage2, "res:///2130837590");
		}
	};

	private OnClickListener onGuide2Click = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			guideImage2.setVisibility(View.GONE);
			guideImage3.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(guideImage3, "res:///2130837591");
		}
	};

	private OnClickListener onGuide3Click = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			guideImage3.setVisibility(View.GONE);
			guideImage4.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(guideImage4, "res:///2130837592");
		}
	};

	private OnClickListener onGuide4Click = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			guideImage4.setVisibility(View.GONE);
			// Storing false makes bindViews skip the guide on later visits.
			SharedPreferences sp = SharedPrefsUtils.getSharedPrefs(v.getContext(), "common_sp_name");
			sp.edit().putBoolean("advance_help", false).apply();
		}
	};

	/**
	 * Moves the selection start while keeping the selection at least one voice pass plus both fade
	 * widths long.
	 */
	private OnTouchListener leftDragListener	= new OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The handle itself is moved by offsetLeftAndRight, so x is measured relative to a
			// view that follows the finger and dx stays the step since the last move.
			float x = event.getX();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				stopPlayback();
				touchDownX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: end 600 px, voice width 300 px, fade width 40 px allow a start no
				// further right than 600 - 300 - 80 = 220 px.
				int dx = (int) (x - touchDownX);
				int newPos = bgMusicStartPos + dx;
				if (newPos <= bgMusicEndPos - ttsWaveWidth - alphaInWidth * 2
						&& !isOutOfWave(newPos))
				{
					leftDragView.offsetLeftAndRight(dx);
					bgMusicStartPos = newPos;
					updateStartHandle();
					Logger.debug("cyli8", "bgMusicStartPos = " + bgMusicStartPos);
					updatePlayerHandles();

					// When the start passes the voice start, the voice layout is pushed right so
					// it stays inside the music plus the fade-in.
					if (bgMusicStartPos >= ttsStartPos)
						ttsScrollLayout.moveRight(dx + alphaInWidth);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing the handle plays the first 2 s of the new selection.
				startPreview(true);
				
				reportEditAction("2");

				if (bgMusicStartPos >= ttsStartPos)
					ttsScrollLayout.moveRight((int) (x - touchDownX + alphaInWidth));
				break;
			default:
				break;
			}

			return true;
		}
	};

	/**
	 * Mirror of the left handle for the selection end, with the same minimum length rule.
	 */
	private OnTouchListener rightDragListener	= new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			float x = event.getX();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				touchDownX = x;
				stopPlayback();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (x - touchDownX);
				int newPos = bgMusicEndPos + dx;
				// Example: start 100 px, voice width 300 px, fade width 40 px keep the end at 480
				// px or more.
				if (newPos >= bgMusicStartPos + ttsWaveWidth + alphaInWidth * 2
						&& !isOutOfWave(newPos))
				{
					rightDragView.offsetLeftAndRight(dx);
					bgMusicEndPos = newPos;
					updateEndHandle();
					updatePlayerHandles();

					// When the end passes the voice end, the voice layout is pulled left so it
					// stays inside the music minus the fade-out.
					if (bgMusicEndPos <= ttsEndPos)
						ttsScrollLayout.moveRight(dx - alphaInWidth);
				}
				break;
			case MotionEvent.ACTION_UP:
			{
				// Releasing the handle plays the last 2 s of the selection.
				startPreview(false);
				reportEditAction("3");
				if (bgMusicEndPos <= ttsEndPos)
					ttsScrollLayout.moveRight((int) (x - touchDownX - alphaInWidth));
				break;
			}
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Keeps the playback cursor and handles in step while the waveform redraws during a music
	 * preview.
	 */
	private final WaveformView.Listener	waveformListener	= new WaveformView.ListenerAdapter()
	{
		@Override
		public void onWaveChanged()
		{
			if (isPlayerPlaying())
			{
				updatePlayerHandles();
			}
		}
	};

	/**
	 * Tapping the loop icon flips looping, logs the event and marks the edit.
	 */
	private OnClickListener onTextLoopClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			toggleTextLoop();
			StatisticsHelper.onEvent(v.getContext(), "0204009_01");
			reportEditAction("4");
		}
	};

	/**
	 * Posted so the start label's margin is set after the text change has been laid out.
	 */
	private Runnable updateStartMarginTask = new Runnable()
	{
		@Override
		public void run()
		{
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) bgMusicStartText.getLayoutParams();
			mp.leftMargin = bgMusicStartPos;
			bgMusicStartText.setLayoutParams(mp);
		}
	};

	/**
	 * Run on the UI thread by each ProgressTimer tick to update the elapsed time and the two
	 * progress controls.
	 */
	private Runnable	updateProgressTask	= new Runnable()
	{
		@Override
		public void run()
		{
			PlayerService ps = getPlayerService();
			int progress = ps.getCurrentPosition();
			totalDuration = getPlayerService().getDuration();
			// A zero or negative position shows the start time and leaves the bars unchanged.
			if (progress <= 0)
			{
				timeStartText.setText("00:00");
			}
			else
			{
				timeStartText.setText(TimeUtils.formatDuration(progress));
				if (totalDuration != 0){
					// Integer percent; example: 15000 ms of 60000 ms gives 25.
					progress = progress * 100 / totalDuration;
					if (!seekTracking && !scrollImage.isDragging())
					{
						playerSeekBar.setProgress(progress);
						scrollImage.setProgress(progress);
					}
				}
			}
		}
	};

	/**
	 * Plays or pauses the mix and logs the tap.
	 */
	private OnClickListener onPlayClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			playMix();
			
			StatisticsHelper.onEvent(v.getContext(), "0204011_01");
		}
	};

	/**
	 * The scroll image works as a second seek control that stays synced with playerSeekBar.
	 */
	private ScrollImageView.OnSeekChangeListener	scrollImageListener	= new ScrollImageView.OnSeekChangeListener()
	{
		@Override
		public void onSeekFinished()
		{
			PlayerService ps = PlayerServiceHelper.getService();
			if (ps == null)
			{
				return;
			}
			if (ttsPlayer != null
					&& ttsPlayer.isSame(ps.getCurrentItem()))
			{
				PlayState ps_state = ps.getPlayState();
				if (ps_state == PlayState.PLAYING
						|| ps_state == PlayState.PAUSED){
					// Only the playFile track is seeked, and only while it is playing or paused.
					ps.seekToPercent(bgMusicSeekProgress);
				}
			}
		}

		@Override
		public void onSeekChanged(int progress, boolean fromUser)
		{
			if (fromUser)
			{
				// Only user drags update the shared percent, so programmatic progress changes do
				// not feed back.
				bgMusicSeekProgress = progress;
				playerSeekBar.setProgress(bgMusicSeekProgress);
			}
		}
	};

	/**
	 * Asks for confirmation before resetParams restores the defaults.
	 */
	private OnClickListener onResetClick = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			AskDialog dialog = new AskDialog(v.getContext(), getResources().getString(R.string.advancedsetup_reset),
					getResources().getString(R.string.advancedsetup_reset_content), false);
			dialog.setListener(resetDialogListener);
			dialog.show();
		}
	};

	private AskDialog.OnAskDlgListener resetDialogListener	= new AskDialog.OnAskDlgListener()
	{
		@Override
		public void onNegativeBtnListener()
		{
		}
		@Override
		public void onPositiveBtnListener()
		{
			resetParams();
		}
	};

	/**
	 * The arrow buttons shift the voice by one second of waveform pixels in either direction.
	 */
	private OnClickListener onLeftMoveClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ttsScrollLayout.moveLeft(getOneSecondWidth());
			
			reportEditAction("7");
		}
	};

	private OnClickListener onRightMoveClick = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			ttsScrollLayout.moveRight(getOneSecondWidth());
			
			reportEditAction("7");
		}
	};

	/**
	 * Recomputes the voice start and end time and labels whenever the voice layout moves, then
	 * lays out passes and dividers again.
	 */
	private ScrollFrameLayout.OnLayoutListener ttsLayoutListener	= new ScrollFrameLayout.OnLayoutListener()
	{
		// Set 1.5 s after the first layout when saved settings are restored, holding back handle
		// updates until the restored layout has settled.
		private boolean	delayDone;

		@Override
		public void onLayoutChanged(final int offset, int oldOffset, int rawOffset, int oldRawOffset)
		{
			// Offset is pixels from the waveform start; the time is clamped so the voice never
			// begins before the music start, or before its fade-in ends when fading is on.
			ttsStartMs = bgMusicWaveform.pxToMs(offset);
			if (hasBgMusic()){
				if (isAlphaSelected()){
					if (ttsStartMs < bgMusicStartTime + alphaDuration)
						ttsStartMs = bgMusicStartTime + alphaDuration;
				} else {
					if (ttsStartMs < bgMusicStartTime)
						ttsStartMs = bgMusicStartTime;
				}
			}
			// Stored in waveform coordinates, the same frame as bgMusicStartPos, for the saved
			// settings.
			ttsStartPos = bgMusicWaveform.getWaveStart() + offset;
			advancedParams.ttsStartPos = ttsStartPos;

			if (!hasBgMusic()){
				// Without music the scroll image's left bound follows the voice start instead of a
				// music handle.
				scrollImage.setMinLeftMargin(ttsStartPos + rightMarginPad - leftMarginPad);
			}
			
			ttsStartText.setText(TimeUtils.formatDuration(ttsStartMs));
			// Label margins are set in a posted runnable so they use the layout after this pass.
			ttsStartText.post(new Runnable()
			{
				@Override
				public void run()
				{
					ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) ttsStartText.getLayoutParams();
					mp.leftMargin = offset + bgMusicWaveform.getWaveStart();
					ttsStartText.setLayoutParams(mp);
				}
			});

			// End time is count passes plus the gaps between them. Example: 3 passes of 4000 ms
			// with a 2000 ms gap gives an end 16000 ms after the start.
			if (ttsCount > 1)
				ttsEndMs = ttsStartMs + ttsPcmDuration * ttsCount + (ttsCount - 1) * devideDuration;
			else
				ttsEndMs = ttsStartMs + ttsPcmDuration;
			
			// With music the voice end is clamped to the music end, or to 2 s before it when
			// fading, then converted back to a pixel position.
			if (hasBgMusic()){
				if (isAlphaSelected()){
					if (ttsEndMs > bgMusicEndTime - alphaDuration)
						ttsEndMs = bgMusicEndTime - alphaDuration;
				} else {
					if (ttsEndMs > bgMusicEndTime)
						ttsEndMs = bgMusicEndTime;
				}
				
				ttsEndPos = bgMusicWaveform.msToPx((int) ttsEndMs) + bgMusicWaveform.getWaveStart();
			} else {
				// Without music the voice end is the container's right edge minus 3 dp, which also
				// bounds the scroll image.
				ttsEndPos = ttsWaveContainer.getRight() - DensityUtils.dp2px(3, AdvancedSetupActivity.this);
				scrollImage.setMaxLeftMargin(ttsEndPos + rightMarginPad - leftMarginPad);
			}
			
			advancedParams.ttsEndPos = ttsEndPos;
			
			String endText = TimeUtils.formatDuration(ttsEndMs);
			ttsEndText.setText(endText);
			if (!hasBgMusic())
				timeEndText.setText(endText);
			
			ttsEndText.post(new Runnable()
			{
				@Override
				public void run()
				{
					ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) ttsEndText.getLayoutParams();
					// The end label sits at the voice container's right edge unless that would
					// overlap the start label, then 10 px right of the start text.
					int left = offset + ttsWaveContainer.getWidth() + bgMusicWaveform.getWaveStart();
					Paint textPaint = ttsStartText.getPaint();
					int right = offset + bgMusicWaveform.getWaveStart() + (int) textPaint.measureText(ttsStartText.getText().toString());
					mp.leftMargin = (left < right) ? right + 10 : left;
					ttsEndText.setLayoutParams(mp);
				}
			});

			// Passing false keeps loop counting on the normal rule instead of the widened
			// loopCheck range.
			refreshTtsLayout(false);

			if (resetLastParams && !delayDone)
			{
				devideText.setText(String.format(Locale.getDefault(), "%1$ds", devideDuration / 1000));
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						delayDone = true;
					}
				}, 1500L);
			}

			// Handles are updated only after the restore delay, and only when the voice repeats.
			if ((!resetLastParams || delayDone) && ttsCount > 1){
				updatePlayerHandles();
			}
			if (ttsCount > 1)
			{
				dividerLayout.setVisibility(View.VISIBLE);
				// The gap control sits right after the first pass: first-pass width plus the
				// current offset.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dividerLayout.getLayoutParams();
				lp.leftMargin = ttsWaveWidth + offset;
				dividerLayout.setLayoutParams(lp);
			}
			else
				dividerLayout.setVisibility(View.GONE);
			
			// Any move makes the cached preview stale, so the running mix playback is stopped.
			stopPreviewPlayer();
		}

		@Override
		public void onMoveEnd()
		{
			reportEditAction("0");
		}
	};

	/**
	 * The player bar seeks when the finger lifts, and only for the playFile track while playing or
	 * paused.
	 */
	private OnSeekBarChangeListener playerSeekListener	= new OnSeekBarChangeListener()
	{

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			PlayerService ps = PlayerServiceHelper.getService();
			if (ps != null
					&& ttsPlayer != null
					&& ttsPlayer.isSame(ps.getCurrentItem()))
			{
				PlayState ps_state = ps.getPlayState();
				if (ps_state == PlayState.PLAYING
						|| ps_state == PlayState.PAUSED)
					ps.seekToPercent(bgMusicSeekProgress);
			}
			seekTracking = false;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			seekTracking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Every progress change, from the user or the timer, is copied into the shared percent
			// and the scroll image.
			bgMusicSeekProgress = progress;
			scrollImage.setProgress(bgMusicSeekProgress);
		}
	};

	private OnSeekBarChangeListener	volumeSeekListener	= new OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// The current position is kept across the remix; onPlaybackComplete skips its reset
			// while it is set, and MSG_START_MIX restores it after 100 ms.
			pendingSeekProgress = bgMusicSeekProgress;
			stopPreviewPlayer();
			handler.sendEmptyMessageDelayed(MSG_START_MIX, 100L);
			
			reportEditAction("6");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			StatisticsHelper.onEvent(seekBar.getContext(), "0204007_01");
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Progress 0 to 100 maps to a volume of 0.0 to 1.0, used by the next mix and its cache
			// key.
			bgMusicVolume = progress / 100f;
			advancedParams.bgmusicVolume = bgMusicVolume;
		}

	};

	private OnClickListener	onDevideMinusClick	= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Gaps go down in 1 s steps; at 0 s the value is left as is and a toast is shown.
			if (devideDuration >= 1000)
			{
				devideDuration -= 1000;
				advancedParams.ttsDevideDur = devideDuration;
				devideText.setText(String.format(Locale.getDefault(), "%1$ds", devideDuration / 1000));
				refreshTtsLayout(false);
			}
			else
				showToast("间隔已经为0秒");
			reportEditAction("1");
		}
	};

	private OnClickListener	onDevidePlusClick	= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Gaps have no upper bound here; computeTtsCount then fits fewer passes into the
			// selection.
			devideDuration += 1000;
			advancedParams.ttsDevideDur = devideDuration;
			devideText.setText(String.format(Locale.getDefault(), "%1$ds", devideDuration / 1000));
			refreshTtsLayout(false);
			reportEditAction("1");
		}
	};

	private OnClickListener	onBackClick	= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			backToCreateWork();
		}
	};

	private OnClickListener	onHelpClick	= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			openHelp();
			StatisticsHelper.onEvent(v.getContext(), "0204010_01");
		}
	};

	private OnClickListener			onSaveClick			= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Records whether the user was already signed in before any login step, passed on
			// later as the pre_login extra.
			preLogin = UserSession.getInstance().isLoggedIn();
			checkAndSave();
			StatisticsHelper.onEvent(v.getContext(), "0204004_01");
		}
	};

	private OnClickListener			onSelectBgMusicClick	= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both the music preview and the mix playback stop before leaving for music selection.
			stopPlayback();
			stopPreviewPlayer();
			openBgMusicSelect();
			StatisticsHelper.onEvent(v.getContext(), "0204003_01");
		}
	};

	private OnClickListener			onDecreaseVolumeClick	= new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Flips the fade-in and fade-out, logs it and marks the edit.
			toggleAlpha();
			StatisticsHelper.onEvent(v.getContext(), "0204008_01");
			reportEditAction("5");
		}
	};

	// 播放器
	private AudioMixTask.Callback mixCallback = new AudioMixTask.Callback()
	{
		// Progress is not shown; only completion and errors are handled.
		@Override
		public void onProgress(int progress, int status, int doneMs)
		{
		}

		@Override
		public void onError(int code, int status)
		{
			// Mixer callbacks are forwarded to the UI thread, since they touch views.
			runOnUiThread(new PlaybackErrorTask(status));
		}

		@Override
		public void onComplete(String finalOutput, int status)
		{
			runOnUiThread(new MixFileTask(status, finalOutput));
		}
	};

	private WorkNameDialog.Callback workNameCallback = new WorkNameDialog.Callback()
	{
		@Override
		public void onNameConfirmed(String input)
		{
			// The confirmed name is kept, so later saves with a changed mix skip the name dialog.
			workName = input;
			synthDefault();
			StatisticsHelper.onEvent(AdvancedSetupActivity.this, "0204005_01");
		}
	};
	
	/**
	 * Stops the raw music preview, and clears the waveform cursor, only when that preview is the
	 * service's current item and still active.
	 */
	private void stopPlayback(){
		PlayerService ps = PlayerServiceHelper.getService();
		if (ps == null || bgMusicPlayer == null){
			return;
		}
		if (!bgMusicPlayer.isSame(ps.getCurrentItem())){
			return;
		}
		PlayState ps_state = ps.getPlayState();
		if (ps_state == PlayState.OPENING
				|| ps_state == PlayState.PLAYING
				|| ps_state == PlayState.PREPARE
				|| ps_state == PlayState.PAUSED)
		{
			ps.stop();
			bgMusicWaveform.setPlayback(-1);
		}
	}

	/**
	 * Listens for the player service's local broadcasts; unregisterPlaybackReceiver in onDestroy
	 * removes it.
	 */
	private void registerPlaybackReceiver(){
		playStateReceiver = new PlaybackStateReceiver();
		IntentFilter i_filter = new IntentFilter();
		i_filter.addAction(PLAYSTATE_CHANGED);
		i_filter.addAction(PLAYBACK_COMPLETE);
		i_filter.addAction(PLAYBACK_ERROR);
		i_filter.addAction(VOLUME_CHENGED);
		i_filter.addAction(BUFFERING);
		i_filter.addAction(PLAYBACK_PREPARE);
		i_filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		i_filter.addAction(PHONE_CALLING);
		i_filter.addAction(STREAMDATA_END);
		i_filter.addAction(STREAMDATA_PLAYINGINDEX);
		i_filter.addAction(MESSAGE_FORCE_MCOMPLETE);
		
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(playStateReceiver, i_filter);
	}
	
	private void unregisterPlaybackReceiver(){
        if (playStateReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(playStateReceiver);
        }
	}
	
	/**
	 * Silence in ms after the voice ends and before the music selection ends; used in the mix key,
	 * the mixer and the trailing pause marker.
	 */
	private long getBgMusicDelayTime(){
		long dly;
		dly = bgMusicEndTime - ttsEndMs;
		Logger.debug("cyli8", "BgmusicDelayTime = " + dly);
		return dly;
	}
	
	/**
	 * Silence in ms from the music selection start to the voice start; example: music from 5000 ms
	 * and voice from 7000 ms give 2000.
	 */
	private long getTtsDelayTime(){
		long dly;
		dly = ttsStartMs - bgMusicStartTime;
		Logger.debug("cyli8", "TTSDelayTime = " + dly);
		return dly;
	}
	
	private int getOneSecondWidth(){
		return bgMusicWaveform.msToPx(1000);
	}

	/**
	 * Pixel width of one 2 s fade on the waveform, or 0 when fading is off.
	 */
	private int getAlphaInWidth(){
		int width = 0;
		if (isAlphaSelected()){
			width = bgMusicWaveform.msToPx(alphaDuration);
		}
		Logger.debug("cyli8", "alphaInWidth = " + width);
		return width;
	}
	
	/**
	 * Gap width in pixels between passes; 0 when no music duration is known, since the scale comes
	 * from the music waveform.
	 */
	private int getDevideWidth(){
		int width = 0;
		if (bgMusicPcmDuration > 0){
			width = bgMusicWaveform.msToPx((int) devideDuration);
			Logger.debug("cyli8", "devideWidth = " + width);
		}
		return width;
	}
	
	/**
	 * Pixel width of one voice pass on the music waveform scale, or -1 when no music duration is
	 * known.
	 */
	private int getTtsWaveWidth(){
		int width = -1;
		if (bgMusicPcmDuration > 0){
			width = bgMusicWaveform.msToPx((int) ttsPcmDuration);
			Logger.debug("cyli8", "ttsWaveWidth = " + width);
		}
		return width;
	}

	/**
	 * Toggles mix playback: a playing track is paused; otherwise a paused one resumes, a cached
	 * mix plays, or a new preview mix is built and played by MixFileTask.
	 */
	private void playMix()
	{
		// The raw music preview and the mix share one player, so the music preview is stopped
		// first.
		stopPlayback();
		PlayerService ps = getPlayerService();
		if (ps == null)
		{
			return;
		}
		
		if (isPlayingMix()){
			pausePlayback();
		} else {
			if (hasBgMusic()){
				// The cache file name is the MD5 of every mix setting, so any changed setting
				// misses the cache and remixes.
				synthInfo.cacheMixPath = StorageManager.getInstance().getCacheDir(this) + buildMixKey();
				if (isMixCached()) {
					if (isPausedMix()){
						ps.resume();
					} else {
						playFile(synthInfo.cacheMixPath);
					}
				} else {
					stopPreviewPlayer();
					startMix(1);
					playButton.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
				}
			} else {
				// Without music there is nothing to mix, so the voice PCM is played directly.
				if (isPausedMix()){
					ps.resume();
				} else {
					playFile(synthInfo.mTTSPcmPath);
				}
			}
		}
	}
	
	private boolean isMixCached(){
		return FileUtils.exists(synthInfo.cacheMixPath);
	}

	/**
	 * Joins the PCM paths, volume, loop count, gap, music start, both silences and fade times into
	 * one string and hashes it, giving a key that changes when any mix input changes.
	 */
	private String buildMixKey(){
		StringBuilder sb = new StringBuilder();
		sb.append(ttsPcmPath).append(bgMusicPcmPath).append(bgMusicVolume).append(ttsCount)
			.append(devideDuration).append(bgMusicStartTime).append(getTtsDelayTime())
			.append(getBgMusicDelayTime()).append(isAlphaSelected() ? alphaDuration : 0L)
			.append(isAlphaSelected() ? alphaDuration : 0L);
		return Md5Utils.md5(sb.toString());
	}
	
	private void releaseMixTask(){
		if (mixTask != null){
			mixTask.release();
			mixTask = null;
		}
	}

	/**
	 * Counts opening, preparing and playing as playing, but not paused; isPausedMix covers the
	 * paused case.
	 */
	private boolean isPlayingMix()
	{
		PlayerService ps = PlayerServiceHelper.getService();
		if (ps == null)
		{
			return false;
		}
		boolean playing = false;
		if (ttsPlayer != null
				&& ttsPlayer.isSame(ps.getCurrentItem()))
		{
			PlayState ps_state = ps.getPlayState();
			playing =  ps_state == PlayState.OPENING
					|| ps_state == PlayState.PLAYING
					|| ps_state == PlayState.PREPARE;
		}
		return playing;
	}
	
	private boolean isPausedMix(){
		PlayerService ps = PlayerServiceHelper.getService();
		if (ps == null){
			return false;
		}
		
		return ttsPlayer != null 
				&& ttsPlayer.isSame(ps.getCurrentItem())
				&& ps.getPlayState() == PlayState.PAUSED;
	}
	
	/**
	 * Stops the playFile track only while it is the current item and active, so it does not stop
	 * some other item.
	 */
	private void stopPreviewPlayer(){
		PlayerService ps = PlayerServiceHelper.getService();
		if (ps == null || ttsPlayer == null){
			return;
		}
		if (!ttsPlayer.isSame(ps.getCurrentItem())){
			return;
		}
		PlayState ps_state = ps.getPlayState();
		if (ps_state == PlayState.OPENING
				|| ps_state == PlayState.PLAYING
				|| ps_state == PlayState.PREPARE
				|| ps_state == PlayState.PAUSED)
		{
			ps.stop();
		}
	}
	
	/**
	 * A track still opening or preparing is stopped; a playing one is paused.
	 */
	private void pausePlayback(){
		PlayerService ps = PlayerServiceHelper.getService();
		if (ps == null || ttsPlayer == null){
			return;
		}
		if (!ttsPlayer.isSame(ps.getCurrentItem())){
			return;
		}
		
		PlayState ps_state = ps.getPlayState();
		if (ps_state == PlayState.OPENING
				|| ps_state == PlayState.PREPARE){
			ps.stop();
		} else if (ps_state == PlayState.PLAYING){
			ps.pause();
		}
	}
	
	private PlayerService getPlayerService(){
		return PlayerServiceHelper.getService();
	}

	private void postProgressUpdate()
	{
		runOnUiThread(updateProgressTask);
	}

	/**
	 * Clears the timer; the play button and progress reset only when no remix is pending, so a
	 * volume change does not lose its saved position.
	 */
	private void onPlaybackComplete()
	{
		if (progressTimer != null)
		{
			progressTimer.cancelTimer();
			progressTimer = null;
		}
		if (pendingSeekProgress <= 0)
		{
			playButton.setImageResource(R.drawable.createaudio_play);
			playButton.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			if (!seekTracking && !scrollImage.isDragging())
			{
				playerSeekBar.setProgress(0);
				scrollImage.setProgress(0);
			}
			timeStartText.setText("00:00");
			// The watermark note is hidden when playback stops, only for watermarked speakers and
			// while the user has not closed it.
			if (!CreateWorkActivity.sNoteClosed && createWorkNoteLayout.getVisibility() == View.VISIBLE && speaker.watermark)
				createWorkNoteLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the play icon and hides the watermark note, without touching the progress bars.
	 */
	private void onPlaybackPaused()
	{
		if (progressTimer != null)
		{
			progressTimer.cancelTimer();
			progressTimer = null;
		}
		playButton.setImageResource(R.drawable.createaudio_play);
		playButton.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		if (!CreateWorkActivity.sNoteClosed && createWorkNoteLayout.getVisibility() == View.VISIBLE && speaker.watermark)
			createWorkNoteLayout.setVisibility(View.GONE);
	}

	/**
	 * Starts the countdown timer from the reported duration and shows the note for watermarked
	 * speakers.
	 */
	private void onPlaybackStarted()
	{
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.createaudio_pause);
		loadingView.setVisibility(View.GONE);
		progressTimer = new ProgressTimer();
		totalDuration = getPlayerService().getDuration();
		totalDurationText = TimeUtils.formatDuration(totalDuration);
		timeEndText.setText(totalDurationText);
		// Ticks every 500 ms; example: a 3000 ms track gives five progress updates before the
		// countdown reaches zero.
		progressTimer.startTimer(500, totalDuration, 0);
		if (!CreateWorkActivity.sNoteClosed && createWorkNoteLayout.getVisibility() == View.GONE && speaker.watermark)
			createWorkNoteLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the error and returns the play button to its idle state.
	 */
	private void onPlaybackError(){
		ToastUtils.showToast(this, getString(R.string.playback_error));
		if (progressTimer != null)
		{
			progressTimer.cancelTimer();
			progressTimer = null;
		}
		playButton.setImageResource(R.drawable.createaudio_play);
		playButton.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Save entry point: signed-out users go to login first, and onActivityResult calls this again
	 * on return.
	 */
	private void checkAndSave(){
		if (UserSession.getInstance().isLoggedIn())
		{
			// Example: a ring scene with a 40 s limit and a 45000 ms selection shows the limit
			// dialog instead of saving.
			long durationMs = bgMusicEndTime - bgMusicStartTime;
			if (scene != null
					&& scene.getIsRing() == 1
					&& bgMusic != null
					&& durationMs > scene.getMaxTime() * 1000)
			{
				DurationLimitDialog limitDialog = new DurationLimitDialog(this,
						durationMs, scene.getMaxTime(), null);
				limitDialog.show();
				dismissLoading();
			} else {
				// With an unchanged mix key the furthest finished step is reused: an existing
				// order, then an existing synthesis, and only otherwise a new synthesis.
				if (isSameMixKey(buildMixKey())){
					if (payOrderResult != null){
						goToPayOrder();
					} else if (synthResult != null){
						submitPayOrder();
					} else {
						synthDefault();
					}
				} else if (StringUtil.isNotEmpty(workName)){
					synthDefault();
				} else {
					showWorkNameDialog();
				}
			}
		}
		else
		{
			Intent intent = new Intent(AdvancedSetupActivity.this, LoginActivity.class);
			intent.putExtra(KEY_FROMTYPE, 1);
			startActivityForResultWithAnim(intent, REQUEST_LOGIN, R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	
	/**
	 * Asks for the work name, starting from the default name; the callback starts synthesis.
	 */
	private void showWorkNameDialog(){
		WorkNameDialog dialog = new WorkNameDialog(this, synthInfo.defaultWorkName, workNameCallback);
		dialog.show();
	}

	/**
	 * Opens payment at once when the same mix already has an output or mix file; otherwise
	 * prepareOutputAndPay builds the output first.
	 */
	private void goToPayOrder(){
		synthInfo.cacheOutPutPath = StorageManager.getInstance().getCacheDir(this) + synthResult.temp_works_id	+ ".mp3";
		String mixKey = buildMixKey();
		synthInfo.cacheMixPath = StorageManager.getInstance().getCacheDir(this) + mixKey;
		if (isSameMixKey(mixKey))
		{
			if (FileUtils.exists(synthInfo.cacheOutPutPath)
			   || FileUtils.exists(synthInfo.cacheMixPath))
			{
				openPayOrder();
			}
			else
				prepareOutputAndPay();
		}
		else
			prepareOutputAndPay();

		// Saved after the check, so the next save compares against this mix.
		lastMixKey = mixKey;
	}
	
	/**
	 * Flips fading only when it differs from the wanted state, so toggleAlpha's recount and remix
	 * run only on a real change.
	 */
	public void setAlphaSelected(boolean selected){
		if (selected){
			if (!isAlphaSelected())
				toggleAlpha();
		} else {
			if (isAlphaSelected())
				toggleAlpha();
		}
	}
	
	/**
	 * Same rule for looping through toggleTextLoop.
	 */
	public void setTextLoopSelected(boolean selected){
		if (selected){
			if (!isTextLoopSelected())
				toggleTextLoop();
		} else {
			if (isTextLoopSelected())
				toggleTextLoop();
		}
	}
	
	/**
	 * Builds the intent this screen expects; onCreate reads synthInfo and speaker without a null
	 * check, so callers must supply both.
	 */
	public static Intent createIntent(Context context, Tag tag, BgMusic bgMusic, Tag category,
			SynthInfo synthInfo, Speaker speaker, Speaker_price_listResult price, AdvancedParams params, Scene scene)
	{
		Intent intent = new Intent(context, AdvancedSetupActivity.class);
		intent.putExtra(KEY_TAG, tag);
		intent.putExtra(KEY_BGMUSIC, bgMusic);
		intent.putExtra(KEY_PRICERESULT, price);
		intent.putExtra(KEY_CATEGORY, category);
		intent.putExtra(KEY_SYNTHINFO, synthInfo);
		intent.putExtra(KEY_ANCHOR, speaker);
		intent.putExtra(KEY_ADVANCEDSETUPPARAMS, params);
		if (scene != null)
			intent.putExtra(Scene.KEY, scene);
		return intent;
	}

	/**
	 * Cancels any earlier request and clears earlier results before sending the voice text for
	 * synthesis.
	 */
	private void startSynth(ArrayList<SynthInfo> synthInfoList)
	{
		cancelSynthTask();

		resetSynthResult();
		
		// Each entry's text is rebuilt from the screen's own synthInfo text, so the pause markers
		// match the current layout.
		for (SynthInfo info : synthInfoList){
			info.speaking_text = buildTtsText(synthInfo.speaking_text);
		}

		synthTask = new WorksSynthAddRequest(synthCallback, synthInfoList, synthInfo.mSynthType, UserSession.getInstance().getUserId(),
				synthInfo.mSampleId, true,
				scene != null ? scene.getSceneNo() : -1);
		synthTask.postRequest(this);
		showLoadingDialog();
		// Counts the synthesis for this speaker; speaking_rate must parse as an integer.
		AppHelper.countSynth(speaker, Integer.parseInt(synthInfo.speaking_rate));
	}

	/**
	 * Deletes stale output and mix files, then either mixes in mode 2 or, without music, copies
	 * the voice MP3 as the output and opens payment.
	 */
	private void prepareOutputAndPay()
	{
		FileUtils.delete(synthInfo.cacheOutPutPath);
		FileUtils.delete(synthInfo.cacheMixPath);
		
		if (hasBgMusic()){
			startMix(2);
			showLoadingDialog();		
		} else {
			// A failed copy is only logged; the pay order screen opens either way.
			if (FileUtils.exists(synthInfo.mTTSMp3Path)){
				try {
					FileUtils.copy(synthInfo.mTTSMp3Path, synthInfo.cacheOutPutPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			openPayOrder();
		}
	}

	/**
	 * Pauses playback and passes the order, synthesis ids, settings and selection to the pay order
	 * screen, then records the music as recently used.
	 */
	private void openPayOrder()
	{
		dismissLoading();
		pausePlayback();
		Intent intent = new Intent(this, PayOrderActivity.class);
		intent.putExtra(KEY_PAYORDER, payOrderResult);
		intent.putExtra(KEY_SAMPLEID, synthInfo.mSampleId);
		intent.putExtra(KEY_SAMPLENAME, synthInfo.mSampleName);
		if (tag != null)
			intent.putExtra(KEY_TAG, tag);
		intent.putExtra(KEY_PRE_LOGIN, preLogin ? "1" : "0");
		intent.putExtra(KEY_FROMTYPE, synthInfo.mFromType);
		intent.putExtra(KEY_WORKID, synthResult.temp_works_id);
		if (synthInfo.mSpeakerLabel != null)
			intent.putExtra(KEY_SPEAKERLABEL, synthInfo.mSpeakerLabel);
		intent.putExtra(KEY_PRICE, priceResult);
		intent.putExtra(KEY_SYNTHINFO, synthInfo);
		intent.putExtra(KEY_ADVANCEDSETUPPARAMS, advancedParams);
		if (bgMusic !=  null)
			intent.putExtra(KEY_BGMUSIC, bgMusic);
		intent.putExtra(KEY_ANCHOR, speaker);
		if (scene != null)
			intent.putExtra(Scene.KEY, scene);
		startActivityForResultWithAnim(intent, REQUEST_PAYORDER, R.anim.push_left_in, R.anim.push_right_out);

		updateBgMusicCache();
	}

	/**
	 * Builds a one-speaker order from the synthesis result; the request's response arrives in
	 * payOrderCallback.
	 */
	private void submitPayOrder()
	{
		PayOrderSpeaker payOrderSpeaker = new PayOrderSpeaker();
		if (synthInfo != null){
			payOrderSpeaker.order_name = workName;
			payOrderSpeaker.speaker_id = synthInfo.speaker_no;
			payOrderSpeaker.speaker_name = synthInfo.speaker_name;
			payOrderSpeaker.speaker_poster = synthInfo.speaker_img_url;
			payOrderSpeaker.content = SynthTextHelper.filter(synthInfo.speaking_text);
			payOrderSpeaker.speed = synthInfo.speaking_rate;
		}
		if (bgMusic != null)
			payOrderSpeaker.bg_music_id = bgMusic.music_id;
		payOrderSpeaker.sort = "";
		
		ArrayList<PayOrderSpeaker> speakers = new ArrayList<PayOrderSpeaker>();
		speakers.add(payOrderSpeaker);

		// Cleared before the request, so a failed request leaves no old order for checkAndSave to
		// reuse.
		payOrderResult = null;
		payOrderTask = new PayOrderGenRequest(payOrderCallback, workName,
				synthResult.temp_works_id, DeviceUtils.getDeviceId(), synthInfo.mSynthType,
				speakers, 2,
				scene != null ? scene.getSceneNo()
						: -1);
		payOrderTask.postRequest(this);
		showLoadingDialog();
	}

	private void cancelPayTask()
	{
		if (payOrderTask != null)
		{
			payOrderTask.cancel();
			payOrderTask = null;
		}
	}

	/**
	 * Synthesizes one copy of the screen's synthInfo.
	 */
	private void synthDefault()
	{		
		ArrayList<SynthInfo> synthInfoList = new ArrayList<SynthInfo>();
		synthInfoList.add(new SynthInfo(synthInfo));
		startSynth(synthInfoList);
	}

	private void cancelSynthTask()
	{
		if (synthTask != null)
		{
			synthTask.cancel();
			synthTask = null;
		}
	}

	/**
	 * Clears both results and output URLs and deletes the cached output, so nothing from an
	 * earlier mix is reused.
	 */
	private void resetSynthResult()
	{
		synthResult = null;
		payOrderResult = null;
		synthInfo.outputUrl = null;
		synthInfo.bgMusicOutputUrl = null;
		FileUtils.delete(synthInfo.cacheOutPutPath);
		synthInfo.cacheOutPutPath = null;
	}

	/**
	 * Keeps the selected music in the "-1" cache list: an entry with the same id is removed and
	 * the current music added at the end.
	 */
	private void updateBgMusicCache()
	{
		if (bgMusic != null)
		{
			Bgmusics_qry_by_categResult catBgMusics = CacheHelper.getBgMusicsResult("-1");

			BgMusic findBgMusic = null;
			int size = 0;

			if (catBgMusics != null && (size = catBgMusics.size()) > 0)
			{
				for (int i = 0; i < size; i++)
				{
					findBgMusic = catBgMusics.bgmusics.get(i);
					// When the loop ends without a match, findBgMusic holds the last entry, so the
					// id is checked again before copying its URL.
					if (findBgMusic != null && findBgMusic.music_id.equals(bgMusic.music_id))
					{
						catBgMusics.bgmusics.remove(i);
						break;
					}
				}
				if (findBgMusic != null && findBgMusic.music_id.equals(bgMusic.music_id) && StringUtil.isEmpty(bgMusic.audio_url))
					bgMusic.audio_url = findBgMusic.audio_url;
				catBgMusics.add(bgMusic);
			}
			else
			{
				// An empty cache starts a new list with status "0" holding only this music.
				catBgMusics = new Bgmusics_qry_by_categResult();
				catBgMusics.status = "0";
				catBgMusics.add(bgMusic);
			}

			CacheHelper.saveBgMusicCache(catBgMusics, "-1");
		}
	}

	/**
	 * Shows the shared loading dialog only when it is not already showing, so chained steps keep
	 * one dialog.
	 */
	private void showLoadingDialog()
	{
		if (loadingDialog == null || !loadingDialog.isShowing())
			showLoading(-1, false, 0);
	}

	/**
	 * Returns to the create screen with the music (including its PCM path) and current settings,
	 * and reports the edit count.
	 */
	private void backToCreateWork()
	{
		finish();
		Intent intent = new Intent(AdvancedSetupActivity.this, CreateWorkActivity.class);
		if (bgMusic != null){
			bgMusic.mPcmPath = bgMusicPcmPath;
			intent.putExtra(KEY_BGMUSIC, bgMusic);
		}
		intent.putExtra(KEY_ADVANCEDSETUPPARAMS, advancedParams);
		startActivity(intent);
		
		HashMap<String, String> mapModifyCount = new HashMap<String, String>();
		mapModifyCount.put("prm_mdfy_cnt", String.valueOf(modifyCount));
		StatisticsHelper.onPageSwitch(this, "0204002_07", "0204001_06", mapModifyCount);
	}
	
	/**
	 * Marks an edit: the dirty flag decides whether the reset button shows, and the action type is
	 * logged.
	 */
	private void reportEditAction(String type){
		modifyCount++;
		advancedParams.isModified = isDirty();
		resetView.setVisibility(advancedParams.isModified ? View.VISIBLE : View.GONE);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		StatisticsHelper.onEvent(this, "0204006_08", map);
	}

	/**
	 * Rebuilds the voice row as passes separated by dividers when the pass count or pass width
	 * changed; otherwise only the divider widths are updated.
	 */
	private void refreshTtsLayout(boolean force)
	{
		ttsCount = computeTtsCount(force);
		Logger.debug("cyli8", "ttsCount = " + ttsCount);

		// Two views per pass minus one divider; example: 3 passes give wave, divider, wave,
		// divider, wave; 0 passes give -1, and the loop adds nothing.
		int viewCount = ttsCount + ttsCount - 1;
		int currentViewCount = ttsWaveContainer.getChildCount();
		int waveWidth = getTtsWaveWidth();
		// Evaluated as (same count and same width) or no sound file, so without decoded voice only
		// the dividers are resized.
		if (viewCount == currentViewCount
				&& waveWidth == ttsWaveWidth
				|| ttsSoundFile == null)
		{
			int newDividerWidth = getDevideWidth();
			if (newDividerWidth != dividerWidth)
			{
				int childCount = ttsWaveContainer.getChildCount();
				// Dividers sit at odd child indexes, hence the step of 2 starting at 1.
				for (int i = 1; i < childCount;)
				{
					View divider = ttsWaveContainer.getChildAt(i);
					LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) divider.getLayoutParams();
					llp.width = newDividerWidth;
					i = i + 2;
				}
			}
		}
		else
		{
			dividerWidth = getDevideWidth();
			ttsWaveWidth = waveWidth;
			ttsWaveContainer.removeAllViews();
			// Even indexes take pass views, reused from waveViews by pass number when cached; odd
			// indexes take divider images.
			for (int i = 0; i < viewCount; i++)
			{
				View child;
				if (i % 2 == 0)
				{
					int k = i / 2;
					if (waveViews != null
							&& waveViews.size() > k
							&& waveViews.get(k) != null)
					{
						NoTouchWaveformView wv = waveViews.get(k);
						wv.setLayoutParams(new LinearLayout.LayoutParams(ttsWaveWidth, LinearLayout.LayoutParams.MATCH_PARENT));
						wv.setDisplayRange(wv.getWaveStart(), ScreenInfo.getInstance(this).width);
						wv.setInterval(0);
						ttsWaveContainer.addView(wv);
					}
					else
					{
						child = View.inflate(this, R.layout.item_waveform_view, null);
						child.setLayoutParams(new LinearLayout.LayoutParams(ttsWaveWidth, LinearLayout.LayoutParams.MATCH_PARENT));
						ttsWaveContainer.addView(child);

						NoTouchWaveformView wv = (NoTouchWaveformView) child;
						wv.setSoundFile(ttsSoundFile);
						wv.invalidate();
						wv.setDisplayRange(wv.getWaveStart(), ScreenInfo.getInstance(this).width);
						waveViews.add(wv);
					}
				}
				else
				{
					int j = (i - 1) / 2;
					if (dividerViews != null
							&& dividerViews.size() > j
							&& dividerViews.get(j) != null)
					{
						ImageView iv = dividerViews.get(j);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dividerWidth,
								DensityUtils.dp2px(waveDivideWidth, AdvancedSetupActivity.this));
						iv.setImageResource(R.drawable.devider);
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						iv.setLayoutParams(llp);
					}
					else
					{
						child = new ImageView(this);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dividerWidth,
								DensityUtils.dp2px(waveDivideWidth, AdvancedSetupActivity.this));
						((ImageView) child).setImageResource(R.drawable.devider);
						((ImageView) child).setScaleType(ImageView.ScaleType.FIT_XY);
						child.setLayoutParams(llp);
						ttsWaveContainer.addView(child);
					}
				}
			}
	
			// Without music there is no pixel scale, so the voice layout is pinned at offset 0.
			if (ttsWaveWidth == -1){
				ttsScrollLayout.setMinLeftMargin(0);
				ttsScrollLayout.setMaxLeftMargin(0);
				ttsScrollLayout.setOffset(0);
			}		
		}
	}
	
	/**
	 * True when a pixel position falls outside the drawn waveform, which stops a handle from
	 * leaving it.
	 */
	private boolean isOutOfWave(int pos){
		return pos < bgMusicWaveform.getWaveStart() || pos > bgMusicWaveform.getWaveEnd();
	}

	/**
	 * Mixes the voice and music PCM as 16-bit mono into synthInfo.cacheMixPath, so callers set
	 * that path first; type decides what MixFileTask does with the result.
	 */
	private void startMix(int type)
	{
		synthMode = type;
		mixTask = new AudioMixer(ttsPcmPath, bgMusicPcmPath, synthInfo.cacheMixPath, bgMusicVolume, mixCallback);
		mixTask.setAudioFormat(PcmUtils.SAMPLE_RATE, 1, 16);
		mixTask.setMixParams(ttsCount, devideDuration, bgMusicStartTime, getTtsDelayTime(), getBgMusicDelayTime());
		mixTask.setDamping(bgMusic.damping_percent);
		mixTask.setFadeEnabled(advancedParams.isBgmusicAlpha);
		if (isAlphaSelected()){
			mixTask.setFadeDuration(alphaDuration, alphaDuration);
		}
		AppHelper.startMix(mixTask);
	}

	/**
	 * Decodes the music MP3 on a background thread for the waveform view; cancelled, set when the
	 * loading dialog times out, drops the result.
	 */
	private void loadBgMusicWave(final String path)
	{
		if (!FileUtils.exists(path))
		{
			showToast("背景音文件不存在");
			return;
		}
		bgMusicLoading = true;
		cancelled = false;
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					bgMusicSoundFile = SoundFile.create(path, null, "mp3");
					if (cancelled)
						return;

					if (bgMusicSoundFile == null || bgMusicSoundFile.getFrameCount() == 0)
					{
						handler.sendEmptyMessage(MSG_BGMUSIC_LOAD_FAILED);
						return;
					}
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(MSG_BGMUSIC_LOAD_FAILED);
					return;
				}
				handler.sendEmptyMessage(MSG_BGMUSIC_LOAD_SUCCEED);
			}
		};
		AppHelper.runInBackground(r);
	}

	/**
	 * Places the handles and the voice either from saved pixel positions or at defaults: music
	 * start at the waveform start, voice one fade width later, and the end one pass plus two fades
	 * later.
	 */
	private void resetBgMusicRange(boolean last){
		alphaInWidth = getAlphaInWidth();
		
		if (last){
			bgMusicStartPos = savedParams.bgmusicStartPos;
		} else {
			bgMusicStartPos = bgMusicWaveform.getWaveStart();
		}
		Logger.debug("cyli8", "bgMusicStartPos = " + bgMusicStartPos);
		updateStartHandle();

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ttsScrollLayout.getLayoutParams();
		if (last){
			rlp.leftMargin = savedParams.ttsStartPos - bgMusicWaveform.getWaveStart();
		} else {
			rlp.leftMargin = alphaInWidth + bgMusicStartPos - bgMusicWaveform.getWaveStart();
		}
		ttsScrollLayout.setLayoutParams(rlp);

		if (last){
			bgMusicEndPos = savedParams.bgmusicEndPos;
			updateEndHandle();

			updatePlayerHandles();
		} else {
			if (!isTextLoopSelected() && hasBgMusic())
			{
				// Example: waveform start 20 px, pass 300 px, fade 40 px give an end at 400 px;
				// with looping on the end is left where it was.
				bgMusicEndPos = bgMusicWaveform.getWaveStart() + getTtsWaveWidth() + alphaInWidth * 2;
				updateEndHandle();
				Logger.debug("cyli8", "bgMusicEndPos = " + bgMusicEndPos);
				updatePlayerHandles();
			}
		}
		
		scrollImage.setProgress(0);
	}

	/**
	 * Counts how many passes and gaps fit between the voice start and the music end; 0 without
	 * voice audio, and 1 when looping is off or not even one pass fits.
	 */
	private int computeTtsCount(boolean loopCheck){
		int ttsCount = 1;
		if (ttsPcmDuration <= 0){
			ttsCount = 0;
			return ttsCount;
		}
		
		if (loopCheck || isTextLoopSelected()){
			boolean alphaSelected = isAlphaSelected();
			long duration;
			if (loopCheck){
				// loopCheck measures from the voice start to the music end without the fade
				// allowance, as toggleTextLoop uses it before looping is on.
				duration = bgMusicEndTime - ttsStartMs;
			} else {
				if (alphaSelected){
					duration = bgMusicEndTime - ttsStartMs + alphaDuration;
				} else {
					duration = bgMusicEndTime - ttsStartMs;
				}
			}
			if (alphaSelected ? (ttsPcmDuration + 2 * alphaDuration <= duration)
					: (ttsPcmDuration <= duration))
			{
				// Finds the largest pass count that fits; example: 4000 ms passes, 3000 ms gaps,
				// no fade and 20000 ms give 3, since 3 passes need 18000 and 4 need 25000.
				for (int i = 1; i < Integer.MAX_VALUE; i++)
				{
					long duration2;
					long duration3;
					if (alphaSelected){
						duration2 = i * ttsPcmDuration + (i - 1) * devideDuration + 2 * alphaDuration;
						duration3 = (i + 1) * ttsPcmDuration + i * devideDuration + 2 * alphaDuration;
					} else {
						duration2 = i * ttsPcmDuration + (i - 1) * devideDuration;
						duration3 = (i + 1) * ttsPcmDuration + i * devideDuration;
					}
					if (duration2 <= duration && duration3 > duration)
					{
						return i;
					}
				}
				return 1;
			}
		}
		
		return ttsCount;
	}

	/**
	 * Returns the smallest number of music repeats covering one voice pass, plus both fades when
	 * fading is on; 0 when either duration is unknown.
	 */
	private int computeBgMusicCount(){
		if (bgMusicPcmDuration <= 0 || ttsPcmDuration <= 0){
			return 0;
		}
		
		int count = 0;

		// 干声所占的时长（毫秒）
		long duration;
		if (isAlphaSelected()){
			duration = ttsPcmDuration + alphaDuration * 2L;
		} else {
			duration = ttsPcmDuration;
		}
		
		// 计算循环次数
		for (int i = 1; i < Integer.MAX_VALUE; i++){
			// Example: 30000 ms of music and a 50000 ms pass with fades (54000 ms) give 2.
			if (i * bgMusicPcmDuration >= duration
					&& (i - 1) * bgMusicPcmDuration < duration)
			{
				count = i;
				break;
			}
		}
		
		return count;
	}
	
	/**
	 * Like isPlayingMix but for the raw music preview track.
	 */
	private boolean isPlayerPlaying(){
		PlayerService ps = PlayerServiceHelper.getService();
		if (ps == null){
			return false;
		}
		if (bgMusicPlayer == null || !bgMusicPlayer.isSame(ps.getCurrentItem())){
			return false;
		}
		PlayState state = ps.getPlayState();
		return state == PlayState.OPENING
				|| state == PlayState.PLAYING
				|| state == PlayState.PREPARE;
	}
	
	/**
	 * With music the text is wrapped in pause markers in ms: lead silence, a gap before each pass
	 * after the first, and trailing silence. Example: 2000 ms lead, 2 passes, 3000 ms gap, 5000 ms
	 * tail give [dd2000]text[dd3000]text[dd5000].
	 */
	public String buildTtsText(String text){
		text = SynthTextHelper.filter(text);
		if (hasBgMusic()){
			StringBuilder sb = new StringBuilder();
			long delay = getTtsDelayTime();
			if (delay > 0){
				sb.append("[dd").append(delay).append("]");
			}
			for(int i = 0; i < ttsCount; i++){
				if ( i != 0 && devideDuration > 0){
					sb.append("[dd").append(devideDuration).append("]");
				}
				sb.append(text);
			}
			delay = getBgMusicDelayTime();
			if (delay > 0){
				sb.append("[dd").append(delay).append("]");
			}
			text = sb.toString();
		}
		return text;
	}

	/**
	 * A cancelled music loading dialog clears the loading flag.
	 */
	@Override
	public void onDialogCancel(DialogInterface dialog)
	{
		super.onDialogCancel(dialog);
		switch (((BaseDialog) dialog).getDialogId())
		{
		case REQUEST_LOADING_ID_BGMUSIC:
			bgMusicLoading = false;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg)
	{
		super.onHandleMessage(msg);
		switch (msg.what)
		{
		case MSG_BGMUSIC_LOAD_FAILED: // 背景音加载失败
		{
			dismissLoading();
			bgMusicLoading = false;
			showToast("背景音加载失败");
			break;
		}
			// Remix request posted after settings change; a position saved before a volume change
			// is restored first, so the new mix resumes at the same percent.
			case MSG_START_MIX:
				if (pendingSeekProgress > 0){
					bgMusicSeekProgress = pendingSeekProgress;
					pendingSeekProgress = 0;
				}
				
				playMix();
				break;
			case MSG_TTS_LOAD_FAILED: // 干声加载失败
			{
				dismissLoading();
				ttsLoading = false;
				showToast("干声加载失败");
				break;
			}
		case MSG_BGMUSIC_LOAD_SUCCEED:
		{
			// The music waveform gets its repeat count before the sound file, then the voice row
			// and handle positions are laid out on the new scale.
			if (!ttsLoading)
				dismissLoading();
			bgMusicLoading = false;
			bgMusicDurText.setText(TimeUtils.formatDuration(bgMusicPcmDuration * bgMusicCount));
			if (bgMusicSoundFile != null)
			{
				bgMusicWaveform.setRepeateCount(bgMusicCount);
				bgMusicWaveform.setSoundFile(bgMusicSoundFile);
				bgMusicWaveform.invalidate();

				refreshTtsLayout(false);
				resetBgMusicRange(resetLastParams);
			}
			
			// A fade toggle that changed the repeat count remixes only now, after the waveform is
			// reloaded.
			if (refreshPending){
				refreshPending = false;
				stopPreviewPlayer();
				handler.sendEmptyMessageDelayed(MSG_START_MIX, 100L);
			}

			break;
		}
		case MSG_TTS_LOAD_SUCCEED:
			ttsLoading = false;
			if (!hasBgMusic() || !bgMusicLoading)
				dismissLoading();
			if (ttsSoundFile != null)
			{
				refreshTtsLayout(false);
			}
			break;
		// The PCM byte length gives the music duration, which sets the repeat count before the MP3
		// waveform is decoded.
		case MSG_BGM_PCM_CONVERT_COMPLETED:
			bgMusicPcmDuration = PcmUtils.getDuration(new File(bgMusicPcmPath).length());
			Logger.debug("cyli8", "bgMusicPcmDuration = " + bgMusicPcmDuration);
			bgMusicCount = computeBgMusicCount();
			Logger.debug("cyli8", "bgMusicCount = " + bgMusicCount);
			loadBgMusicWave(bgMusicMp3Path);
			break;
		default:
			break;
		}
	}

	/**
	 * A timed-out loading dialog sets cancelled so late background results are ignored.
	 */
	@Override
	public void onDialogTimeout(BaseDialog dialog, int dialogId)
	{
		super.onDialogTimeout(dialog, dialogId);
		switch (dialogId)
		{
		case REQUEST_LOADING_ID_BGMUSIC:
			cancelled = true;
			showToast("加载文件失败");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if ((requestCode == REQUEST_BGMUSIC_SELECT) && data != null)
			{
				BgMusic selectedBgMusic = (BgMusic) data.getSerializableExtra(KEY_BGMUSIC);
				category = (Tag) data.getSerializableExtra(KEY_CATEGORY);
				if (selectedBgMusic != null)
				{
					// The saved music output URL is cleared only when a different music id is
					// chosen.
					if (bgMusic == null || !selectedBgMusic.music_id.equals(bgMusic.music_id))
						synthInfo.bgMusicOutputUrl = null;
				}
				bgMusic = selectedBgMusic;
				fillBgMusicInfo();
				resetLastParams = false;
				loadBgMusicState();
				stopPreviewPlayer();
			} else if (requestCode == REQUEST_PAYORDER && data != null){
				synthInfo.outputUrl = data.getStringExtra("url");
				synthInfo.bgMusicOutputUrl = data.getStringExtra("bgmusic_outputurl");
			} else if (requestCode == REQUEST_LOGIN){
				checkAndSave();
			}
		}
	}

	/**
	 * Reads the intent, restores or creates settings, starts voice and music loading on background
	 * threads, and registers for player broadcasts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_setup);

		bindViews();
		
		// The right padding is fixed at 16 dp, the left at leftEdgeWidth.
		leftMarginPad = DensityUtils.dp2px(leftEdgeWidth, this);
		rightMarginPad = DensityUtils.dp2px(16.0F, this);

		Intent intent = getIntent();
		tag = (Tag) intent.getSerializableExtra(KEY_TAG);
		bgMusic = (BgMusic) intent.getSerializableExtra(KEY_BGMUSIC);
		category = (Tag) intent.getSerializableExtra(KEY_CATEGORY);
		synthInfo = (SynthInfo) intent.getSerializableExtra(KEY_SYNTHINFO);
		speaker = (Speaker) intent.getSerializableExtra(KEY_ANCHOR);
		synthInfo.speaker_vip = speaker.is_vip;
		priceResult = (Speaker_price_listResult) intent.getSerializableExtra(KEY_PRICERESULT);
		savedParams = (AdvancedParams) intent.getSerializableExtra(KEY_ADVANCEDSETUPPARAMS);
		scene = (Scene) intent.getSerializableExtra(Scene.KEY);
		
		// Copies each saved field into a fresh object, so edits change advancedParams while
		// savedParams keeps the values to restore.
		if (savedParams != null){
			advancedParams = new AdvancedParams();
			advancedParams.isTextLoop = savedParams.isTextLoop;
			advancedParams.isBgmusicAlpha = savedParams.isBgmusicAlpha;
			advancedParams.bgmusicVolume = savedParams.bgmusicVolume;
			advancedParams.ttsDevideDur = savedParams.ttsDevideDur;
			advancedParams.bgmusicStartPos = savedParams.bgmusicStartPos;
			advancedParams.bgmusicEndPos = savedParams.bgmusicEndPos;
			advancedParams.ttsStartPos = savedParams.ttsStartPos;
			advancedParams.ttsEndPos = savedParams.ttsEndPos;
			advancedParams.isModified = savedParams.isModified;
			resetLastParams = true;
		} else {
			advancedParams = new AdvancedParams();
			resetLastParams = false;
		}
		// A new AdvancedParams supplies the gap when nothing was saved.
		devideDuration = advancedParams.ttsDevideDur;
		
		Logger.debug("cyli8", "resetLastParams = " + resetLastParams);
		
		textLoopView.setSelected(advancedParams.isTextLoop);
		alphaView.setSelected(advancedParams.isBgmusicAlpha);
		if (advancedParams.isModified)
			resetView.setVisibility(View.VISIBLE);
		
		// PCM durations come from file sizes; a missing PCM file leaves the duration at 0, which
		// disables loop and pixel math.
		if (synthInfo != null){
			ttsMp3Path = synthInfo.mTTSMp3Path;
			ttsPcmPath = synthInfo.mTTSPcmPath;
			if (FileUtils.exists(ttsPcmPath)){
				ttsPcmDuration = PcmUtils.getDuration(new File(ttsPcmPath).length());
				Logger.debug("cyli8", "ttsPcmDuration = " + ttsPcmDuration);
			}

			bgMusicMp3Path = synthInfo.mBgMMp3Path;
			bgMusicPcmPath = synthInfo.mBgMPcmPath;
			if (FileUtils.exists(bgMusicPcmPath))
				bgMusicPcmDuration = PcmUtils.getDuration(new File(bgMusicPcmPath).length());

			prepareTtsWave();
			loadBgMusicState();
		}
		
		registerPlaybackReceiver();
		
		StatisticsHelper.onPageShow(this, "0204001_06");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes the temporary WAV, stops both players, drops the receiver and the mixer, cancels
		// network requests and stops the progress timer.
		FileUtils.delete(tempTtsWavPath);
		stopPlayback();
		unregisterPlaybackReceiver();
		releaseMixTask();
		stopPreviewPlayer();
		cancelSynthTask();
		cancelPayTask();
		if (progressTimer != null)
		{
			progressTimer.cancelTimer();
			progressTimer = null;
		}
	}

	/**
	 * Back goes through backToCreateWork so the create screen gets the current settings.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			backToCreateWork();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	/**
	 * Dirty means any setting differs from the resetParams defaults: fade on, loop off, music
	 * default volume and default handle positions; without music nothing counts as dirty.
	 */
	private boolean isDirty(){
		if (hasBgMusic()){

			if (
					!isAlphaSelected()
					|| isTextLoopSelected()
					|| bgMusicVolume != bgMusic.getBgMVolume()
					|| bgMusicStartPos != bgMusicWaveform.getWaveStart()
					|| bgMusicEndPos != bgMusicWaveform.getWaveStart() + getTtsWaveWidth() + alphaInWidth * 2
			){
				return true;
			}
		}

		return false;
	}

	private boolean isAlphaSelected(){
		return alphaView.isSelected();
	}

	/**
	 * Applies the current music: looping is turned off unless restoring, volume comes from the
	 * music or the saved settings, and PCM preparation starts.
	 */
	private void loadBgMusicState(){
		// 不恢复上次设置时，默认不循环
		if (!resetLastParams)
			setTextLoopSelected(false);
		if (bgMusic != null){
			if (!resetLastParams){
				bgMusicVolume = bgMusic.getBgMVolume();
			} else {
				bgMusicVolume = savedParams.bgmusicVolume;
			}
			advancedParams.bgmusicVolume = bgMusicVolume;
			volumeSeekBar.setProgress((int) (bgMusicVolume * 100));

			bgMusicMp3Path = bgMusic.getFilePath();
			prepareBgMusicPcm();
		} else {
			bgMusicPcmPath = "";
			bgMusicMp3Path = "";
			bgMusicPcmDuration = 0;
			refreshTtsLayout(false);
		}
		
		updateBgMusicViews();
		
		// Cleared so the next handle preview builds a FileTrack for the current music file.
		bgMusicPlayer = null;
	}
	
	private boolean hasBgMusic(){
		return bgMusic != null;
	}

	/**
	 * The PCM cache name is the MD5 of the MP3 path, so each music file is converted once; when
	 * neither file exists no completion message is sent.
	 */
	private void prepareBgMusicPcm(){
		bgMusicPcmPath = StorageManager.getInstance().getTempDir()
				+ Md5Utils.md5(bgMusic.getFilePath());
		if (FileUtils.exists(bgMusicPcmPath)){// 有缓存
			handler.sendEmptyMessage(MSG_BGM_PCM_CONVERT_COMPLETED);
		} else if (FileUtils.exists(bgMusic.getFilePath())){
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					// ffmpeg converts to 16 kHz mono signed 16-bit raw PCM, the format the mixer
					// and duration math expect.
					String cmdline = "ffmpeg -y -i " + bgMusic.getFilePath() + " -ar 16k -ac 1 -acodec pcm_s16le -f s16le " + bgMusicPcmPath;
					Log.e("", "cmdline = " + cmdline);
					String[] cmds = cmdline.split(" ");
					FFMPEGCoder.ffmpegcore(cmds.length, cmds);
					if (cancelled)
						return;
					handler.sendEmptyMessage(MSG_BGM_PCM_CONVERT_COMPLETED);
				}
			};
			AppHelper.runInBackground(r);
		}
		
		// The 30 s loading dialog carries the music id, so a timeout cancels pending loads.
		if (!resetLastParams){
			showLoading(30000, false, REQUEST_LOADING_ID_BGMUSIC);
		}
	}
	
	/**
	 * Decodes the voice for its waveform, preferring the MP3; otherwise the PCM is wrapped as WAV
	 * first.
	 */
	private void prepareTtsWave(){
		if (!FileUtils.exists(ttsMp3Path)
				&& !FileUtils.exists(ttsPcmPath)) {
			showToast("干声文件不存在");
			return;
		}
		ttsLoading = true;
		cancelled = false;
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (FileUtils.exists(ttsMp3Path)){
						ttsSoundFile = SoundFile.create(ttsMp3Path, null, "mp3");
					} else if (FileUtils.exists(ttsPcmPath)){
						FileUtils.delete(tempTtsWavPath);
						AudioConverter.pcmToWav(ttsPcmPath, tempTtsWavPath, PcmUtils.SAMPLE_RATE, 16);
						ttsSoundFile = SoundFile.create(tempTtsWavPath, null, "wav");
					}
					if (cancelled)
						return;

					if (ttsSoundFile == null || ttsSoundFile.getFrameCount() == 0)
					{
						handler.sendEmptyMessage(MSG_TTS_LOAD_FAILED);
						return;
					}
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(MSG_TTS_LOAD_FAILED);
					return;
				}
				handler.sendEmptyMessage(MSG_TTS_LOAD_SUCCEED);
			} 
		};
		AppHelper.runInBackground(r);
		// With music the loading dialog comes from prepareBgMusicPcm, so it is shown here only
		// without music.
		if (!hasBgMusic()){
			showLoading(30000, false, REQUEST_LOADING_ID_BGMUSIC);
		}
	}
	
	/**
	 * Shows the music controls only when music is selected; without music the edit state is
	 * cleared as well.
	 */
	private void updateBgMusicViews(){
		if (bgMusic == null){
			selectBgMusicView.setVisibility(View.VISIBLE);
			bgMusicWaveContainer.setVisibility(View.INVISIBLE);
			leftDragView.setVisibility(View.INVISIBLE);
			rightDragView.setVisibility(View.INVISIBLE);
			bgMusicDurText.setVisibility(View.INVISIBLE);
			bgMusicStartText.setVisibility(View.INVISIBLE);
			bgMusicEndText.setVisibility(View.INVISIBLE);
			textLoopLayout.setVisibility(View.INVISIBLE);
			bgVolumeLayout.setVisibility(View.INVISIBLE);
			decreaseVolumeLayout.setVisibility(View.INVISIBLE);
			leftMoveView.setVisibility(View.INVISIBLE);
			rightMoveView.setVisibility(View.INVISIBLE);
			resetView.setVisibility(View.INVISIBLE);
			advancedParams.isModified = false;
			if (bgMusic == null)
				bgMusicNameView.setText(R.string.advancedsetup_bgmusic_select);
			else
				bgMusicNameView.setText(bgMusic.music_name);
		} else {
			selectBgMusicView.setVisibility(View.INVISIBLE);
			bgMusicWaveContainer.setVisibility(View.VISIBLE);
			leftDragView.setVisibility(View.VISIBLE);
			rightDragView.setVisibility(View.VISIBLE);
			bgMusicDurText.setVisibility(View.VISIBLE);
			bgMusicStartText.setVisibility(View.VISIBLE);
			bgMusicEndText.setVisibility(View.VISIBLE);
			// Handles and arrow buttons are brought in front so they stay above the waveform and
			// stay touchable.
			leftDragView.bringToFront();
			rightDragView.bringToFront();
			textLoopLayout.setVisibility(View.VISIBLE);
			bgVolumeLayout.setVisibility(View.VISIBLE);
			decreaseVolumeLayout.setVisibility(View.VISIBLE);
			bgMusicNameView.setText(bgMusic.music_name);
			leftMoveView.setVisibility(View.VISIBLE);
			rightMoveView.setVisibility(View.VISIBLE);
			
			leftMoveView.bringToFront();
			rightMoveView.bringToFront();
		}
	}

	/**
	 * Moves the preview cursor, stops the preview at its window end, and places both handles
	 * around the selection.
	 */
	private synchronized void updatePlayerHandles()
	{
		if (isPlayerPlaying()){
			PlayerService ps = PlayerServiceHelper.getService();
			if (ps == null){
				return;
			}
			// The preview plays one music pass, so the position is shifted by whole passes before
			// playStartMs; example: playStartMs 75000 with 30000 ms passes adds 60000.
			int cpos = (int) (ps.getCurrentPosition() + (playStartMs / bgMusicPcmDuration * bgMusicPcmDuration));
			// Stops 50 ms early; example: playEndMs 77000 stops at 76950.
			if (cpos >= playEndMs - 50){
				stopPlayback();
			} else if (cpos >= bgMusicStartTime) {
				cpos = bgMusicWaveform.msToPx(cpos);
				bgMusicWaveform.setPlayback(cpos + bgMusicWaveform.getWaveStart());
			}
		}
		
		bgMusicWaveform.setSelection(bgMusicStartPos, bgMusicEndPos);

		// Before layout the view width is 0, so twice the half width of 7 dp is used.
		handleWidth = leftDragView.getWidth();
		if (handleWidth <= 0){
			handleWidth = DensityUtils.dp2px(halfHandlerWidth * 2, this);
		}
		// The left handle ends at the selection start and the right handle begins at its end.
		final int left = bgMusicStartPos - handleWidth;
		final int right = bgMusicEndPos;
		
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) leftDragView.getLayoutParams();
		mp.leftMargin = left;
		leftDragView.setLayoutParams(mp);

		mp = (ViewGroup.MarginLayoutParams) rightDragView.getLayoutParams();
		mp.leftMargin = right;
		rightDragView.setLayoutParams(mp);
	}
	
	/**
	 * Copies the music fields into synthInfo, or clears them without music; the PCM path matches
	 * the one prepareBgMusicPcm builds.
	 */
	private void fillBgMusicInfo(){
		if (synthInfo != null){
			synthInfo.bgmusic_no = bgMusic != null ? bgMusic.getMusicId() : null;
			synthInfo.bgmusic_name = bgMusic != null ? bgMusic.music_name : null;
			synthInfo.mBgMHeaderTime = bgMusic != null ? bgMusic.getBgMHeaderTime() : 0;
			synthInfo.mBgMEndTime = bgMusic != null ? bgMusic.getBgMEndTime() : 0;
			synthInfo.mBgMVolume = bgMusic != null ? bgMusic.getBgMVolume() : 0;
			synthInfo.mBgMusicUrl = bgMusic != null ? bgMusic.audio_url : null;
			synthInfo.mBgMMp3Path = bgMusic != null ? bgMusic.getFilePath() : null;
			synthInfo.mBgMPcmPath = bgMusic != null ? StorageManager.getInstance().getTempDir() + Md5Utils.md5(bgMusic.getFilePath()) : null;
		}
	}

	/**
	 * Plays a 16-bit mono PCM file, with the cached watermark for watermarked speakers, resumes at
	 * the saved percent, and records the track as ttsPlayer.
	 */
	private void playFile(final String path){
		PlayerService service = PlayerServiceHelper.getService();
		if (service != null){
			PcmTrack track = new PcmTrack();
			track.setBitsPerSample(16);
			track.setChannels(1);
			track.setSampleRate(PcmUtils.SAMPLE_RATE);
			track.setPath(path);
			track.setPlayMode("0");
			// Without a cached config there is no watermark to lay, so the track plays without one.
			AppBaseConfigResult result = CacheHelper.getAppBaseConfig();
			if (speaker.watermark && result != null)
			{
				service.playWithWatermark(track, result.wmurl, result.wmvolume);
			} else {
				service.play(track);
				
			}
			if (bgMusicSeekProgress > 0){
				service.seekToPercent(bgMusicSeekProgress);
			}
			
			ttsPlayer = track;
		}
	}
	
	/**
	 * Plays a 2 s window at the selection head or tail; the receiver seeks to playStartMs once
	 * playback starts.
	 */
	private void startPreview(boolean head){
		if (bgMusic != null){
			if (head){
				playStartMs = (int)bgMusicStartTime;
				playEndMs = playStartMs + 2000;
			} else {
				playEndMs = (int)bgMusicEndTime;
				playStartMs = playEndMs - 2000;
			}

			PlayerService ps = PlayerServiceHelper.getService();
			if (ps != null){
				bgMusicWaveform.setPlayback(-1);
				bgMusicSeeked = false;
				
				if (bgMusicPlayer == null){
					bgMusicPlayer = new FileTrack(bgMusic.getFilePath());
				}
				ps.play(bgMusicPlayer);
				
				updatePlayerHandles();
				
				// Resets the play button and progress, since the mix is not what plays now.
				onPlaybackComplete();
			}
		}
	}
	
	/**
	 * A null lastMixKey never matches, so the first save always synthesizes.
	 */
	private boolean isSameMixKey(String mixKey){
		return mixKey.equals(lastMixKey);
	}
	
	/**
	 * Looks up views and wires listeners; the guide chain is set up only until the user finishes
	 * it once.
	 */
	private void bindViews(){
		findViewById(R.id.rl_back).setOnClickListener(onBackClick);
		findViewById(R.id.iv_help).setOnClickListener(onHelpClick);
		findViewById(R.id.tv_save).setOnClickListener(onSaveClick);
		
		createWorkNoteLayout = findViewById(R.id.create_work_note_layout);
		createWorkNoteLayout.findViewById(R.id.btn_close).setOnClickListener(onNoteCloseClick);

		dividerLayout = findViewById(R.id.rl_opt_devide);
		dividerLayout.findViewById(R.id.iv_sub_devide).setOnClickListener(onDevideMinusClick);
		dividerLayout.findViewById(R.id.iv_add_devide).setOnClickListener(onDevidePlusClick);
		devideText = (TextView) findViewById(R.id.tv_devide);
				
		ttsScrollLayout = (ScrollFrameLayout) findViewById(R.id.ll_audio);
		ttsScrollLayout.setOnLayoutListener(ttsLayoutListener);
		
		timeStartText = (TextView) findViewById(R.id.time_start);
		timeEndText = (TextView) findViewById(R.id.time_end);

		noteTipsText = (TextView) findViewById(R.id.note_tips);
		noteTipsText.setText(getString(R.string.create_work_note));

		// tts
		ttsStartText = (TextView) findViewById(R.id.tv_tts_start);
		ttsEndText = (TextView) findViewById(R.id.tv_tts_end);
		ttsWaveContainer = (LinearLayout) findViewById(R.id.ll_audio_wave);
		
		leftMoveView = findViewById(R.id.iv_audio_left_move);
		leftMoveView.setOnClickListener(onLeftMoveClick);
		rightMoveView = findViewById(R.id.iv_audio_right_move);
		rightMoveView.setOnClickListener(onRightMoveClick);

		// bgmusic
		bgMusicWaveContainer = (LinearLayout) findViewById(R.id.ll_bgmusic_wave_container);
		bgMusicWaveform = (WaveformView) findViewById(R.id.bgmusic_waveformview);
		bgMusicWaveform.setListener(waveformListener);
		
		leftDragView = findViewById(R.id.rl_bgmusic_left_drag);
		leftDragView.setOnTouchListener(leftDragListener);
		rightDragView = findViewById(R.id.rl_bgmusic_right_drag);
		rightDragView.setOnTouchListener(rightDragListener);
		
		selectBgMusicView = findViewById(R.id.tv_select_bgmusic);

		bgMusicStartText = (TextView) findViewById(R.id.tv_bgmusic_start);
		bgMusicEndText = (TextView) findViewById(R.id.tv_bgmusic_end);
		bgMusicDurText = (TextView) findViewById(R.id.tv_bgmusic_dur);
		
		scrollImage = (ScrollImageView) findViewById(R.id.iv_scroll);
		scrollImage.setOnSeekChangeListener(scrollImageListener);
		
		View selectBgMusicLayout = findViewById(R.id.rl_select_bgmusic);
		selectBgMusicLayout.setOnClickListener(onSelectBgMusicClick);
		bgMusicNameView = (TextView) selectBgMusicLayout.findViewById(R.id.tv_bgmusic_name);
		
		bgVolumeLayout = findViewById(R.id.rl_bgmusic_volume);
		volumeSeekBar = (SeekBar) bgVolumeLayout.findViewById(R.id.seekbar_volume);
		volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
		
		textLoopLayout = findViewById(R.id.rl_textloop);
		textLoopView = (ImageView) textLoopLayout.findViewById(R.id.iv_textloop);
		textLoopView.setOnClickListener(onTextLoopClick);
		
		decreaseVolumeLayout = findViewById(R.id.rl_decrease_bg_volume);
		alphaView = (ImageView) decreaseVolumeLayout.findViewById(R.id.iv_decrease_bg_volume);
		alphaView.setOnClickListener(onDecreaseVolumeClick);
		
		resetView = findViewById(R.id.rl_reset);
		resetView.setOnClickListener(onResetClick);

		View playView = findViewById(R.id.playview);
		playView.setOnClickListener(onPlayClick);
		
		playButton = (ImageView) playView.findViewById(R.id.play_btn);
		loadingView = playView.findViewById(R.id.loadingview_playwait);
		
		// 播放相关
		playerSeekBar = (SeekBar) findViewById(R.id.seekbar_player);
		playerSeekBar.setMax(100);
		playerSeekBar.setOnSeekBarChangeListener(playerSeekListener);
		
		guideImage1 = (SimpleDraweeView) findViewById(R.id.iv_guide1);
		guideImage2 = (SimpleDraweeView) findViewById(R.id.iv_guide2);
		guideImage3 = (SimpleDraweeView) findViewById(R.id.iv_guide3);
		guideImage4 = (SimpleDraweeView) findViewById(R.id.iv_guide4);
		SharedPreferences sp = SharedPrefsUtils.getSharedPrefs(this, "common_sp_name");
		boolean showGuide = sp.getBoolean("advance_help", true);
		if (showGuide){
			guideImage1.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(guideImage1, "res:///2130837589");
			guideImage1.setOnClickListener(onGuide1Click);
			guideImage2.setOnClickListener(onGuide2Click);
			guideImage3.setOnClickListener(onGuide3Click);
			guideImage4.setOnClickListener(onGuide4Click);
		}
	}
	
	/**
	 * Recomputes everything tied to the selection start: the bounds of the voice layout and scroll
	 * image, the start time and label, the pass count and the selection length.
	 */
	private void updateStartHandle(){
		
		advancedParams.bgmusicStartPos = bgMusicStartPos;

		// The voice may not start before the music start plus the fade-in width, measured from the
		// waveform start.
		ttsScrollLayout.setMinLeftMargin(bgMusicStartPos + alphaInWidth - bgMusicWaveform.getWaveStart());
		scrollImage.setMinLeftMargin(bgMusicStartPos + rightMarginPad - leftMarginPad);
		
		bgMusicStartTime = bgMusicWaveform.pxToMs(bgMusicStartPos
				- bgMusicWaveform.getWaveStart());
		bgMusicStartText.setText(TimeUtils.formatDuration(bgMusicStartTime));
		bgMusicStartText.post(updateStartMarginTask);

		// With looping on, passes are counted on the loopCheck rule.
		refreshTtsLayout(advancedParams.isTextLoop);

		timeEndText.setText(TimeUtils.formatDuration(bgMusicEndTime - bgMusicStartTime));
	}
	
	/**
	 * Recomputes everything tied to the selection end, capping the end time at the full repeated
	 * music length.
	 */
	private void updateEndHandle(){
		
		advancedParams.bgmusicEndPos = bgMusicEndPos;

		// Uses a fresh pass width when the stored one is not set yet, so the bound is not based on
		// -1.
		int ttsWaveWidth = this.ttsWaveWidth;
		if (ttsWaveWidth <= 0){
			ttsWaveWidth = getTtsWaveWidth();
		}
		ttsScrollLayout.setMaxLeftMargin(bgMusicEndPos - ttsWaveWidth
				- alphaInWidth - bgMusicWaveform.getWaveStart());
		scrollImage.setMaxLeftMargin(bgMusicEndPos + rightMarginPad - leftMarginPad);

		bgMusicEndTime = bgMusicWaveform.pxToMs(bgMusicEndPos
				- bgMusicWaveform.getWaveStart());
		// Example: 30000 ms of music repeated twice caps the end at 60000 ms.
		if (bgMusicEndTime > bgMusicPcmDuration * bgMusicCount)
			bgMusicEndTime = bgMusicPcmDuration * bgMusicCount;
		String endText = TimeUtils.formatDuration(bgMusicEndTime);
		bgMusicEndText.setText(endText);

		timeEndText.setText(TimeUtils.formatDuration(bgMusicEndTime - bgMusicStartTime));

		String durText = TimeUtils.formatDuration(bgMusicPcmDuration * bgMusicCount);
		// The end label is hidden when it would show the same text as the total duration label.
		if (endText.equals(durText))
			bgMusicEndText.setVisibility(View.INVISIBLE);
		else {
			bgMusicEndText.setVisibility(View.VISIBLE);

			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) bgMusicEndText.getLayoutParams();
			// Placed right of the start label if it would overlap it, or left of the duration
			// label if it would run into that; otherwise at the end position.
			mp.leftMargin = bgMusicEndPos < bgMusicStartText.getRight() ? bgMusicEndPos + bgMusicStartText.getWidth() 
					: (bgMusicEndPos < bgMusicDurText.getLeft() - bgMusicDurText.getWidth())
							? bgMusicEndPos : bgMusicEndPos - bgMusicDurText.getWidth();
			bgMusicEndText.setLayoutParams(mp);
		}

		refreshTtsLayout(advancedParams.isTextLoop);
	}
	
	/**
	 * Restores defaults: fade on, loop off, 3 s gap, music default volume and default range, and
	 * clears the edit state.
	 */
	private void resetParams(){
		setAlphaSelected(true);
		setTextLoopSelected(false);
		devideDuration = defaultDevideDuration;
		advancedParams.ttsDevideDur = devideDuration;
			
		if (hasBgMusic()){
			bgMusicVolume = bgMusic.getBgMVolume();
			volumeSeekBar.setProgress((int) (bgMusicVolume * 100));
		}
		
		resetBgMusicRange(false);
		modifyCount = 0;
		advancedParams.isModified = false;
		resetView.setVisibility(View.INVISIBLE);
		
		stopPreviewPlayer();
	}

	/**
	 * Flips fading; since fades change the time one pass occupies, the music repeat count may
	 * change too.
	 */
	private void toggleAlpha(){
		if (isAlphaSelected()){
			alphaView.setSelected(false);
			advancedParams.isBgmusicAlpha = false;
		} else {
			alphaView.setSelected(true);
			advancedParams.isBgmusicAlpha = true;
		}
		
		// A new repeat count reloads the waveform and defers the remix to the load handler through
		// refreshPending.
		int count = computeBgMusicCount();
		if (count != bgMusicCount){
			bgMusicCount = count;
			loadBgMusicWave(bgMusicMp3Path);
			refreshPending = true;
		} else {
			resetBgMusicRange(false);
			refreshTtsLayout(false);
			// If only one pass fits after the change, looping is turned off 100 ms later, once the
			// relayout has run.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (ttsCount == 1)
						setTextLoopSelected(false);
				}
			}, 100);
			
			stopPreviewPlayer();
			handler.sendEmptyMessageDelayed(MSG_START_MIX, 100L);
		}
	}
	
	private boolean isTextLoopSelected(){
		return textLoopView.isSelected();
	}

	/**
	 * Turning looping off resets the gap and range; turning it on needs at least two passes to
	 * fit, widening the selection to the whole waveform if needed.
	 */
	private void toggleTextLoop(){
		if (isTextLoopSelected()){
			textLoopView.setSelected(false);
			advancedParams.isTextLoop = false;
			
			devideDuration = defaultDevideDuration;
			advancedParams.ttsDevideDur = devideDuration;
			
			devideText.setText(String.format(
					Locale.getDefault(),
					"%1$ds",
					devideDuration / 1000));
			
			resetBgMusicRange(false);
			refreshTtsLayout(false);
			dividerLayout.setVisibility(View.INVISIBLE);
		} else {
			if (computeTtsCount(true) == 1){
				bgMusicStartPos = bgMusicWaveform.getWaveStart();
				updateStartHandle();

				bgMusicEndPos = bgMusicWaveform.getWaveEnd();
				updateEndHandle();
			
				// When two passes still do not fit, a toast is shown and looping stays off, with
				// the handles left at the full width.
				if (computeTtsCount(true) == 1){
					showToastRes(R.string.advancedsetup_tts_cant_loop);
					return;
				}
			}

			textLoopView.setSelected(true);
			advancedParams.isTextLoop = true;
			
			refreshTtsLayout(true);
			// Puts the first pass right after the fade-in.
			ttsScrollLayout.setOffset(alphaInWidth);

			updatePlayerHandles();
		}

		stopPreviewPlayer();
		// Both branches that change the mode remix 100 ms later.
		handler.sendEmptyMessageDelayed(MSG_START_MIX, 100L);
	}
	
	/**
	 * Opens music selection with the current tag, scene, category and music; the result returns to
	 * onActivityResult.
	 */
	private void openBgMusicSelect()
	{
		Intent intent = new Intent(this, BgMusicSelectActivity.class);
		if (tag != null)
			intent.putExtra(KEY_TAG, tag);
		if (scene != null)
			intent.putExtra("scene", scene);
		if (category != null)
			intent.putExtra(KEY_CATEGORY, category);
		if (bgMusic !=  null)
			intent.putExtra(KEY_BGMUSIC, bgMusic);
		intent.putExtra("from_type", 2);

		startActivityForResultWithAnim(intent, REQUEST_BGMUSIC_SELECT, R.anim.push_left_in, R.anim.push_right_out);
	}
	
	/**
	 * Opens the help page with a feedback action.
	 */
	private void openHelp(){
		Intent intent = new Intent(this, CommonH5Activity.class);
		intent.putExtra("link_url",
				H5UrlHelper.buildUrl(getString(R.string.help_url), this));
		intent.putExtra("title", getString(R.string.create_help));
		intent.putExtra("right_action", 2);
		intent.putExtra("righttv_text", "反馈");
		startActivityWithAnim(intent);
		StatisticsHelper.onEvent(this, "005002_01");
	}

	/**
	 * Counts down from the track length on a Timer thread, posting progress updates to the UI
	 * thread until the count reaches the stop value.
	 */
	private class ProgressTimer
	{
		protected Timer	timer;
		protected int	position	= 0;
		protected int	interval	= 1000;
		private boolean	running;
		protected TimerTask timerTask;
		private int			stopValue;

        public ProgressTimer() {
            running = false;
        }

        public void cancelTimer() {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            running = false;
        }

        /**
         * Ignored while running or when the stop value is positive; position starts at the
         * duration and drops by the interval on each tick.
         */
        public void startTimer(int intervalMs, int durationMs, int endValue) {
            if ((endValue > 0) || (running)) {
                return;
            }
            running = true;
            stopValue = endValue;
            interval = intervalMs;
            position = durationMs;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The first tick runs at once; example: duration 3000 and interval 500 post at
                    // 2500, 2000, 1500, 1000 and 500, then the task cancels at 0.
                    ProgressTimer.this.position -= ProgressTimer.this.interval;
                    if (ProgressTimer.this.position <= stopValue) {
                        cancel();
                    } else {
                        postProgressUpdate();
                    }
                }
            };
            timer.schedule(timerTask, 0L, interval);
        }
	}
	
	/**
	 * Routes player broadcasts to the music preview or the playFile track by comparing the current
	 * item with each reference.
	 */
	private class PlaybackStateReceiver extends BroadcastReceiver{

		public PlaybackStateReceiver(){
			super();
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			PlayerService service = getPlayerService();
			PlayableItem track = service != null ? service.getCurrentItem() : null;
			if (action != null && service != null && track != null)
			{
				if (PLAYSTATE_CHANGED.equals(action))
				{
					PlayState state = Enum.valueOf(PlayState.class,
							intent.getStringExtra("playstate"));
					switch (state)
					{
					case PLAYING:
						// The music preview is seeked once to the window start within one pass;
						// example: playStartMs 75000 with 30000 ms passes seeks to 15000.
						if (track == bgMusicPlayer){
							if (isPlayerPlaying() && !bgMusicSeeked){
								service.seekTo((int) (playStartMs % bgMusicPcmDuration));
								Logger.debug("cyli8", "seekTo = " + playStartMs);
								bgMusicSeeked = true;
							}
						} else if (track == ttsPlayer){
							onPlaybackStarted();
						}
						break;
					case PAUSED:
						if (track == ttsPlayer)
							onPlaybackPaused();
						break;
					default:
						break;
					}
				} else if (PLAYBACK_COMPLETE.equals(action)){
					if (track == ttsPlayer){
						onPlaybackComplete();
					}
				} else if (MESSAGE_FORCE_MCOMPLETE.equals(action)){
					// 强制结束不处理
				} else if (PLAYBACK_ERROR.equals(action)){
					if (track == ttsPlayer){
						onPlaybackError();
					}
				}
			} else {
				// With no action, service or current item, the screen falls back to the idle play
				// state.
				onPlaybackComplete();
			}
		}
	}

	/**
	 * Carries the mixer status into a Runnable posted to the UI thread.
	 */
	private abstract static class MessageTask implements Runnable{

		protected final int status;
		
		private MessageTask(int status){
			super();
			this.status = status;
		}
		
	}
	
	/**
	 * Reports a failed mix according to the mode that started it.
	 */
	private class PlaybackErrorTask extends MessageTask{

		private PlaybackErrorTask(int status){
			super(status);
		}

		@Override
		public void run()
		{
			// STATUS_FINISHED is the only status acted on. synthMode 1 is a preview mix and 2 is the mix
			// for payment.
			if (status == AudioMixTask.STATUS_FINISHED){
				if (synthMode == 1){
					playButton.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);

					showToastRes(R.string.playback_error);
				} else if (synthMode == 2){
					dismissLoading();
					showToastRes(R.string.works_synth_error);
				}
			}
		}
	}

	/**
	 * Handles a finished mix: mode 1 plays it, mode 2 checks its length against the ring limit
	 * before opening payment.
	 */
	private class MixFileTask extends MessageTask{

		private final String path;
		
		private MixFileTask(int status, String path){
			super(status);
			this.path = path;
		}

		@Override
		public void run()
		{
			if (status == AudioMixTask.STATUS_FINISHED){
				if (synthMode == 1){
					playFile(path);
				} else if (synthMode == 2){
					// The length comes from the mixed PCM size, so the check covers the real
					// output; an over-long file is deleted, so the next save builds it again.
					long duration = PcmUtils.getDuration(new File(path).length());
					if (scene != null
							&& scene.getIsRing() == 1 
							&& duration > scene.getMaxTime() * 1000)
					{
						FileUtils.delete(path);
						DurationLimitDialog limitDialog = new DurationLimitDialog(
								AdvancedSetupActivity.this,
								duration, scene.getMaxTime(), null);
						limitDialog.show();
						dismissLoading();
					} else {
						openPayOrder();
					}
				}
			}
		}
	}
}

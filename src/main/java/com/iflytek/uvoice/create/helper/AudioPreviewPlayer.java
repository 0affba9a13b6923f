package com.iflytek.uvoice.create.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.iflytek.base.utils.ToastUtils;
import com.iflytek.domain.bean.Works;
import com.uvoice.chinesepeiyin.R;

import java.io.IOException;

/**
 * Plays a work's audio from its address with the platform's MediaPlayer, from startMs on, and
 * says which work plays. One work at a time: play() lets go of the one before.
 */
public class AudioPreviewPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/** What plays, as the toast names it. */
	public String worksName;
	public String speakerName;
	/** The speaker's picture, for a page that shows it. */
	public String speakerUrl;

	private final Context context;
	private final int startMs;
	private MediaPlayer player;

	public AudioPreviewPlayer(Context context, int startMs) {
		this.context = context;
		this.startMs = startMs;
	}

	public void play(Works works) {
		// Lets go of the previous player, so only one plays.
		release();
		player = new MediaPlayer();
		player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			player.setDataSource(works.audio_url);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			// A setup failure goes the same way as a playback error: the player is released and a
			// toast is shown.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** Pauses what plays; a player still getting ready is let go. */
	public void stop() {
		// A player still preparing is not playing, so it is released and onPrepared never comes. A
		// second stop() releases a paused one.
		if (player != null && player.isPlaying()) {
			player.pause();
		} else {
			release();
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (startMs > 0) {
			// Seeks before starting, so playback begins at startMs.
			mp.seekTo(startMs);
		}
		mp.start();
		ToastUtils.showToast(context, context.getString(R.string.works_preview_playing, worksName, speakerName));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		ToastUtils.showToast(context, context.getString(R.string.playback_error));
		// Returning true means no onCompletion follows the error.
		return true;
	}
}

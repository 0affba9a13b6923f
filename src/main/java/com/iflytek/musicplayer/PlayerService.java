package com.iflytek.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.iflytek.base.audio.AudioConverter;
import com.iflytek.base.common.StorageManager;
import com.iflytek.base.utils.Md5Utils;
import com.iflytek.base.utils.PcmUtils;
import com.iflytek.musicplayer.PlayerStates.PlayState;
import com.iflytek.uvoice.helper.PlayerServiceHelper;

import java.io.File;
import java.io.IOException;

/**
 * The app's one player: plays a PlayableItem through an AudioTrack on a thread of its own, at the
 * pace of real time, optionally with a watermark sound looped under it. It tells its progress by
 * local broadcasts, "com.iflytek.somusicbeta." + playstatechanged ("playstate": a PlayState name),
 * playbackprepare, buffering (a synthesised stream is late), streamdata_playingindex
 * ("playing_index": the sentence now playing), streamdata_end (all speech made),
 * playbackcomplete and playbackerror. After the end or an error the item stays current (IDLE), so
 * that the screens still know it; stop() clears it.
 */
public class PlayerService extends Service {

	public static final String ACTION_PREFIX = "com.iflytek.somusicbeta.";
	private static final String TAG = "PlayerService";
	/** How far output may run ahead of real time. */
	private static final int LEAD_MS = 100;

	/**
	 * Read without the lock by the getters and by other threads; written under it.
	 */
	private volatile PlayableItem currentItem;
	private volatile PlayState state = PlayState.IDLE;
	private volatile Session session;

	@Override
	public void onCreate() {
		super.onCreate();
		PlayerServiceHelper.setService(this);
	}

	@Override
	public void onDestroy() {
		// Stops the play thread so that it does not outlive the service.
		stop();
		PlayerServiceHelper.setService(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public PlayableItem getCurrentItem() {
		return currentItem;
	}

	public PlayState getPlayState() {
		return state;
	}

	public synchronized void play(PlayableItem item) {
		start(item, null, 0);
	}

	/** Plays item with the sound at wmUrl (http or file URL; MP3 or WAV) looped under it at wmVolume (0..1). */
	public synchronized void playWithWatermark(PlayableItem item, String wmUrl, float wmVolume) {
		start(item, wmUrl, wmVolume);
	}

	public synchronized void pause() {
		// Only a playing session pauses; a pause while opening or preparing is ignored.
		if (session != null && state == PlayState.PLAYING) {
			session.paused = true;
			setState(PlayState.PAUSED);
		}
	}

	public synchronized void resume() {
		if (session != null && state == PlayState.PAUSED) {
			session.paused = false;
			setState(PlayState.PLAYING);
			// Wakes the play thread waiting in play().
			notifyAll();
		}
	}

	public synchronized void stop() {
		if (session != null) {
			// The thread is not joined. It sees stopped at its next check and releases its track
			// itself.
			session.stopped = true;
			session = null;
			notifyAll();
		}
		currentItem = null;
		setState(PlayState.IDLE);
	}

	/**
	 * Moves to pos: milliseconds for a file or PCM track; for a synthesised item, whose length is
	 * not known before it is spoken, the percent of its text (the create screen's seek bar).
	 */
	public synchronized void seekTo(int pos) {
		// Without a session the seek is dropped.
		if (session != null) {
			session.seek(pos, false);
		}
	}

	/** Moves to a percent (0..100) of the item. */
	public synchronized void seekToPercent(int percent) {
		if (session != null) {
			session.seek(percent, true);
		}
	}

	/** Milliseconds played of the current item. */
	public int getCurrentPosition() {
		Session s = session;
		PlayableItem.Source source = s == null ? null : s.source;
		// Copied to locals so that a stop on another thread cannot null them between the check and
		// the use.
		return source == null ? 0 : source.positionMs();
	}

	/** Length in milliseconds of the current item, 0 when not known. */
	public int getDuration() {
		Session s = session;
		PlayableItem.Source source = s == null ? null : s.source;
		return source == null ? 0 : source.durationMs();
	}

	/** Percent (0..100) played of the current item; 0 when its length is not known. */
	public int getPlayProgress() {
		int duration = getDuration();
		// 3000 ms of 12000 gives 25.
		return duration > 0 ? getCurrentPosition() * 100 / duration : 0;
	}

	private void start(PlayableItem item, String wmUrl, float wmVolume) {
		// The old session is only flagged and left to end by itself; from now on its ifCurrent
		// calls do nothing.
		if (session != null) {
			session.stopped = true;
			notifyAll();
		}
		currentItem = item;
		session = new Session(item, wmUrl, wmVolume);
		setState(PlayState.OPENING);
		session.start();
	}

	private void setState(PlayState newState) {
		state = newState;
		Intent intent = new Intent(ACTION_PREFIX + "playstatechanged");
		intent.putExtra("playstate", newState.name());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void send(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PREFIX + action));
	}

	/** Real milliseconds (not the framework's clock, which tests may hold still). */
	private static long now() {
		return System.nanoTime() / 1000000;
	}

	/** The watermark's samples, fetched once into the mix cache; null when it cannot be had. */
	private short[] loadWatermark(String url) {
		try {
			// Named by the MD5 of the URL, so each watermark is downloaded once and reused by
			// later plays.
			File file = new File(StorageManager.getInstance().getCacheDir(this), "wm_" + Md5Utils.md5(url));
			if (!file.exists()) {
				AudioConverter.download(url, file);
			}
			short[] wm = AudioConverter.decode(file.getPath(), PcmUtils.SAMPLE_RATE);
			// An empty decode counts as no watermark, which also keeps the modulo in play() off
			// zero.
			return wm.length > 0 ? wm : null;
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "watermark left out: " + e);
			return null;
		}
	}

	/** One play of one item, on its own thread; it acts on the service only while current. */
	private final class Session extends Thread {

		final PlayableItem item;
		final String wmUrl;
		final float wmVolume;
		volatile boolean stopped;
		volatile boolean paused;
		volatile PlayableItem.Source source;
		/**
		 * -1 means none. A seek made before the source opens is kept here and applied once it
		 * does.
		 */
		private int pendingSeek = -1;
		private boolean pendingPercent;
		/**
		 * Set when a seek lands, so that play() restarts its clock.
		 */
		private boolean seeked;

		Session(PlayableItem item, String wmUrl, float wmVolume) {
			super("player");
			setDaemon(true);
			this.item = item;
			this.wmUrl = wmUrl;
			this.wmVolume = wmVolume;
		}

		/** Called with the service's lock held. */
		void seek(int pos, boolean percent) {
			if (source == null) {
				pendingSeek = pos;
				pendingPercent = percent;
			} else {
				source.seek(pos, percent);
				seeked = true;
			}
		}

		/** Runs r under the service's lock if this session is still the current one. */
		private boolean ifCurrent(Runnable r) {
			// stopped is read under the lock that stop() and start() take, so nothing is sent once
			// the session has been replaced.
			synchronized (PlayerService.this) {
				if (stopped) {
					return false;
				}
				r.run();
				return true;
			}
		}

		@Override
		public void run() {
			PlayableItem.Source src = null;
			AudioTrack track = null;
			try {
				// Opening and the watermark load run outside the lock; they may take long.
				src = item.open(PlayerService.this);
				short[] wm = wmUrl == null ? null : loadWatermark(wmUrl);
				final PlayableItem.Source opened = src;
				// If stopped meanwhile, nothing is sent and the source is closed in finally.
				if (!ifCurrent(() -> {
					source = opened;
					if (pendingSeek >= 0) {
						opened.seek(pendingSeek, pendingPercent);
					}
					send("playbackprepare");
					setState(PlayState.PREPARE);
				})) {
					return;
				}
				int minBuffer = AudioTrack.getMinBufferSize(PcmUtils.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				track = new AudioTrack(AudioManager.STREAM_MUSIC, PcmUtils.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 6400), AudioTrack.MODE_STREAM);
				track.play();
				if (!ifCurrent(() -> setState(PlayState.PLAYING))) {
					return;
				}
				play(src, track, wm);
			} catch (IOException | RuntimeException e) {
				Log.w(TAG, "playback failed: " + e);
				// state is set without setState, so the failure is told by playbackerror alone.
				ifCurrent(() -> {
					state = PlayState.IDLE;
					send("playbackerror");
				});
			} finally {
				// Released here on every exit: end, stop, error or interrupt.
				if (track != null) {
					track.release();
				}
				if (src != null) {
					src.close();
				}
			}
		}

		private void play(PlayableItem.Source src, AudioTrack track, short[] wm) throws IOException {
			// 1600 samples: 100 ms of audio per write.
			short[] buf = new short[1600];
			int wmPos = 0;
			int index = -1;
			boolean buffering = false;
			boolean ended = false;
			long clock = now();
			long frames = 0;
			while (true) {
				synchronized (PlayerService.this) {
					// wait() gives up the lock; resume() and stop() wake it with notifyAll.
					while (paused && !stopped) {
						try {
							PlayerService.this.wait();
						} catch (InterruptedException e) {
							return;
						}
						// The clock restarts after a pause so the paused time does not count as
						// lag.
						clock = now();
						frames = 0;
					}
					if (stopped) {
						return;
					}
					if (seeked) {
						seeked = false;
						clock = now();
						frames = 0;
					}
				}
				int n = src.read(buf);
				if (n < 0) {
					break;
				}
				// The synthesised stream is late. The loop goes back through the pause and stop
				// checks until data comes; buffering is sent once per wait.
				if (n == 0) {
					if (!buffering) {
						buffering = true;
						ifCurrent(() -> send("buffering"));
					}
					continue;
				}
				if (buffering) {
					buffering = false;
					ifCurrent(() -> {
						// A pause made during buffering stays PAUSED.
						if (!paused) {
							setState(PlayState.PLAYING);
						}
					});
				}
				final int at = src.index();
				// Only changes are sent, and only real sentence indexes.
				if (at != index && at >= 0) {
					index = at;
					ifCurrent(() -> {
						Intent intent = new Intent(ACTION_PREFIX + "streamdata_playingindex");
						intent.putExtra("playing_index", at);
						LocalBroadcastManager.getInstance(PlayerService.this).sendBroadcast(intent);
					});
				}
				// Sent once, and only for items that have sentences.
				if (!ended && src.complete() && src.index() >= 0) {
					ended = true;
					ifCurrent(() -> send("streamdata_end"));
				}
				if (wm != null) {
					for (int i = 0; i < n; i++) {
						// The watermark loops and is scaled by wmVolume, and the sum is clipped to
						// 16 bits. wmPos carries over from buffer to buffer.
						buf[i] = PcmUtils.clip(buf[i] + Math.round(wm[wmPos++ % wm.length] * wmVolume));
					}
				}
				// Two bytes a sample.
				track.write(PcmUtils.toBytes(buf, n), 0, n * 2);
				frames += n;
				// Pacing: 32000 frames written is 2000 ms of audio. At 1850 ms of real time that
				// is 150 ms ahead, so the thread sleeps 50 ms.
				long ahead = frames * 1000 / PcmUtils.SAMPLE_RATE - (now() - clock);
				if (ahead > LEAD_MS) {
					try {
						Thread.sleep(ahead - LEAD_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			// No playstatechanged here; playbackcomplete tells the end, and currentItem stays set.
			ifCurrent(() -> {
				state = PlayState.IDLE;
				send("playbackcomplete");
			});
		}
	}
}

/*
 * Plays speech that is synthesised one sentence at a time while it plays, mixed with an optional
 * looped background track. open() first loads and cuts the music, then builds a SynthSource. That
 * source starts a producer thread, which fills a queue holding at most four sentence chunks, and
 * the player's read() empties the queue and adds the music to each sample. Every producer run
 * carries a generation number, and seek() and close() raise it, so the old run stops and any
 * chunks it left behind are skipped. A chunk with null PCM marks the end of the text.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.util.Log;

import com.iflytek.base.audio.AudioConverter;
import com.iflytek.base.utils.Md5Utils;
import com.iflytek.base.utils.PcmUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Speech synthesised sentence by sentence while it plays, over optional background music (fetched
 * into bgMusicDir/bgFileName when missing, cut to its header..end times, looped at its volume).
 * Sentences from the start index up to the max index (exclusive; 0 = all) are made ahead on a
 * thread of their own. A seek, in percent, goes to the sentence at that share of the text.
 */
public abstract class SynthPlayableItem extends PlayableItem {

	private static final String TAG = "SynthPlayableItem";
	/**
	 * How long read() waits for a chunk before it returns 0 samples instead of blocking longer.
	 */
	private static final int WAIT_MS = 1000;

	protected final Context context;
	private final String bgMusicUrl;
	private final String bgMusicDir;
	private final String bgFileName;
	private long bgHeaderTime;
	private long bgEndTime;
	private float bgVolume = 1f;
	ArrayList<TextSegment> segments;
	int startIndex;
	int maxIndex;

	SynthPlayableItem(Context context, String bgMusicUrl, String bgMusicDir, String bgFileName) {
		this.context = context.getApplicationContext();
		this.bgMusicUrl = bgMusicUrl;
		this.bgMusicDir = bgMusicDir;
		this.bgFileName = bgFileName;
	}

	public void setBgMusicParams(long headerTime, long endTime, float volume) {
		bgHeaderTime = headerTime;
		bgEndTime = endTime;
		bgVolume = volume;
	}

	public void setSegments(ArrayList<TextSegment> segments) {
		this.segments = segments;
	}

	/** One sentence as 16 kHz mono 16-bit PCM bytes. */
	abstract byte[] synthesize(String text) throws IOException;

	@Override
	String key() {
		// Joins every setting that changes the sound, then each sentence's playText. Two items
		// with the same music, cut, volume, indices and texts therefore give equal keys.
		StringBuilder sb = new StringBuilder().append(bgMusicUrl).append('|').append(bgFileName).append('|')
				.append(bgHeaderTime).append('|').append(bgEndTime).append('|').append(bgVolume).append('|')
				.append(startIndex).append('|').append(maxIndex);
		if (segments != null) {
			for (TextSegment s : segments) {
				sb.append('|').append(s.playText);
			}
		}
		return sb.toString();
	}

	/** Returns once the first sentence is made, so the item stays OPENING until then. */
	@Override
	Source open(Context context) throws IOException {
		// The music is downloaded and decoded on the calling thread before any synthesis starts.
		SynthSource source = new SynthSource(loadBgMusic());
		// Blocks until the queue holds a chunk or the producer has stored an error. It does not
		// take the chunk, so read() still gets the first sentence.
		source.awaitData();
		return source;
	}

	private int end() {
		int size = segments == null ? 0 : segments.size();
		// A maxIndex of 0 or less means the whole list. For example, maxIndex 5 with 3 segments
		// gives 3, and maxIndex 0 with 3 segments also gives 3.
		return maxIndex > 0 ? Math.min(maxIndex, size) : size;
	}

	/** The music cut to its range; null without music or when it cannot be had (speech plays alone). */
	private short[] loadBgMusic() {
		if (bgFileName == null && bgMusicUrl == null) {
			return null;
		}
		try {
			// Without bgFileName, the cached file is named by the MD5 of the URL, so the same URL
			// is fetched only once.
			File file = new File(bgMusicDir, bgFileName != null ? bgFileName : Md5Utils.md5(bgMusicUrl));
			if (!file.exists() && bgMusicUrl != null) {
				AudioConverter.download(bgMusicUrl, file);
			}
			short[] all = AudioConverter.decode(file.getPath(), PcmUtils.SAMPLE_RATE);
			// Times are in ms, and 16 samples make one ms here. For example, a header time of 2000
			// starts at sample 32000, clamped to the decoded length.
			int from = (int) Math.min(all.length, bgHeaderTime * 16);
			// An end time not after the header time means the end of the track. For example,
			// header 2000 with end 0 keeps everything from sample 32000 on.
			int to = bgEndTime > bgHeaderTime ? (int) Math.min(all.length, bgEndTime * 16) : all.length;
			// An empty range gives null, and the speech then plays alone.
			return to > from ? Arrays.copyOfRange(all, from, to) : null;
		} catch (IOException e) {
			Log.w(TAG, "background music left out: " + e);
			return null;
		}
	}

	private static final class Chunk {
		final int generation;
		final int index;
		final short[] pcm;

		Chunk(int generation, int index, short[] pcm) {
			this.generation = generation;
			this.index = index;
			this.pcm = pcm;
		}
	}

	private final class SynthSource extends Source {

		private final short[] bg;
		/**
		 * A full queue makes offer() wait, so the producer runs at most four sentences ahead of
		 * the reader.
		 */
		private final ArrayBlockingQueue<Chunk> queue = new ArrayBlockingQueue<>(4);
		/**
		 * Shared with the producer thread. Each produceFrom or close raises it, and a producer
		 * whose captured gen no longer matches stops.
		 */
		private volatile int generation;
		private volatile boolean complete;
		private volatile IOException error;
		private short[] current;
		/**
		 * The generation that current came from, so a half-read chunk is dropped after a seek.
		 */
		private int currentGeneration;
		private int currentPos;
		private int currentIndex = -1;
		/**
		 * Keeps running across sentences and seeks, and the modulo in read() wraps it, so the
		 * music loops without restarting.
		 */
		private int bgPos;
		private long samplesRead;

		SynthSource(short[] bg) {
			this.bg = bg;
			// startIndex is clamped to 0..end(). At or past end(), the producer makes no sentences
			// and only queues the end marker.
			produceFrom(Math.max(0, Math.min(startIndex, end())));
		}

		private void produceFrom(final int from) {
			final int gen = ++generation;
			complete = false;
			error = null;
			// Drops chunks of the previous run. A stale producer may still add one before it sees
			// the new generation, and read() skips that chunk.
			queue.clear();
			Thread producer = new Thread(() -> {
				try {
					for (int i = from; i < end() && gen == generation; i++) {
						String text = segments.get(i).playText;
						// Blank sentences never reach synthesize(). Their empty PCM makes read()
						// go straight on to the next chunk.
						short[] pcm = text.trim().isEmpty() ? new short[0] : PcmUtils.toShorts(synthesize(text));
						offer(new Chunk(gen, i, pcm));
					}
					if (gen == generation) {
						complete = true;
						// The end marker (index -1, null PCM) makes read() return -1. It is only
						// queued if no seek or close came first.
						offer(new Chunk(gen, -1, null));
					}
				} catch (IOException e) {
					if (gen == generation) {
						// Only the current run's error is kept. awaitData() or read() throws it
						// later.
						error = e;
					}
				} catch (InterruptedException e) {
					// closed
				}
			}, "synth");
			// A daemon thread, so the producer does not hold the process alive.
			producer.setDaemon(true);
			producer.start();
		}

		void awaitData() throws IOException {
			while (queue.isEmpty()) {
				if (error != null) {
					throw error;
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
		}

		private void offer(Chunk chunk) throws InterruptedException {
			// Retries every 100 ms while the queue is full, but gives up once the generation
			// changes. A stale producer therefore never blocks forever, and its loop then ends.
			while (chunk.generation == generation && !queue.offer(chunk, 100, TimeUnit.MILLISECONDS)) {
				// wait for the player to read
			}
		}

		@Override
		int read(short[] buf) throws IOException {
			// Fetches a new chunk when none is held, the held one is used up, or it belongs to an
			// older run.
			while (current == null || currentPos >= current.length || currentGeneration != generation) {
				Chunk chunk;
				try {
					chunk = queue.poll(WAIT_MS, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					return -1;
				}
				if (chunk == null) {
					if (error != null) {
						throw error;
					}
					// A wait of WAIT_MS with no chunk and no error gives 0 samples rather than the
					// end.
					return 0;
				}
				if (chunk.generation != generation) {
					continue;
				}
				if (chunk.pcm == null) {
					return -1;
				}
				current = chunk.pcm;
				currentGeneration = chunk.generation;
				currentPos = 0;
				currentIndex = chunk.index;
			}
			// Each call reads from one chunk only, so buf may be filled only in part.
			int n = Math.min(buf.length, current.length - currentPos);
			for (int i = 0; i < n; i++) {
				float v = current[currentPos + i];
				if (bg != null) {
					// Music is added scaled by bgVolume before rounding. For example, speech 30000
					// plus music 10000 at volume 1 gives 40000, which PcmUtils.clip must bring
					// back.
					v += bg[bgPos++ % bg.length] * bgVolume;
				}
				buf[i] = PcmUtils.clip(Math.round(v));
			}
			currentPos += n;
			// Never reset on seek, so positionMs() is play time since open, not position in the
			// text.
			samplesRead += n;
			return n;
		}

		@Override
		void seek(int pos, boolean percent) {
			int end = end();
			// pos is read as a percent of the sentence count whatever the flag says. With 10
			// sentences, pos 55 gives sentence 5 and pos 100 gives 9. With no sentences the result
			// is 0, and only the end marker is queued.
			produceFrom(Math.max(0, Math.min(end - 1, end * pos / 100)));
		}

		@Override
		int positionMs() {
			// 16 samples per ms, so 32000 samples read give 2000.
			return (int) (samplesRead / 16);
		}

		@Override
		int index() {
			// The index of the sentence last taken from the queue, or -1 before the first.
			return currentIndex;
		}

		@Override
		boolean complete() {
			return complete;
		}

		@Override
		void close() {
			// Raising the generation ends the producer's loop and its offer() wait, and makes
			// queued chunks stale.
			generation++;
		}
	}
}

package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlayerStates.PlayState;
import com.iflytek.musicplayer.UrlTrack;
import com.iflytek.uvoice.helper.PlayerServiceHelper;

/**
 * A page whose list rows play audio through the PlayerService. playAudio plays (or, tapped again
 * while it plays, stops) the audio of a row; the player's states come to the onPlayer* hooks. The
 * page's audio stops when the page is hidden, closed, or its list is rebuilt (the row positions no
 * longer name the same rows).
 */
public class BaseBusinessFragment extends BaseFragment {

	/** What this page played last, and the list position of its row (-1: none). */
	protected PlayableItem playingItem;
	protected int playingPosition = -1;
	/**
	 * Page of the pager that row sits on. A tap counts as the same row only when both positions
	 * match.
	 */
	private int playingPagerPosition = -1;

	private static final String PREFIX = PlayerService.ACTION_PREFIX;

	private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!(PREFIX + "playstatechanged").equals(intent.getAction())) {
				// playbackcomplete, playbackerror: the player is idle
				onPlayerStopped();
				return;
			}
			// valueOf throws if the "playstate" extra is missing or names no PlayState.
			switch (PlayState.valueOf(intent.getStringExtra("playstate"))) {
				case OPENING:
					onPlayerOpening();
					break;
				case PREPARE:
					onPlayerPrepared();
					break;
				case PLAYING:
					onPlayerStarted();
					break;
				case PAUSED:
					onPlayerPaused();
					break;
				// IDLE and any other state reach the page as stopped.
				default:
					onPlayerStopped();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(PREFIX + "playstatechanged");
		filter.addAction(PREFIX + "playbackcomplete");
		filter.addAction(PREFIX + "playbackerror");
		// The receiver is registered here and removed in onDestroy, so the hooks also fire while
		// the page is hidden.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playerReceiver, filter);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playerReceiver);
		// The player is shared between pages, so it is stopped only if it still holds this page's
		// item.
		stopAudio();
		super.onDestroy();
	}

	/**
	 * Plays the audio at url for the row at position (of page pagerPosition); the same row's audio,
	 * while it is still under way, is stopped instead.
	 */
	protected void playAudio(String url, int position, int pagerPosition) {
		PlayerService service = PlayerServiceHelper.getService();
		if (service == null) {
			return;
		}
		// A second tap on the same row stops the audio only while the player still holds this
		// page's item and is not idle. Once that audio has ended, the tap plays it again.
		if (isPlayingHere(service) && service.getPlayState() != PlayState.IDLE
				&& position == playingPosition && pagerPosition == playingPagerPosition) {
			service.stop();
			return;
		}
		// A new UrlTrack is made for every play. isPlayingHere compares by identity, so the
		// player's item counts as this page's only while it is this very object.
		playingItem = new UrlTrack(url);
		playingPosition = position;
		playingPagerPosition = pagerPosition;
		service.play(playingItem);
	}

	private boolean isPlayingHere(PlayerService service) {
		// This compares identity, not equality, so another page playing the same url does not
		// count as here.
		return playingItem != null && service.getCurrentItem() == playingItem;
	}

	/** Stops this page's audio, if it is what the player has. */
	protected void stopAudio() {
		PlayerService service = PlayerServiceHelper.getService();
		if (service != null && isPlayingHere(service)) {
			service.stop();
		}
	}

	/** The list was rebuilt: its rows' audio stops and the old positions are forgotten. */
	protected void onListRefreshed() {
		stopAudio();
		// Cleared so that a tap at the same position after the rebuild plays the audio instead of
		// stopping it.
		playingItem = null;
		playingPosition = -1;
		playingPagerPosition = -1;
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			onPageShown();
		} else {
			onPageHidden();
			stopAudio();
		}
	}

	protected void onPlayerOpening() {
	}

	protected void onPlayerPrepared() {
	}

	protected void onPlayerStarted() {
	}

	protected void onPlayerPaused() {
	}

	protected void onPlayerStopped() {
	}
}

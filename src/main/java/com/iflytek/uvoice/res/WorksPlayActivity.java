/*
 * Plays one work through an AudioPreviewPlayer. The player is created and started in onPageReady,
 * replayed by the button, stopped in onPause and released in onDestroy.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.create.helper.AudioPreviewPlayer;
import com.uvoice.chinesepeiyin.R;

/**
 * Plays the work of the "works" extra (a Works) as the page opens; its button plays it again.
 * 回到首页 answers RESULT_OK with "gohomepage" true and closes.
 */
public class WorksPlayActivity extends BaseTitleActivity {

	private Works works;
	private AudioPreviewPlayer player;

	@Override
	protected BaseTitlePresenter createPresenter() {
		// This is read before the view is built; createView, getTitle and onPageReady all read
		// works, so the extra must be present.
		works = (Works) getIntent().getSerializableExtra("works");
		return new BaseTitlePresenter(this) {
			@Override
			protected View createView() {
				View view = getLayoutInflater().inflate(R.layout.works_play, null);
				((TextView) view.findViewById(R.id.works_play_speaker)).setText(works.speaker_name);
				view.findViewById(R.id.works_play_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						play();
					}
				});
				view.findViewById(R.id.works_play_home).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_OK, new Intent().putExtra("gohomepage", true));
						finish();
					}
				});
				return view;
			}

			@Override
			public CharSequence getTitle() {
				return works.works_name;
			}
		};
	}

	@Override
	protected void onPageReady() {
		// The names are set before the first play call, so they are in place from the first
		// playback.
		player = new AudioPreviewPlayer(this, 0);
		player.worksName = works.works_name;
		player.speakerName = works.speaker_name;
		play();
	}

	private void play() {
		player.play(works);
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.stop();
	}

	@Override
	protected void onDestroy() {
		// The player is released before super.onDestroy and is not used afterwards.
		player.release();
		super.onDestroy();
	}
}

/*
 * Shows the speakers of one tag. load() posts a single request for the first 50 speakers under the
 * tag's name and shows a loading animation meanwhile. It then either replaces the speakers list
 * and refreshes the adapter, or shows the error view, whose reload button calls load() again. The
 * adapter reads the same speakers list, and a tapped row opens CreateWorkActivity with that
 * speaker and the tag.
 */
package com.iflytek.uvoice.res;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.chinesepeiyin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The speakers of one tag (extra "speaker_tag"), from the server; tapping one opens the create
 * screen with it.
 */
public class SpeakerListActivity extends BaseTitleActivity {

	/**
	 * Only one page of this size is ever requested, so a tag with more speakers shows just the
	 * first 50.
	 */
	private static final int PAGE_SIZE = 50;

	private Tag tag;
	private final List<Speaker> speakers = new ArrayList<>();
	private final SpeakerAdapter adapter = new SpeakerAdapter();
	private View loadingView;
	private AnimationDrawable loadingAnimation;
	private View networkErrorView;

	@Override
	protected BaseTitlePresenter createPresenter() {
		// This is read before the presenter is built, because createView (through load) and
		// getTitle both use tag.
		tag = (Tag) getIntent().getSerializableExtra("speaker_tag");
		return new BaseTitlePresenter(this) {
			@Override
			protected View createView() {
				View layout = View.inflate(activity, R.layout.scene_select, null);
				XRecyclerView list = (XRecyclerView) layout.findViewById(R.id.xrecyclerview);
				list.setLayoutManager(new LinearLayoutManager(activity));
				list.setAdapter(adapter);
				loadingView = layout.findViewById(R.id.layout_loading);
				// The hourglass background must be an AnimationDrawable, or this cast fails.
				loadingAnimation = (AnimationDrawable) layout.findViewById(R.id.hourglass).getBackground();
				networkErrorView = layout.findViewById(R.id.layout_networking_error);
				networkErrorView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						load();
					}
				});
				// Loading starts as soon as the views it needs have been found above.
				load();
				return layout;
			}

			@Override
			public CharSequence getTitle() {
				return tag != null ? tag.getTagName() : "";
			}
		};
	}

	private void load() {
		networkErrorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		// Without a tag, null is sent as the category.
		String categ = tag != null ? tag.getTagName() : null;
		new SpeakersQryByCategRequest(0, PAGE_SIZE, new RequestListener() {
			@Override
			public void onResult(RequestResult result, int errorType) {
				loadingView.setVisibility(View.GONE);
				loadingAnimation.stop();
				SpeakersQryByCategResult answer = (SpeakersQryByCategResult) result;
				// On success the list is replaced rather than appended, so a reload never
				// duplicates rows; a missing speakers list leaves it empty.
				if (errorType == 0 && answer.requestSuccess()) {
					speakers.clear();
					if (answer.speakers != null) {
						speakers.addAll(answer.speakers);
					}
					adapter.notifyDataSetChanged();
				} else {
					// On failure the previous rows are left as they were and the error view is
					// shown.
					networkErrorView.setVisibility(View.VISIBLE);
				}
			}
		}, categ, 0, 0, 1, 0, 0).postRequest(this);
	}

	private class SpeakerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public int getItemCount() {
			return speakers.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.scene_item, parent, false)) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Positions index speakers directly. Labels are joined with spaces, and a speaker
			// without labels gets an empty line.
			final Speaker speaker = speakers.get(position);
			View item = holder.itemView;
			((TextView) item.findViewById(R.id.scene_name)).setText(speaker.speaker_name);
			((TextView) item.findViewById(R.id.scene_desc)).setText(
					speaker.labels != null ? TextUtils.join(" ", speaker.labels) : "");
			ImageLoader.loadImage((SimpleDraweeView) item.findViewById(R.id.scene_image), speaker.img_url);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each bind sets a new listener holding that position's speaker, so recycled
					// rows open the right speaker.
					startActivityWithAnim(CreateWorkActivity.createIntent(SpeakerListActivity.this, null, speaker,
							null, Integer.MIN_VALUE, null, null, tag, null, null));
				}
			});
		}
	}
}

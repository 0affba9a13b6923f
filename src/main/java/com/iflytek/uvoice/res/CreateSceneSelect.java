/*
 * Lets the user pick a dubbing scene or a speaker tag, chosen by an intent extra that is read when
 * the presenter is created. createPresenter picks an adapter and starts the list request and the
 * banner request before any view exists. createView then builds the recycler view, the loading and
 * error panels, and shows banners cached under the same key. A scene tap fires a speaker query and
 * a background music query, and a shared counter opens the create-work screen once both answer,
 * passing the first result of each. A tag tap opens a speaker list, and BannerController runs the
 * flipping banner header, its dots and its link taps.
 */
package com.iflytek.uvoice.res;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.base.utils.DensityUtils;
import com.iflytek.base.utils.StringUtil;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.EnViewFlipper;
import com.iflytek.ringdiyclient.commonlibrary.view.flipper.FlipperListener;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.StatisticsHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.BgmusicsQryByCategRequest;
import com.iflytek.uvoice.http.request.ScenesRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByCategRequest;
import com.iflytek.uvoice.http.request.TagsRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.ScenesRequestResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.widget.RatioRelativeLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.chinesepeiyin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CreateSceneSelect extends BaseTitleActivity
{
	/**
	 * Used when the intent has no "scene type" extra; 1 selects the scene grid.
	 */
	private static int defaultSceneType = 1;
	XRecyclerView recyclerView;
	BannerController bannerController;
	RecyclerView.Adapter adapter;
	/**
	 * 1 shows scenes through SceneAdapter; any other value shows tags through TagAdapter. It is
	 * read once in createPresenter and used again by createView, the reload button and the title.
	 */
	int sceneType;

	LinearLayoutManager linearLayoutManager;
	GridLayoutManager gridLayoutManager;//每行固定个数

	View customServiceView;
	View loadingView;
	View networkErrorView;

	private List<Tag> tags;
	TextView tipsView;

	AnimationDrawable loadingAnimation;

	/**
	 * Set by SpeakerCallback and BgMusicCallback from the first item each query returns, and reset
	 * to null on every scene tap so a previous scene's picks are not reused.
	 */
	private Speaker speaker;
	private BgMusic bgMusic;
	/**
	 * Counts the speaker and music requests still outstanding for a scene tap; each
	 * CountingCallback increments it when built and decrements it on its result.
	 */
	private AtomicInteger pendingRequests = new AtomicInteger(0);

	@Override
	protected BaseTitlePresenter createPresenter()
	{
		// createPresenter runs before createView, so the list requests below start while
		// recyclerView and the loading views are still null; loadScenes and loadTags guard their
		// view updates for that case.
		sceneType = getIntent().getIntExtra("scene type", defaultSceneType);

		// The key differs by type, so banners cached for the scene page are never shown on the tag
		// page, and the reverse.
		final String cacheKey;
		if(sceneType == 1)
		{
			adapter = new SceneAdapter();
			cacheKey = "合成配音场景";
			loadScenes();
		}
		else
		{
			adapter = new TagAdapter();
			cacheKey = "真人配音场景";
			loadTags();
		}

		//加载Banner
		new BannersRequest(cacheKey, new RequestListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(RequestResult requestResult, int errorType)
			{
				// A failed request changes nothing, so banners loaded from the cache in createView
				// stay on screen.
				if (errorType == 0)
				{
					List<Banner> banners = ((Banners_qryResult)requestResult).banners;
					if (banners == null || banners.isEmpty())
					{
						// An empty or null result removes the banner header and the cache entry.
						recyclerView.removeHeaderView(bannerController.rootView);
						CacheHelper.save(cacheKey, null, true);
						adapter.notifyDataSetChanged();
					}
					else
					{
						// banners is still null when createView found nothing in the cache, so no
						// header was added yet; a fresh controller and header are created first.
						// When the cache already filled the header, that header is reused.
						if (bannerController.banners == null)
						{
							createBannerView();
							recyclerView.addHeaderView(bannerController.rootView);
						}
						bannerController.setBanners(banners);
						adapter.notifyDataSetChanged();
						// The list is copied into an ArrayList before caching; this entry is what
						// createView reads on the next launch.
						CacheHelper.save(cacheKey, new ArrayList<Banner>(banners), true);
					}
				}
			}
		}).postRequest(this);

		return new BaseTitlePresenter(this)
		{
			@Override
			protected View createView()
			{
				View layout = View.inflate(CreateSceneSelect.this, R.layout.scene_select, null);
				recyclerView = (XRecyclerView) layout.findViewById(R.id.xrecyclerview);
				tipsView = (TextView)layout.findViewById(R.id.tips);
				customServiceView = layout.findViewById(R.id.layout_custom_service);
				Button customService = (Button)layout.findViewById(R.id.btn_custom_service);
				customService.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new CustomerServiceDialog(activity,null).show();
						StatisticsHelper.onEvent(CreateSceneSelect.this, "0303002_01");
					}
				});
				loadingView = layout.findViewById(R.id.layout_loading);
				// The hourglass animation runs from here until a list request answers, when the
				// load callbacks stop it.
				loadingAnimation = (AnimationDrawable)loadingView.findViewById(R.id.hourglass).getBackground();
				loadingAnimation.start();
				networkErrorView = layout.findViewById(R.id.layout_networking_error);
				networkErrorView.findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Retry repeats the same request createPresenter started, chosen by
						// sceneType.
						if(sceneType == 1)
							loadScenes();
						else
							loadTags();
					}
				});

				// Type 2 gets a one-column vertical list with a tips line; every other type gets a
				// two-column grid, which SceneAdapter's left-margin logic assumes. The customer
				// service panel starts hidden in both cases, and loadTags shows it after tags
				// arrive.
				if (sceneType == 2) {
					linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
					recyclerView.setLayoutManager(linearLayoutManager);
					customServiceView.setVisibility(View.GONE);
					tipsView.setText("真人配音还可登录声音小铺官方淘宝店\nhttp://voiceshop.example");
				} else {
					gridLayoutManager = new GridLayoutManager(CreateSceneSelect.this, 2);
					recyclerView.setLayoutManager(gridLayoutManager);
					customServiceView.setVisibility(View.GONE);
				}
				recyclerView.setHasFixedSize(false);
				// Load-more is off because each list arrives in one request and is not paged.
				recyclerView.setLoadingMoreEnabled(false);
				recyclerView.setAdapter(adapter);

				// A controller is always built here, so the banner callback can read
				// bannerController.banners; the header is only attached when the cache holds a
				// list.
				createBannerView();
				CacheHelper.init();
				List<Banner> banners = (List<Banner>)CacheHelper.load(cacheKey);
				if(banners != null)
				{
					recyclerView.addHeaderView(bannerController.rootView);
					bannerController.setBanners(banners);
				}

				return layout;
			}

			@Override
			public CharSequence getTitle()
			{
				// The title follows the same 1 versus other split as the adapter choice.
				return sceneType == 1 ? "选择合成配音类型" : "选择真人配音类型";
			}

			@Override
			public void onCancel(DialogInterface dialog)
			{
			}

			@Override
			public void onDialogClick(BaseDialog dialog, int which)
			{

			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
			}
		};
	}

	@Override
	protected int getHeaderResId() {
		return 0;
	}

	@Override
	protected void onPageReady()
	{
	}

	final void loadScenes()
	{
		new ScenesRequest(new RequestListener() {
			@Override
			public void onResult(RequestResult requestResult, int errorType) {
				// The loading view is hidden on success and on failure; failure shows the error
				// panel, whose reload button calls this method again.
				loadingView.setVisibility(View.GONE);
				loadingAnimation.stop();
				if (errorType == 0) {
					// After the list is replaced, notifying lets SceneAdapter count the scenes
					// plus one extra card.
					scenes = ((ScenesRequestResult)requestResult).scenes;
					adapter.notifyDataSetChanged();
				} else {
					networkErrorView.setVisibility(View.VISIBLE);
				}
			}
		}).postRequest(CreateSceneSelect.this);
		// On the first call from createPresenter the views do not exist yet. Only reloads triggered by
		// the retry button hide the error view and show the loading view again.
		if(networkErrorView != null)
		{
			networkErrorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingAnimation.start();
		}
	}

	final void loadTags()
	{
		new TagsRequest(2, new RequestListener()
		{
			@Override
			public void onResult(RequestResult requestResult, int errorType)
			{
				loadingView.setVisibility(View.GONE);
				loadingAnimation.stop();
				if (errorType == 0)
				{
					tags = ((TagsRequestResult)requestResult).tags;
					adapter.notifyDataSetChanged();
					// The customer service panel appears only after tags load successfully; this
					// class never hides it again after that.
					customServiceView.setVisibility(View.VISIBLE);
				}
				else
				{
					networkErrorView.setVisibility(View.VISIBLE);
				}
			}
		}).postRequest(this);
		if(networkErrorView != null)
		{
			networkErrorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingAnimation.start();
		}
	}

	private List<Scene> scenes;

	private View.OnClickListener sceneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// SceneAdapter.onBindViewHolder stores each Scene on its item view, keyed by that
			// view's own id.
			final Scene scene = (Scene)v.getTag(v.getId());

			// The loading indicator covers the wait for both queries; CountingCallback dismisses
			// it once the last one answers.
			showLoading(-1 , false,1);
			speaker = null;
			bgMusic = null;

			// Both queries look up by the scene name. Each callback is constructed before its
			// request is posted, and that construction is what raises pendingRequests.
			new SpeakersQryByCategRequest(0,1,new SpeakerCallback(scene), scene.getSceneName(), 1,0,1,0,0).postRequest(getApplicationContext());
			new BgmusicsQryByCategRequest(0, 1, false, new BgMusicCallback(scene), scene.getSceneName()).postRequest(getApplicationContext());

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("c_n", scene.getSceneName());
			StatisticsHelper.onEvent(CreateSceneSelect.this, "0302001_01", map);
		}
	};

	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The Tag was stored on the item view by TagAdapter under the view's own id.
			final Tag tag = (Tag)v.getTag(v.getId());
			Intent intent = new Intent();
			intent.setClass(CreateSceneSelect.this, SpeakerListActivity.class);
			intent.putExtra("speaker_tag", tag);
			startActivity(intent);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("c_n", tag.getTagName());
			StatisticsHelper.onEvent(CreateSceneSelect.this, "0303001_01", map);
		}
	};

	private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


		@Override
		public int getItemCount() {
			// Unlike SceneAdapter, no extra card is added: the count is exactly the tag count, and
			// zero before tags load.
			return tags == null ? 0 : tags.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if(holder instanceof SceneItemHolder)
			{
				final Tag tag = tags.get(position);
				SceneItemHolder itemHolder = (SceneItemHolder)holder;
				itemHolder.nameView.setText(tags.get(position).getTagName());
				itemHolder.introView.setText(tags.get(position).getTagIntro());
				if(StringUtil.isNotEmpty(tag.getIcon()))
					ImageLoader.loadImage(itemHolder.imageView, tag.getIcon());

				holder.itemView.setTag(holder.itemView.getId(), tag);
				holder.itemView.setOnClickListener(tagClickListener);

				// the last item gets a bottom margin
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
				// The margin is set in both branches because holders are recycled; a holder last
				// bound at the end would otherwise keep its 10dp margin at another position.
				if(position == getItemCount()-1) {
					params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				} else {
					params.bottomMargin = 0;
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new SceneItemHolder(getLayoutInflater().inflate(R.layout.scene_item, parent, false));
		}
	}

	private class SceneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


		@Override
		public int getItemCount() {
			// One extra slot holds the "more" card, so 5 scenes give a count of 6. Before scenes
			// load the count is 0, and the card is not shown either.
			return scenes == null ? 0 : scenes.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Only the last position gets type 2: with 5 scenes, positions 0 to 4 are type 1 and
			// position 5 is the more card.
			return position == getItemCount() - 1 ? 2 : 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The more card skips this binding but still passes through the margin code below.
			if(holder instanceof SceneItemHolder)
			{
				final Scene scene = scenes.get(position);
				SceneItemHolder itemHolder = (SceneItemHolder)holder;
				itemHolder.nameView.setText(scenes.get(position).getSceneName());
				itemHolder.introView.setText(scenes.get(position).getSceneIntro());
				if(StringUtil.isNotEmpty(scene.getIcon()))
					ImageLoader.loadImage(itemHolder.imageView, scene.getIcon());

				holder.itemView.setTag(holder.itemView.getId(), scene);
				holder.itemView.setOnClickListener(sceneClickListener);
			}
			//gridView的每行有2个item，第2个item没有左边距
			if(position % 2 == 1)
			{
				// Odd positions are the right-hand cells of the two-column grid; with 5 scenes,
				// the more card at position 5 also loses its left margin.
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
				params.leftMargin = 0;
			}
			else
			{
				// recycled holders may come from an odd position: restore the layout's 10dp
				((ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Type 1 gets a scene card; type 2, from getItemViewType, gets the fixed more card.
			if(viewType == 1)
				return new SceneItemHolder(getLayoutInflater().inflate(R.layout.scene_item, parent, false));
			else
				return new MoreItemHolder(getLayoutInflater().inflate(R.layout.scene_item_more, parent, false));
		}
	}

	/**
	 * Called by CountingCallback once both queries have answered; it only forwards to
	 * openCreateWork.
	 */
	private void startFromScene(Scene scene)
	{
		openCreateWork(scene);
	}

	private void openCreateWork(Scene scene)
	{
		// A Tag carrying only the scene name is built, so the create screen receives a tag named
		// after the scene alongside the scene itself.
		Tag tag = new Tag();
		tag.setTagName(scene.getSceneName());
		// speaker and bgMusic are the values set by the callbacks, or null when a query failed or
		// returned nothing.
		Intent intent = CreateWorkActivity.createIntent(CreateSceneSelect.this, null, speaker, bgMusic, Integer.MIN_VALUE, null, null, tag, null, scene);
		intent.putExtra("fromtype",0);
		startActivityWithAnim(intent, R.anim.push_down_in, R.anim.push_up_out);
	}

	public class BgMusicCallback extends CountingCallback
	{
		public BgMusicCallback(Scene scene)
		{
			super(scene);
		}

		@Override
		public void onResult(RequestResult requestResult, int errorType)
		{
			if(errorType == 0)
			{
				Bgmusics_qry_by_categResult result = (Bgmusics_qry_by_categResult)requestResult;
				if(result.requestSuccess() && result.size() > 0)
				{
					// Only the first music of a successful, non-empty result is kept; otherwise
					// bgMusic stays null from the reset on the tap.
					bgMusic = result.bgmusics.get(0);
				}
			}
			// The superclass runs on every outcome, errors included, so a failed query still
			// counts down and the create page still opens.
			super.onResult(requestResult, errorType);
		}
	}

	public class SpeakerCallback extends CountingCallback
	{
		public SpeakerCallback(Scene scene)
		{
			super(scene);
		}

		@Override
		public void onResult(RequestResult requestResult, int errorType)
		{
			if(errorType == 0)
			{
				SpeakersQryByCategResult result = (SpeakersQryByCategResult)requestResult;
				if(result.requestSuccess() && result.size() > 0)
				{
					// Same rule as for music: only the first speaker of a successful, non-empty
					// result is kept.
					speaker = result.speakers.get(0);
				}
			}
			super.onResult(requestResult, errorType);
		}
	}

	// opens the create page once all pending requests have answered
	private class CountingCallback implements RequestListener
	{
		private final Scene scene;

		public CountingCallback(Scene scene)
		{
			this.scene = scene;
			// The increment happens at construction, before the request that uses this callback is
			// posted.
			pendingRequests.incrementAndGet();
		}

		@Override
		public void onResult(RequestResult requestResult, int errorType)
		{
			// With the two callbacks from one tap, the counter goes from 0 to 2, then to 1, then
			// to 0, so only the second answer opens the page. The test is <= 0 rather than == 0,
			// so a counter pushed below zero also triggers it.
			if(pendingRequests.decrementAndGet() <= 0)
			{
				dismissLoading();
				startFromScene(scene);
			}
		}
	}

	private class MoreItemHolder extends RecyclerView.ViewHolder{
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public MoreItemHolder(View itemView) {
			super(itemView);
			TextView nameView = (TextView)itemView.findViewById(R.id.scene_name);
			TextView descView = (TextView)itemView.findViewById(R.id.scene_desc);
			// This card gets no click listener and always shows fixed text.
			nameView.setText("更多配音类型");
			descView.setText("敬请期待...");
		}
	}

	private class SceneItemHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView imageView;
		TextView nameView;
		TextView introView;

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public SceneItemHolder(View itemView) {
			super(itemView);
			imageView = (SimpleDraweeView)itemView.findViewById(R.id.scene_image);
			nameView = (TextView)itemView.findViewById(R.id.scene_name);
			introView = (TextView)itemView.findViewById(R.id.scene_desc);

			// ViewOutlineProvider exists only from API 21, so older devices skip the outline.
			if (Build.VERSION.SDK_INT >= 21)
			{
				ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
					@Override
					public void getOutline(View view, Outline outline) {
						// The outline copies the shape of the item background, with alpha 0.2 so
						// the elevation shadow stays faint.
						view.getBackground().getOutline(outline);
						outline.setAlpha(0.2f);
					}
				};
				itemView.setOutlineProvider(outlineProvider);
			}
		}
	}

	View createBannerView()
	{
		// The banner layout is inflated against the content view for its layout params but is not
		// attached; callers add rootView as a header themselves. Each call replaces
		// bannerController.
		View bannerLayout = getLayoutInflater().inflate(R.layout.fragment_home_banner,(ViewGroup) findViewById(android.R.id.content), false);
		bannerController = new BannerController(bannerLayout);
		return bannerLayout;
	}

	public class BannerController implements FlipperListener
	{
		private EnViewFlipper flipper;
		private LinearLayout dotsLayout;
		private ImageView[] dots;
		private List<Banner> banners;
		View rootView;

		private static final int MSG_FLIP = 1;

		public BannerController(View layout)
		{
			this.rootView = layout;
			flipper = (EnViewFlipper) layout.findViewById(R.id.banner_flipper);
			flipper.setFlipperListener(this);
			((RatioRelativeLayout)rootView).setRatio(2.4f);

			flipper.setInAnimations(CreateSceneSelect.this, R.anim.push_left_in, R.anim.push_right_in);
			flipper.setOutAnimations(CreateSceneSelect.this, R.anim.push_left_out, R.anim.push_right_out);
			dotsLayout = (LinearLayout) layout.findViewById(R.id.banner_dots);
			rootView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}

		/**
		 * Delayed MSG_FLIP messages posted by setBanners start auto flipping when they arrive.
		 */
		private Handler flipHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MSG_FLIP:
						startFlipping();
						break;
				}
			}
		};

		private void startFlipping()
		{
			if (flipper != null)
			{
				// The isAutoFlipping check keeps repeated messages, one per setBanners call with
				// more than one banner, from restarting a flip that is already running.
				if (!flipper.isAutoFlipping())
				{
					flipper.startAutoFlip();
				}
			}
		}

		private void updateDots(List<Banner> banners)
		{
			if (banners != null && !banners.isEmpty())
			{
				int count = banners.size();
				// A single banner needs no dots, so the row is hidden and any old dots are
				// dropped.
				if (count <= 1)
				{
					dotsLayout.setVisibility(View.GONE);
					if (dots != null)
					{
						dotsLayout.removeAllViews();
						dots = null;
					}
				}
				else
				{
					// At most 8 dots are drawn: 10 banners still give 8 dots, and onFlipped maps
					// each page onto them.
					if (count > 8)
					{
						count = 8;
					}
					dotsLayout.setVisibility(View.VISIBLE);
					// Dots are rebuilt only when their count changes; otherwise the existing dots
					// keep their current selection.
					if (dots == null || dots.length != count)
					{
						dotsLayout.removeAllViews();
						dots = new ImageView[count];
						// Each dot is 6dp square with 3dp of margin on each side.
						int dimen = DensityUtils.dp2px(6, CreateSceneSelect.this);
						for (int i = 0; i < count; i++)
						{
							ImageView dot = new ImageView(CreateSceneSelect.this);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dimen, dimen);
							lp.setMargins(dimen / 2, 0, dimen / 2, 0);
							dot.setLayoutParams(lp);
							dots[i] = dot;
							dotsLayout.addView(dot);
							if (i == 0)
							{
								dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
							}
							else
							{
								dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
							}
						}
					}
				}
			}
		}

		public void setBanners(List<Banner> list)
		{
			if (list != null)
			{
				this.banners = list;
				rootView.setVisibility(View.VISIBLE);

				int listSize = banners.size();
				int count = flipper.getChildCount();
				// The flipper's children are trimmed or padded to one image view per banner: with
				// 5 children and 3 banners, indices 4 and 3 are removed; with 2 children and 4
				// banners, two views are added.
				if(count > listSize)
				{
					for(int i=count-1;i>=listSize;i--)
					{
						flipper.removeViewAt(i);
					}
				}
				else if(count < listSize)
				{
					for(int i=count;i<listSize;i++)
					{
						SimpleDraweeView imageView = (SimpleDraweeView)LayoutInflater.from(CreateSceneSelect.this).inflate(R.layout.simple_drawee_view, null);
						flipper.addView(imageView);
					}
				}
				count = flipper.getChildCount();
				for (int i = 0; i < count; i++)
				{
					// After the resize, the child count equals banners.size(), so banners.get(i)
					// stays in range.
					Banner banner = banners.get(i);
					SimpleDraweeView imageView = (SimpleDraweeView) flipper.getChildAt(i);
					imageView.setTag(R.id.banner_colres_tag, banner);
					ImageLoader.loadImage(imageView, banner.img_url);
				}

				// The same 5000 ms is used as the delay before auto flipping starts below.
				flipper.setFlipInterval(5000);
				updateDots(banners);
				if(banners.size() > 1)
				{
					flipHandler.sendEmptyMessageDelayed(MSG_FLIP,5000);
				}
			}
			else
			{
				rootView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFlipped(int currentPage, boolean isBlank) {
			// There is nothing to mark when the dots row was never built, as with a single banner.
			if (dots == null || dotsLayout == null || dots.length == 0)
			{
				return;
			}
			int count = banners == null ? 0 : banners.size();
			if (count <= 0)
			{
				dotsLayout.setVisibility(View.GONE);
			}
			else
			{
				// The page wraps onto the dot count: with 3 banners, page 4 becomes dot 1; with 10
				// banners, page 9 becomes 9 % 8 = 1.
				currentPage = currentPage % (count > 8 ? 8 : count);
				if (currentPage < dots.length)
				{
					for (int i = 0; i < dots.length; i++)
					{
						if (i == currentPage)
						{
							dots[i].setBackgroundResource(R.drawable.recm_banner_dot_sel);
						}
						else
						{
							dots[i].setBackgroundResource(R.drawable.recm_banner_dot_nor);
						}
					}
				}
			}
		}

		@Override
		public boolean onItemClick(View view, int imgIndex) {
			boolean handled = false;
			if (banners != null && !banners.isEmpty())
			{
				Context context = view.getContext();
				// imgIndex indexes banners directly, in the same order setBanners gave the
				// flipper's children.
				Banner banner = banners.get(imgIndex);
				if(StringUtil.isNotEmpty(banner.link_url))
				{
					Intent intent;
					// Only http and https links go to the web page activity, which receives the
					// link and the banner title; any other non-empty string is parsed as a URI for
					// the in-app transit activity.
					if(banner.link_url.startsWith("http://") || banner.link_url.startsWith("https://"))
					{
						//打开链接
						intent = new Intent(context, CommonH5Activity.class);
						intent.putExtra("link_url", banner.link_url);
						intent.putExtra("title", banner.banner_title);
					}
					else
					{
						//打开应用内页
						intent = new Intent(context, StartUpClientTransitActivity.class);
						intent.setData(Uri.parse(banner.link_url));
					}
					openActivity(intent);

					//行为统计
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ba_id", banner.banner_id);
					map.put("ba_n", banner.banner_name);
					map.put("i", String.valueOf(imgIndex));
					StatisticsHelper.onEvent(context.getApplicationContext(), "0300001_01", map);

					handled = true;
				}
			}
			// Returns true only when an activity was opened; it returns false with no banners or
			// an empty link.
			return handled;
		}
	}
}

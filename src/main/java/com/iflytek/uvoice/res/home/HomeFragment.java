/*
 * Builds the home screen list from up to four sections: the top banner row with the scene buttons,
 * banner topics, real and synthesized sample works, and video templates. It shows cached or
 * saved-state data first, then reloads from the network. A refresh runs its requests one after
 * another: refresh sets pendingRequests to 5 and posts what 100005, and each callback stores and
 * caches its data, decrements the counter and posts the next lower what. At 100000 the adapter
 * list is rebuilt in a fixed order and the pull-to-refresh ends. The click listeners open detail,
 * H5 or creation screens and log statistics, while the audio listener and the player callbacks
 * keep one tracked PlayButton in step with the player.
 */
package com.iflytek.uvoice.res.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.base.utils.DensityUtils;
import com.iflytek.base.utils.StringUtil;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlayerStates;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.utils.CollectionUtil;
import com.iflytek.uvoice.utils.H5UrlHelper;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.StatisticsHelper;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.VideoTemplatesRequest;
import com.iflytek.uvoice.http.request.WorksRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.iflytek.uvoice.http.result.WorksRequestResult;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.CreateSceneSelect;
import com.iflytek.uvoice.res.CustomerServiceDialog;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.res.VideoTemplateActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.uvoice.chinesepeiyin.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 首页fragment
 */
public class HomeFragment extends BaseBusinessFragment
{
    /**
     * Pull-to-refresh container: a pull or the startup autoRefresh calls refresh() through
     * ptrHandler, and onRequestDone ends the refresh once the request chain reaches 100000.
     */
    PtrClassicFrameLayout refreshLayout;

    private RecyclerView recyclerView;

    private View titleLine;

    /**
     * The last tapped audio button and the only one the player callbacks redraw; it is null until
     * the first tap, which updatePlayButton allows for.
     */
    private PlayButton playButton;

    /**
     * Height of the banner header in pixels, set in onAttach from the screen width and used by the
     * title bar fade.
     */
    private int headerHeight;

    private CommonRecyclerViewAdapter adapter;

    /**
     * Pager position of the audio being played, written when an audio button is tapped and
     * compared by updatePlayButton with each button's adapter_pager_position tag.
     */
    private int pagerPosition;

    /**
     * Requests still to run in the current refresh: refresh sets it to 5, and each callback or
     * skipped video step lowers it. The value after each decrement picks the next message what.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger(0);

    private final View.OnClickListener onUserGuideClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            openUserGuide();
        }
    };

    private final View.OnClickListener onCustomerServiceClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            (new CustomerServiceDialog(activity, "")).show();

        }
    };

    /**
     * Banner点击事件.
     */
    private View.OnClickListener onBannerClick = new View.OnClickListener()
    {

        // Top banner views carry their Banner under the fixed banner_colres_tag key; a view
        // without one is ignored.
        @Override
        public void onClick(View v)
        {
            Banner banner = (Banner) v.getTag(R.id.banner_colres_tag);
            if (banner == null)
            {
                return;
            }

            openBanner(v, banner);
        }
    };

    /**
     * Opens CreateSceneSelect with scene type 2; onSynthSceneClick below does the same with type 1
     * and its own event id.
     */
    private View.OnClickListener onRealSceneClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(getContext(), CreateSceneSelect.class);
            intent.putExtra("scene type", 2);
            launch(intent);
            StatisticsHelper.onEvent(getContext(), "0300019_01");
        }
    };

    private View.OnClickListener onSynthSceneClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(getContext(), CreateSceneSelect.class);
            intent.putExtra("scene type", 1);
            launch(intent);
            StatisticsHelper.onEvent(getContext(), "0300018_01");
        }
    };

    /**
     * 专题事件
     */
    private View.OnClickListener onBannerCategoryClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Topic views store their Banner as a tag keyed by the clicked view's own id, unlike
            // the top banner's fixed key.
            Banner banner = (Banner) v.getTag(v.getId());
            if (banner == null)
            {
                return;
            }
            openBanner(v, banner);

        }
    };

    /**
     * 点击样音条目事件.
     */
    private final View.OnClickListener onWorksClick = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            Context context = v.getContext();
            // Works views store their Works under their own id. The position tag below is only
            // passed through String.valueOf, so a missing tag is logged as "null" rather than
            // failing.
            Works works = (Works) v.getTag(v.getId());
            if (works == null) {
                return;
            }

            Intent intent = new Intent(context, WorksPlayActivity.class);
            intent.putExtra("works", works);

            intent.putExtra("r_finish_anim_id", R.anim.push_right_out);
            launch(intent);

            HashMap<String, String> params = new HashMap<>();
            params.put("au_tp_n", works.works_name);
            params.put("au_tp_id", works.works_id);
            params.put("i", String.valueOf(v.getTag(R.id.adapter_item_position)));

            StatisticsHelper.onEvent(context.getApplicationContext(), "", params);
        }
    };

    private final View.OnClickListener onWorksAudioClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Works works = (Works) v.getTag(v.getId());
            if (works == null)
            {
                return;
            }

            // A work with an empty audio_url does nothing; otherwise both position tags must hold
            // Integers, because the casts unbox them.
            String url = works.audio_url;
            if (StringUtil.isNotEmpty(url))
            {
                int position = (Integer) v.getTag(R.id.adapter_item_position);
                int pagerPosition = (Integer) v.getTag(R.id.adapter_pager_position);
                // The assignment inside the call stores the clicked button's pager position in the
                // field before playAudio runs, so later updatePlayButton calls compare against the
                // new pager.
                playAudio(url, position, HomeFragment.this.pagerPosition = pagerPosition);

                // Redraws the previously tracked button first so it is checked against the new
                // playing state, then makes v the tracked button and redraws it. If both are the
                // same view, it is simply redrawn twice.
                updatePlayButton(playButton);
                playButton = (PlayButton) v;
                updatePlayButton(playButton);

                HashMap<String, String> params = new HashMap<>();
                params.put("au_tp_n", works.works_name);
                params.put("au_tp_id", works.works_id);
                params.put("au_tp_n", works.works_name);
                params.put("i", String.valueOf(v.getTag(R.id.adapter_item_position)));
            }
        }
    };

    private View.OnClickListener onVideoTemplateMoreClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Context context = v.getContext();
            Intent intent = new Intent(context, VideoTemplateActivity.class);
            launch(intent);

            HashMap<String, String> params = new HashMap<>();
            StatisticsHelper.onEvent(context, "0300017_01", params);
        }
    };

    /**
     * 点击视频模板条目事件.
     */
    private final View.OnClickListener onVideoTemplateClick = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            Context context = v.getContext();
            // Templates are stored as a tag keyed by the view's own id, the same as works.
            VideoTemplate template = (VideoTemplate) v.getTag(v.getId());
            if (template == null) {
                return;
            }

            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtra("video_template", template);

            intent.putExtra("r_finish_anim_id", R.anim.push_right_out);
            launch(intent);

            HashMap<String, String> params = new HashMap<>();
            params.put("vd_tp_id", template.id);
            params.put("vd_tp_n", template.name);
            params.put("i", String.valueOf(v.getTag(R.id.adapter_item_position)));

            StatisticsHelper.onEvent(context.getApplicationContext(), "0300014_01", params);
        }
    };

    private final PtrHandler ptrHandler = new PtrHandler()
    {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame)
        {
            refresh();
        }

        // Passes recyclerView instead of the content view the layout hands in, so a pull starts
        // only when the list itself cannot scroll further up.
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
        {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            // The first attached child and its adapter position tell whether the header row is
            // still at the top of the screen.
            View itemView = recyclerView.getChildAt(0);
            int position = recyclerView.getChildAdapterPosition(itemView);
            int color;
            // The bar fades only while row 0 is the topmost child; once a later row is on top, the
            // bar stays fully opaque 0x333333.
            if (position == 0)
            {
                float ratio;
                // Ratio is how far the header has scrolled relative to its height minus the 43dp
                // title bar. For example, with a header 556px tall and a 43dp bar of 129px,
                // scrolling 213px gives a ratio of 0.5, which becomes an alpha of 0x7f. The scroll
                // is the row's own top in the list (the list's top in its parent moves with the
                // pull-to-refresh header and is no scroll).
                ratio = -itemView.getTop() * 1.0f / (headerHeight - DensityUtils.dp2px(43.0f, recyclerView.getContext()));
                // The cap keeps alpha at 0xff. Without it a ratio just above 1 gives 256, and 256
                // << 24 overflows to an alpha of 0, making the bar clear again.
                if (ratio > 1.0f)
                {
                    ratio = 1.0f;
                }
                // 标题栏背景随滚动逐渐变为不透明
                color = 0x333333 | (int) (ratio * 0xff) << 24;
            }
            else
            {
                color = 0xFF333333;
            }
            titleLine.setBackgroundColor(color);
        }
    };

    /**
     * Base for the five request callbacks. Subclasses store their data first and call super last,
     * so the next request and the final rebuild see that data.
     */
    abstract class HomeRequestCallback implements RequestListener
    {
        @Override
        public void onResult(RequestResult result, int errorType)
        {
            // With 5 pending, the banner callback makes it 4 and posts 100004, the topic request.
            // The video callback then makes it 0 and posts 100000, which rebuilds the list.
            handler.sendEmptyMessage(100000 + pendingRequests.decrementAndGet());
        }
    }

    /**
     * 顶部banner.
     */
    TopBannerData topBannerData = new TopBannerData();
    private final RequestListener bannerCallback = new HomeRequestCallback()
    {
        @Override
        public void onResult(RequestResult result, int errorType)
        {
            // The cast and field access run before errorType is checked, so a result of another
            // type or null throws here.
            Log.v("devtag", "onResult: 顶部banner:" + ((Banners_qryResult) result).banners);
            if (errorType == 0)
            {
                Banners_qryResult bannersResult = (Banners_qryResult) result;
                // topBannerData is never null, so only its banner list is replaced.
                topBannerData.banners = bannersResult.banners;
            }

            // Caching happens even when the request fails; in that case the holder still has its
            // previous banners, and those are written again.
            CacheHelper.save(topBannerData.getClass().getName(), topBannerData, true);

            super.onResult(result, errorType);
        }
    };

    /**
     * 广告专题
     */
    BannerCategoryData categoryData;
    private final RequestListener topicCallback = new HomeRequestCallback()
    {
        @Override
        public void onResult(RequestResult result, int errorType)
        {
            // As in bannerCallback, this cast and the matching ones in the three callbacks below
            // run before errorType is checked.
            Log.v("devtag", "onResult 配音专题: "+((Banners_qryResult) result).banners);

            if (errorType == 0)
            {
                Banners_qryResult bannersResult = (Banners_qryResult) result;
                // The holder is created on the first successful reply; unlike the top banner
                // callback, caching happens only on success.
                if (categoryData == null)
                {
                    categoryData = new BannerCategoryData();
                }

                categoryData.banners = bannersResult.banners;
                CacheHelper.save(categoryData.getClass().getName(), categoryData, true);
            }

            super.onResult(result, errorType);

        }
    };

    /**
     * 真人样音
     */
    private final RequestListener realVoiceCallback = new HomeRequestCallback()
    {
        @Override
        public void onResult(RequestResult result, int errorType)
        {
            Log.v("devtag", "onResult 真人样音: "+((WorksRequestResult) result).works);

            if (errorType == 0)
            {
                WorksRequestResult worksResult = (WorksRequestResult) result;
                // Real and synthesized works share one WorksData. Each callback replaces only its
                // own list and caches the whole holder, so the cached copy keeps the other list's
                // latest value too.
                if (worksData == null)
                {
                    worksData = new WorksData();
                }
                worksData.realWorks = worksResult.works;

                CacheHelper.save(worksData.getClass().getName(), worksData, true);

            }

            super.onResult(result, errorType);

        }
    };
    /**
     * Holds both works lists for the single works row; null until a restore or the first
     * successful works reply.
     */
    WorksData worksData;

    /**
     * 合成样音
     */
    private final RequestListener synthSampleCallback = new HomeRequestCallback()
    {
        @Override
        public void onResult(RequestResult result, int errorType)
        {
            Log.v("devtag", "onResult 合成样音: "+((WorksRequestResult) result).works);

            if (errorType == 0)
            {
                WorksRequestResult worksResult = (WorksRequestResult) result;
                if (worksData == null)
                {
                    worksData = new WorksData();
                }

                worksData.synthWorks = worksResult.works;
                CacheHelper.save(worksData.getClass().getName(), worksData, true);
            }

            super.onResult(result, errorType);

        }
    };

    /**
     * 视频模板
     */
    private final RequestListener videoTemplateCallback = new HomeRequestCallback()
    {
        @Override
        public void onResult(RequestResult result, int errorType)
        {
            Log.v("devtag", "onResult 视频合成配音: "+((VideoTemplatesRequestResult) result).videoTemplates);

            if (errorType == 0)
            {
                VideoTemplatesRequestResult templatesResult = (VideoTemplatesRequestResult) result;
                if (videoTemplateData == null)
                {
                    videoTemplateData = new VideoTemplateData();
                }

                videoTemplateData.templates = templatesResult.videoTemplates;

                CacheHelper.save(videoTemplateData.getClass().getName(), videoTemplateData, true);
            }

            super.onResult(result, errorType);

        }
    };
    /**
     * Filled only by a restore or by videoTemplateCallback, which runs only when a template
     * request was sent.
     */
    VideoTemplateData videoTemplateData;

    /**
     * On a fresh start this reads the disk cache saved under the class name; after recreation it
     * reads the bundle key written by onSaveInstanceState. Either source may give null or another
     * type, which the caller checks.
     */
    private Object restoreTopBanner(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return CacheHelper.load(TopBannerData.class.getName(), TopBannerData.class);
        }
        else
        {
            return savedInstanceState.getSerializable("homefragment_banner");
        }
    }

    /**
     * Picks its source the same way as restoreTopBanner; this method and the next two differ only
     * in class and bundle key.
     */
    private Object restoreCategory(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return CacheHelper.load(BannerCategoryData.class.getName(), BannerCategoryData.class);
        }
        else
        {
            return savedInstanceState.getSerializable("homefragment_category");
        }
    }

    private Object restoreWorks(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return CacheHelper.load(WorksData.class.getName(), WorksData.class);
        }
        else
        {
            return savedInstanceState.getSerializable("homefragment_audiosimple");
        }
    }

    private Object restoreVideoTemplates(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return CacheHelper.load(VideoTemplateData.class.getName(), VideoTemplateData.class);
        }
        else
        {
            return savedInstanceState.getSerializable("homefragment_video");
        }
    }

    /**
     * 打开banner链接: http(s)链接用H5页面, 其他交给客户端中转页处理.
     */
    private void openBanner(View v, Banner banner)
    {
        Context context = v.getContext();
        if (StringUtil.isNotEmpty(banner.link_url))
        {
            Intent intent;
            if (!banner.link_url.startsWith("http://") && !banner.link_url.startsWith("https://"))
            {
                intent = new Intent(context, StartUpClientTransitActivity.class);
                intent.setData(Uri.parse(banner.link_url));
            }
            else
            {
                intent = new Intent(context, CommonH5Activity.class);
                intent.putExtra("link_url", banner.link_url);
                intent.putExtra("title", banner.banner_title);
            }
            launch(intent);

            HashMap<String, String> params = new HashMap<>();
            params.put("ba_id", banner.banner_id);
            params.put("ba_n", banner.banner_name);
            params.put("i", String.valueOf(v.getTag(R.id.adapter_item_position)));
            StatisticsHelper.onEvent(context.getApplicationContext(), "0300001_01", params);
        }
    }


    private void updatePlayButton(PlayButton button)
    {
        if (button != null)
        {
            // The pause background is set on every redraw, whatever state follows.
            button.setPauseBgImg(R.drawable.list_play_pause);
            boolean isOpening = false;
            boolean isPlaying = false;

            // Both position tags must hold Integers. The button counts as the active one only when
            // its item position and pager position both match the ones being played.
            int pagerPosition = (Integer) button.getTag(R.id.adapter_pager_position);
            if ((Integer) button.getTag(R.id.adapter_item_position) == playingPosition && this.pagerPosition == pagerPosition)
            {
                PlayerService service = PlayerServiceHelper.getService();
                if (service != null)
                {
                    PlayableItem currentItem = service.getCurrentItem();
                    PlayerStates.PlayState status = service.getPlayState();

                    // This is an identity check: the service's current item must be the same
                    // object this fragment started, not merely an equal one.
                    if (playingItem == currentItem)
                    {
                        // OPENING and PREPARE both show loading; paused, stopped and any other
                        // state fall through to the start icon.
                        if (status == PlayerStates.PlayState.OPENING || status == PlayerStates.PlayState.PREPARE)
                        {
                            isOpening = true;
                        }
                        else if (status == PlayerStates.PlayState.PLAYING)
                        {
                            isPlaying = true;
                        }
                    }
                }
            }

            if (isPlaying)
            {
                button.showPlaying(PlayerServiceHelper.getService().getPlayProgress());
            }
            else if (isOpening)
            {
                button.showLoading();
            }
            else
            {
                button.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }

    }

    /**
     * True when either list has works, so the row appears even if one list is null or empty.
     */
    private boolean hasWorks(WorksData worksData)
    {
        return worksData != null && (!CollectionUtil.isEmpty(worksData.synthWorks)
                || !CollectionUtil.isEmpty(worksData.realWorks));

    }

    /**
     * Checks only for null, unlike the other three. The top row, which also carries the scene
     * buttons, therefore stays after every refresh even with no banners.
     */
    private boolean hasTopBanner(TopBannerData topBannerData)
    {
        return topBannerData != null;
    }

    private boolean hasCategory(BannerCategoryData categoryData)
    {
        return categoryData != null && !CollectionUtil.isEmpty(categoryData.banners);
    }

    private boolean hasVideoTemplates(VideoTemplateData videoTemplateData)
    {
        return videoTemplateData != null && !CollectionUtil.isEmpty(videoTemplateData.templates);
    }

    private void refresh()
    {
        // Must equal the number of request cases in onHandleMessage (100001 to 100005); a larger
        // value would post a what with no matching case and the chain would stall before reaching
        // 100000.
        pendingRequests.set(5);

        // Starts the chain at 100005, the banner request; the callbacks then walk the what down
        // through 100001 to 100000.
        handler.sendEmptyMessage(100000 + pendingRequests.get());
    }

    private void onRequestDone()
    {
        // Runs on what 100000, when the counter is already 0. This decrement takes it to -1, which
        // passes the < 1 test.
        if (pendingRequests.decrementAndGet() < 1)
        {
            //刷新列表
            List items = adapter.getItems();
            // Clears and refills the adapter's own list in the fixed order top banner, topic,
            // works, video, so sections keep their places whichever replies failed.
            items.clear();

            if (hasTopBanner(topBannerData))
            {
                items.add(topBannerData);
            }

            if (hasCategory(categoryData))
            {
                items.add(categoryData);
            }

            if (hasWorks(worksData))
            {
                items.add(worksData);
            }

            if (hasVideoTemplates(videoTemplateData))
            {
                items.add(videoTemplateData);
            }

            adapter.notifyDataSetChanged();

            onListRefreshed();

            // Ends the pull-to-refresh animation only if one is running.
            if (refreshLayout.isRefreshing())
            {
                refreshLayout.refreshComplete();
            }
        }
    }

    private void openUserGuide()
    {
        Intent intent = new Intent(getContext(), CommonH5Activity.class);
        String url = H5UrlHelper.buildUrl(getString(R.string.new_user_guide), getContext());
        intent.putExtra("link_url", url);
        intent.putExtra("title", getString(R.string.guide_title));

        startActivity(intent);
        StatisticsHelper.onEvent(getContext(), "0300002_01");
    }

    @Override
    protected void onHandleMessage(Message msg)
    {
        super.onHandleMessage(msg);

        // Each what from 100005 down to 100001 sends one request whose callback posts the next
        // lower what; 100000 rebuilds the list.
        switch (msg.what)
        {
            case 100000:
                onRequestDone();
                break;
            case 100001://视频
            {
                // With video support off, nothing is requested here. The counter is decremented in
                // place of a callback so the chain still reaches 100000.
                if ("1".equals(getContext().getString(R.string.support_video)))
                {
                    VideoTemplatesRequest videoTemplateRequest = new VideoTemplatesRequest(null, "APP首页", 0, 4, videoTemplateCallback);
                    videoTemplateRequest.postRequest(getContext());
                }
                else
                {
                    //不支持视频时, 跳过视频相关的请求
                    int count = pendingRequests.decrementAndGet();
                    handler.sendEmptyMessage(100000 + count);
                }
            }
            break;
            case 100002://合成
            {
                // The first argument separates the two works lists, and each list has its own
                // callback.
                WorksRequest synthSampleRequest = new WorksRequest("1", "APP首页", 0, 5, synthSampleCallback);
                synthSampleRequest.postRequest(getContext());
            }
            break;
            case 100003: //真人
            {
                WorksRequest realVoiceRequest = new WorksRequest("2", "APP首页", 0, 5, realVoiceCallback);
                realVoiceRequest.postRequest(getContext());
            }
            break;
            case 100004: //专题
            {
                BannersRequest request = new BannersRequest("APP首页专题", topicCallback);
                // Without video support, titleFilter drops banners whose title contains 视频; the
                // top banner request below does the same.
                if (!"1".equals(getContext().getString(R.string.support_video)))
                {
                    request.setFilter(titleFilter);
                }
                request.postRequest(getContext());

            }
            break;
            case 100005: //banner
            {

                BannersRequest request = new BannersRequest("APP首页", bannerCallback);
                if (!"1".equals(getContext().getString(R.string.support_video)))
                {
                    request.setFilter(titleFilter);
                }
                request.postRequest(getContext());

            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onPlayerOpening()
    {
        super.onPlayerOpening();

        // Each player state change redraws only the tracked button, using the state read from the
        // service inside updatePlayButton.
        updatePlayButton(playButton);
    }

    @Override
    protected void onPlayerPrepared()
    {
        super.onPlayerPrepared();

        updatePlayButton(playButton);
    }

    @Override
    protected void onPlayerStarted()
    {
        super.onPlayerStarted();

        updatePlayButton(playButton);
    }

    @Override
    protected void onPlayerPaused()
    {
        super.onPlayerPaused();

        updatePlayButton(playButton);
    }

    @Override
    protected void onPlayerStopped()
    {
        super.onPlayerStopped();

        updatePlayButton(playButton);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);

        // Pairs the hashCode of each data class the list can hold with the adapter item built for
        // it. The video templates entry is added only when video support is on.
        SparseArray adapterItemList = new SparseArray<>(4);
        adapterItemList.put(TopBannerData.class.hashCode(), new TopBannerAdapterItem(onBannerClick, onRealSceneClick, onSynthSceneClick));
        adapterItemList.put(BannerCategoryData.class.hashCode(), new BannerCategoryAdapterItem(onBannerCategoryClick));
        adapterItemList.put(WorksData.class.hashCode(), new WorksAdapterItem(onWorksAudioClick, onWorksClick));
        if ("1".equals(getContext().getString(R.string.support_video)))
        {
            adapterItemList.put(VideoTemplateData.class.hashCode(), new VideoTemplateAdapterItem(onVideoTemplateClick, onVideoTemplateMoreClick));
        }

        List items = new ArrayList<>(4);

        // Restores each section from saved state or cache. isInstance rejects null or wrong types,
        // and sections are added in the same order that onRequestDone uses.
        Object savedTopBanner = restoreTopBanner(savedInstanceState);
        if (savedTopBanner != null && TopBannerData.class.isInstance(savedTopBanner))
        {
            // topBannerData is replaced only by a valid restore. Otherwise it keeps its empty
            // initial holder, and the row is left out until the first refresh.
            topBannerData = (TopBannerData) savedTopBanner;
            if (hasTopBanner(topBannerData))
            {
                items.add(savedTopBanner);
            }
        }
        Object savedCategory = restoreCategory(savedInstanceState);
        if (savedCategory != null && BannerCategoryData.class.isInstance(savedCategory))
        {
            categoryData = (BannerCategoryData) savedCategory;
            if (hasCategory(categoryData))
            {
                items.add(savedCategory);
            }
        }
        Object savedWorks = restoreWorks(savedInstanceState);
        if (savedWorks != null && WorksData.class.isInstance(savedWorks))
        {
            worksData = (WorksData) savedWorks;
            if (hasWorks(worksData))
            {
                items.add(savedWorks);
            }
        }
        Object savedVideoTemplates = restoreVideoTemplates(savedInstanceState);
        if (savedVideoTemplates != null && VideoTemplateData.class.isInstance(savedVideoTemplates))
        {
            videoTemplateData = (VideoTemplateData) savedVideoTemplates;
            if (hasVideoTemplates(videoTemplateData))
            {
                items.add(savedVideoTemplates);
            }
        }

        adapter = new CommonRecyclerViewAdapter<>(items, adapterItemList);
        recyclerView.setAdapter(adapter);

        // Only a fresh start refreshes automatically, 600 ms later; after recreation the saved
        // data is shown without reloading.
        if (savedInstanceState == null)
        {
            refreshLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.autoRefresh();
                }
            }, 600);
        }
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // For example, a 1080 px wide screen gives 1080 / 1.94 = 556.7, which is truncated to 556
        // px.
        headerHeight = (int) (context.getResources().getDisplayMetrics().widthPixels / 1.94f);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The keys match those read by the restore methods. Fields other than topBannerData may be
        // null here, and the restore's isInstance check then skips them.
        outState.putSerializable("homefragment_banner", topBannerData);
        outState.putSerializable("homefragment_category", categoryData);
        outState.putSerializable("homefragment_audiosimple", worksData);
        outState.putSerializable("homefragment_video", videoTemplateData);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        // The title buttons are looked up inside title_line, whose background the scroll listener
        // fades.
        titleLine = view.findViewById(R.id.title_line);
        View userGuide = titleLine.findViewById(R.id.user_guide);
        userGuide.setOnClickListener(onUserGuideClick);

        View customerService = titleLine.findViewById(R.id.customer_service);
        customerService.setOnClickListener(onCustomerServiceClick);

        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);
        // Horizontal drags do not start a pull, and the header stays visible during a refresh
        // until onRequestDone completes it.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(ptrHandler);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(null));

        ItemDividerDecoration itemDecoration = new ItemDividerDecoration();

        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.addOnScrollListener(scrollListener);

        // Keeps up to four off-screen rows, the most sections the list ever holds.
        recyclerView.setItemViewCacheSize(4);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Puts a 10 dp gap below every row except the last and paints it light gray, with a 1 px
     * darker line at the top of the gap.
     */
    private static final class ItemDividerDecoration extends RecyclerView.ItemDecoration
    {
        private final Paint linePaint;
        private final Paint backgroundPaint;

        private ItemDividerDecoration()
        {
            this.linePaint = new Paint();
            this.backgroundPaint = new Paint();
            backgroundPaint.setColor(0xfff5f5f5);
            linePaint.setColor(0xffe4e4e4);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);

            int itemPosition = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            // The last row gets no gap; in a list of 4 rows, rows 0 to 2 each get 10 dp below
            // them.
            if (itemPosition < itemCount - 1)
            {
                outRect.bottom = DensityUtils.dp2px(10.0f, parent.getContext());
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
        {
            super.onDrawOver(c, parent, state);

            int childCount = parent.getChildCount();
            int lastItemPosition = parent.getAdapter().getItemCount() - 1;

            for (int i = 0; i < childCount; ++i)
            {
                View itemView = parent.getChildAt(i);
                int itemPosition = parent.getChildAdapterPosition(itemView);

                // Skips the last row to match getItemOffsets, so no strip is painted below it.
                if (itemPosition == lastItemPosition)
                {
                    continue;
                }

                int saveCount = c.save();
                // Moves the origin to the child's bottom so the strip and line land in the gap
                // from getItemOffsets; save and restoreToCount undo the shift for each child.
                c.translate(0, itemView.getBottom());

                c.drawRect(parent.getLeft(), 0, parent.getRight(), DensityUtils.dp2px(10.0f, parent.getContext()), backgroundPaint);

                c.drawLine(parent.getLeft(), 0, parent.getRight(), 1, linePaint);

                c.restoreToCount(saveCount);
            }

        }
    }

    private BannersRequest.BannerFilter titleFilter = new BannersRequest.BannerFilter()
    {
        @Override
        public boolean accept(Banner banner)
        {
            // Keeps null banners and any banner whose title lacks 视频; used only when video support
            // is off.
            return banner == null || !banner.banner_title.contains("视频");
        }
    };

}

/*
 * Builds an account tab as a list, with an account header above grouped menu entries. The header
 * holds the avatar, caller name, VIP icon, coin balance and works/favorites counts. Each tap goes
 * to its screen, or to the login screen with a per-entry source code when no user is logged in.
 * Every onResume redraws the header from UserSession and starts two requests, VIP info and
 * works/favorites counts. Their callbacks update the header and the VIP entry, and share a pending
 * counter that shows one network toast when both fail. A local broadcast receiver refreshes the
 * coin text, a scroll listener fades in the title bar, and login, recommend and feedback screens
 * return through onActivityResult by request code.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.base.utils.DateUtils;
import com.iflytek.base.utils.SharedPrefsUtils;
import com.iflytek.base.utils.ToastUtils;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.session.UserSession;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.uvoice.utils.H5UrlHelper;
import com.iflytek.uvoice.utils.VipChecker;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.helper.StatisticsHelper;
import com.iflytek.uvoice.http.request.UserInfoRequest;
import com.iflytek.uvoice.http.request.user.FavoritesCountRequest;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.user.UserFavoritesAndWorksCountResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.adapter.MineTabAdapter;
import com.iflytek.uvoice.user.settings.FeedbackActivity;
import com.iflytek.uvoice.user.settings.SettingsActivity;
import com.uvoice.chinesepeiyin.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles clicks on the header views itself and list item clicks; the header takes list position
 * 0, ahead of every menu entry.
 */
public class MineTabFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;

    private View headerView;
    private SimpleDraweeView headerImage;
    private TextView callerText;
    private ImageView vipIcon;
    private TextView shengbiText;
    private TextView buyVipText;
    TextView workCountText;
    TextView storeCountText;
    private View titleBar;
    private View loginButton;
    private View arrowView;
    private View myWorksView;
    private View myStoreView;
    private View newWorksBadge;
    private View newStoreBadge;

    private View loginInfoView;
    private View logoutInfoView;
    private View shengbiInfoView;

    private UserInfoRequest userInfoRequest = null;
    private FavoritesCountRequest favoritesCountRequest = null;

    /**
     * How many of the two data requests in the current round still await a callback; requestData
     * sets it to 2 and each callback lowers it through onRequestFinished.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger(0);

    /**
     * Entry code given to the latest requestLogin call, mapped to the login page's fromtype when
     * the intent is built.
     */
    private int pendingLoginType = 0;

    /**
     * Menu entries in display order; list position p, counted with the header, maps to items.get(p
     * - 1).
     */
    private ArrayList<MineTabItem> items;

    MineTabAdapter itemAdapter;

    /**
     * Kept as fields so their badges can be cleared in place when tapped, without rebuilding the
     * list.
     */
    private MineTabItem makeCoinItem;
    private MineTabItem recruitItem;

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            UVoiceService.requestCoins(context);
            onPageShown();
            StatisticsHelper.onPageShow(context, "0800000_06");
        } else {
            onPageHidden();
            StatisticsHelper.onPageSwitch(context, "0800000_07", "0800000_06");
        }
    }

    @Override
    protected void onPageReshow() {
        onPageShown();
        StatisticsHelper.onPageShow(context, "0800000_06");
    }

    /**
     * Base for both request listeners. Subclasses do their own work, then call super.onResult,
     * which counts the request as finished. Leaving out that call would keep pendingRequests above
     * zero, so the failure toast and the counter reset would never happen.
     */
    abstract class ResultCallback implements RequestListener {
        @Override
        public void onResult(RequestResult result, int error) {
            onRequestFinished();
        }

    }

    /**
     * Failed requests in the current round, reset to 0 by requestData and again when the round
     * ends; the toast fires only at 2, that is when both requests failed.
     */
    int failureCount = 0;

    /**
     * Sets the VIP entry's state: NOTLOGIN with no session, otherwise NORMALVIP, EXPIREVIP or
     * NOTVIP from the VIP result. It switches the header VIP icon to match.
     */
    private final RequestListener userInfoCallback = new ResultCallback() {
        @Override
        public void onResult(RequestResult result, int error) {
            if (0 != error) {
                failureCount++;
            }

            if (!UserSession.getInstance().isLoggedIn()) {
                MineTabItem item = (MineTabItem)itemAdapter.getItem(0);
                item.setState(MineTabItem.LoginState.NOTLOGIN);
                itemAdapter.notifyDataSetChanged();
            } else {
                // A non-zero error makes the condition below short-circuit before vipResult is
                // read, so a failed request shows the grey icon and NOTVIP.
                UserVipInfoRequestResult vipResult = (UserVipInfoRequestResult)result;
                if (error == 0 && vipResult.requestSuccess() && VipChecker.isVip(vipResult)) {
                    VipUser vip = vipResult.vipUser;
                    showVipIcon();
                    // Day count from DateUtils.daysBetween between now and the parsed end date. At
                    // 10 or fewer, e.g. 7, the entry gets EXPIREVIP with 7 as its expire days;
                    // above 10 it gets NORMALVIP.
                    int days = DateUtils.daysBetween(DateUtils.now(), DateUtils.parse(vip.getEnd_at()));
                    if (days <= 10) {
                        MineTabItem item = (MineTabItem)itemAdapter.getItem(0);
                        item.setState(MineTabItem.LoginState.EXPIREVIP);
                        item.setExpireDays(days);
                    } else {
                        MineTabItem item = (MineTabItem)itemAdapter.getItem(0);
                        item.setState(MineTabItem.LoginState.NORMALVIP);
                    }
                    itemAdapter.notifyDataSetChanged();
                } else {
                    hideVipIcon();
                    MineTabItem item = (MineTabItem)itemAdapter.getItem(0);
                    item.setState(MineTabItem.LoginState.NOTVIP);
                    itemAdapter.notifyDataSetChanged();
                }

                // Keeps the session's cached VIP flag in step with the latest answer, so screens
                // that read userInfo see the same state; a failed request leaves it as it was.
                UserInfo user = UserSession.getInstance().userInfo;
                if (user != null && error == 0 && vipResult.requestSuccess()) {
                    user.isVip = VipChecker.isVip((UserVipInfoRequestResult)result);
                }
            }

            // Runs last, so the round is counted as finished only after this result has been
            // applied to the views.
            super.onResult(result, error);
        }

    };

    /**
     * Shows the works and favorites counts only for a successful response while logged in. A
     * failed request, an unsuccessful response or a logged-out session all fall back to the
     * no-work text. Only a failed request adds to failureCount.
     */
    private final RequestListener favoritesCountCallback = new ResultCallback() {
        @Override
        public void onResult(RequestResult result, int error) {
            if (0 == error) {
                UserFavoritesAndWorksCountResult favResult = (UserFavoritesAndWorksCountResult)result;
                if (favResult.requestSuccess() && UserSession.getInstance().isLoggedIn()) {
                    workCountText.setText(String.valueOf(favResult.workscount));
                    storeCountText.setText(String.valueOf(favResult.favoritescount));
                } else {
                    workCountText.setText(getContext().getString(R.string.mine_no_work));
                    storeCountText.setText(getContext().getString(R.string.mine_no_work));
                }
            } else {
                failureCount++;
                workCountText.setText(getContext().getString(R.string.mine_no_work));
                storeCountText.setText(getContext().getString(R.string.mine_no_work));
            }
            super.onResult(result, error);
        }

    };

    /**
     * Called once per callback. When the counter falls below 1 the round is over: if both requests
     * failed (failureCount 2) one long toast is shown, and the count is reset either way. For
     * example, one failure and one success end at 1, so no toast appears.
     */
    private void onRequestFinished() {
        if (pendingRequests.decrementAndGet() < 1) {
            if (failureCount == 2) {
                ToastUtils.show(getActivity(), getResources().getString(R.string.network_exception_retry_later), Toast.LENGTH_LONG);
            }
            failureCount = 0;
        }
    }

    /**
     * Golden icon and a hidden buy-VIP link for a VIP; hideVipIcon shows the grey icon and the
     * link again.
     */
    final void showVipIcon() {
        vipIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_golden));
        buyVipText.setVisibility(View.GONE);
    }

    final void hideVipIcon() {
        vipIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.vip_gray));
        buyVipText.setVisibility(View.VISIBLE);
    }

    /**
     * Formats the session's current coin balance into the my_shengbi string; the coins broadcast
     * calls this.
     */
    private void refreshShengbi() {
        shengbiText.setText(String.format(getString(R.string.my_shengbi), UserSession.getInstance().getShengbi()));
    }

    /**
     * Acts only on the reqcoins_success action; a null intent or any other action is ignored.
     */
    private class CoinsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if ("reqcoins_success".equals(intent.getAction())) {
                refreshShengbi();
            }
        }

    }

    private CoinsReceiver coinsReceiver;

    /**
     * The null check keeps at most one receiver registered. It is registered from
     * onActivityCreated and removed in onDestroy, which also clears the field so a later call can
     * register again.
     */
    private void registerCoinsReceiver() {
        if (coinsReceiver == null) {
            coinsReceiver = new CoinsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("reqcoins_success");
            LocalBroadcastManager.getInstance(context).registerReceiver(coinsReceiver, filter);
        }
    }

    private void unregisterCoinsReceiver() {
        if (coinsReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(coinsReceiver);
            coinsReceiver = null;
        }
    }

    private void openFeedback() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // Request code 4 brings the result to onActivityResult, which posts the delayed feedback
        // toast.
        launchForResult(intent, 4, R.anim.push_left_in, R.anim.push_right_out);
        StatisticsHelper.onEvent(getContext(), "0800006_01");
    }

    /**
     * Each open method below follows this pattern: it opens its screen when logged in, or else
     * calls requestLogin with its own entry code (0 here) so the login page gets a matching
     * fromtype.
     */
    private void openVipCenter() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, VipCenterActivity.class);
            launch(intent);
        } else {
            requestLogin(0);
        }
    }

    private void openMyWorks() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, MyWorksActivity.class);
            launch(intent);
        } else {
            requestLogin(2);
        }
    }

    private void openMyStore() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, MyStoreActivity.class);
            launch(intent);
        } else {
            requestLogin(7);
        }
    }

    private void openRecharge() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, RechargeActivity.class);
            launch(intent);
        } else {
            requestLogin(3);
        }
        // The event is logged whether or not the user is logged in.
        StatisticsHelper.onEvent(getContext(), "0800002_01");
    }

    private void openConsumptionRecord() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, ConsumptionRecordActivity.class);
            launch(intent);

        } else {
            requestLogin(4);
        }
        StatisticsHelper.onEvent(getContext(), "0800003_01");
    }

    private void openSettings() {
        Intent intent = new Intent(context, SettingsActivity.class);
        launch(intent);
        StatisticsHelper.onEvent(getContext(), "0800007_01");
    }

    private void openRecommendFds() {
        // The persisted badge flag is cleared before the login check, so the badge stays gone
        // after the first tap even if the user never logs in; initItems reads this flag with a
        // default of true.
        SharedPreferences sharedPrefs = SharedPrefsUtils.getSharedPrefs(context, "recommend_make_coin");
        sharedPrefs.edit().putBoolean("key_make_coin", false).apply();

        if (makeCoinItem != null && itemAdapter != null) {
            makeCoinItem.showBadge = false;
            itemAdapter.notifyDataSetChanged();
        }

        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, RecommendFdsActivity.class);
            // Request code 2: a successful return makes onActivityResult request coins again.
            launchForResult(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            requestLogin(5);
        }
        StatisticsHelper.onEvent(getContext(), "0800004_01");
    }

    private void openRecommendCode() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, RecommendCodeActivity.class);
            // Request code 3, handled like code 2 on return: coins are requested again.
            launchForResult(intent, 3, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            requestLogin(6);
        }
        StatisticsHelper.onEvent(getContext(), "0800005_01");
    }

    private void openAccountEdit() {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, UserAccountEditActivity.class);
            launchWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            // Only the login path logs this event; the header image, arrow and login button all
            // lead here.
            requestLogin(1);
            StatisticsHelper.onEvent(getContext(), "0800001_01");
        }
    }

    private void openAnchorRecruit() {
        SharedPreferences sharedPrefs = SharedPrefsUtils.getSharedPrefs(context, "anchor_recruit");
        sharedPrefs.edit().putBoolean("key_anchor_recruit", false).apply();

        if (recruitItem != null && itemAdapter != null) {
            recruitItem.showBadge = false;
            itemAdapter.notifyDataSetChanged();
        }

        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, CommonH5Activity.class);
            // The link is built from the to_be_anchor string by H5UrlHelper and passed to the web
            // page activity as link_url, with a fixed title.
            String url = H5UrlHelper.buildUrl(getString(R.string.to_be_anchor), context);
            intent.putExtra("link_url", url);
            intent.putExtra("title", "真人主播招募");
            launch(intent);
        } else {
            requestLogin(8);
        }

        StatisticsHelper.onEvent(getContext(), "0800004_01");
    }

    /**
     * Fades the title bar in as the header scrolls off. While the header (position 0) is the first
     * visible view, alpha is four times the scrolled distance over the header height, capped at
     * 0.9. Once the header is gone, alpha stays at 0.9.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0) {
                View firstView = view.getChildAt(0);
                if (firstView != null) {
                    int itemHeight = firstView.getHeight();
                    // Example: a 400 px header scrolled up by 50 px gives 4 * 50 / 400 = 0.5, and
                    // the 0.9 cap is reached at 90 px.
                    float alpha = (4.0f * (view.getTop() - firstView.getTop())) / itemHeight;
                    if ( alpha > 0.9f ) {
                        alpha = 0.9f;
                    }
                    titleBar.setAlpha(alpha);
                }
            } else {
                titleBar.setAlpha(0.9f);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.minetab_layout, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView)view.findViewById(R.id.tablist);

        // Inflated without a parent and added as a list header, so it scrolls with the list and
        // shifts every entry's position by one.
        headerView = LayoutInflater.from(context).inflate(R.layout.minetab_header_layout, null);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.header_img);
        headerImage.setOnClickListener(this);
        callerText = (TextView)headerView.findViewById(R.id.caller);
        vipIcon = (ImageView)headerView.findViewById(R.id.caller_vip);
        shengbiText = (TextView)headerView.findViewById(R.id.shengbi);
        buyVipText = (TextView)headerView.findViewById(R.id.buy_vip);
        buyVipText.setOnClickListener(this);
        workCountText = (TextView) headerView.findViewById(R.id.my_work_number);
        storeCountText = (TextView) headerView.findViewById(R.id.my_store_number);
        titleBar = view.findViewById(R.id.minetab_title);
        // Starts fully transparent; the scroll listener raises it.
        titleBar.setAlpha(0.0f);
        loginButton = headerView.findViewById(R.id.loginbtn);
        loginButton.setOnClickListener(this);
        arrowView = headerView.findViewById(R.id.arrow);
        arrowView.setOnClickListener(this);
        myWorksView = headerView.findViewById(R.id.myworks);
        myStoreView = headerView.findViewById(R.id.mystore);
        myWorksView.setOnClickListener(this);
        myStoreView.setOnClickListener(this);
        newWorksBadge = headerView.findViewById(R.id.newworks);
        newStoreBadge = headerView.findViewById(R.id.newstore);

        loginInfoView = headerView.findViewById(R.id.login_info);
        logoutInfoView = headerView.findViewById(R.id.logout_info);
        shengbiInfoView = headerView.findViewById(R.id.shengbi_info);

        headerView.setOnClickListener(this);

        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);

        // Runs after listView is found because it sets the adapter; refreshUserInfo and the
        // callbacks rely on itemAdapter existing.
        initItems();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver lives from here until onDestroy, across view recreation.
        registerCoinsReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume requests coins, redraws the header and starts a new pair of data requests.
        UVoiceService.requestCoins(context);
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        UserSession session = UserSession.getInstance();
        UserInfo user = session.userInfo;

        if (user != null) {
            ImageLoader.loadImage(headerImage, user.poster);
        }

        if (session.isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
            logoutInfoView.setVisibility(View.GONE);
            loginInfoView.setVisibility(View.VISIBLE);
            callerText.setText(session.getCallerName());
            // A missing user or a coins value of -1 shows -- in place of the balance.
            if (user == null || user.coins == -1) {
                shengbiText.setText(String.format(getString(R.string.my_shengbi), "--"));
            } else {
                shengbiText.setText(String.format(getString(R.string.my_shengbi), session.getShengbi()));
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            logoutInfoView.setVisibility(View.VISIBLE);
            loginInfoView.setVisibility(View.GONE);
            workCountText.setText(getContext().getString(R.string.mine_no_work));
            storeCountText.setText(getContext().getString(R.string.mine_no_work));
            // Expects adapter item 0 to be the VIP entry, the first one initItems adds.
            MineTabItem item = (MineTabItem) itemAdapter.getItem(0);
            item.setState(MineTabItem.LoginState.NOTLOGIN);
            itemAdapter.notifyDataSetChanged();
        }

        // The works badge shows new works; the store badge new store items or new favorites.
        if (FeatureHelper.getInstance().hasNewWorks()) {
            newWorksBadge.setVisibility(View.VISIBLE);
        } else {
            newWorksBadge.setVisibility(View.GONE);
        }
        if (FeatureHelper.getInstance().hasNewStore() || FeatureHelper.getInstance().hasNewFavorites()) {
            newStoreBadge.setVisibility(View.VISIBLE);
        } else {
            newStoreBadge.setVisibility(View.GONE);
        }

        requestData();
    }

    /**
     * Starts a new round. It resets failureCount and sets the pending count to 2 before posting,
     * so each callback counts down from it. It cancels any earlier requests so that only the
     * latest pair is tracked.
     */
    private void requestData() {
        failureCount = 0;
        pendingRequests.set(2);
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        if (favoritesCountRequest != null) {
            favoritesCountRequest.cancel();
        }

        userInfoRequest = new UserInfoRequest(userInfoCallback);
        userInfoRequest.postRequest(getContext());
        favoritesCountRequest = new FavoritesCountRequest(favoritesCountCallback);
        favoritesCountRequest.postRequest(getContext());
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
        // Posted from onActivityResult 200 ms after the feedback screen returns OK.
        case 100010:{
            showToast("反馈成功");
            break;
        }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are acted on. Code 1 from requestLogin may redirect through
        // LoginActivity, codes 2 and 3 from the recommend screens refresh coins, and code 4 from
        // feedback schedules the toast.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
                if (UserSession.getInstance().needsLoginRedirect()) {
                    LoginActivity.startRedirect(getActivity());
                }
                break;
            case 2:
            case 3:
                UVoiceService.requestCoins(context);
                break;
            case 4:
                //0.2s后提示反馈成功
                handler.sendEmptyMessageDelayed(100010, 200);
                break;
            default:
                break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerCoinsReceiver in onActivityCreated.
        unregisterCoinsReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests still in flight when the views go away, since both callbacks write into
        // header views.
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        if (favoritesCountRequest != null) {
            favoritesCountRequest.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar, the arrow and the login button share the account-edit action.
        if (v == headerImage || v == arrowView || v == loginButton) {
            openAccountEdit();
        } else if (v == myWorksView) {
            openMyWorks();
        } else if (v == myStoreView) {
            openMyStore();
        } else if (v == buyVipText) {
            openVipCenter();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (items==null) {
            return;
        }
        // The list header takes position 0, so entry positions shift down by one. A header tap
        // becomes -1 and is ignored, as is any position past the end.
        position = position - 1;
        if (position < 0 || position >= items.size()) {
            return;
        }
        MineTabItem item = items.get(position);
        onMineItemClicked(item);
    }

    private void onMineItemClicked(MineTabItem item) {
        if (item != null) {
            // Dispatches on the type passed to MineTabItem in initItems, not on list position; an
            // unmatched type does nothing.
            switch (item.type) {
            case 0:
                openVipCenter();
                break;
            case 1:
                openMyWorks();
                break;
            case 2:
                openRecharge();
                break;
            case 3:
                openConsumptionRecord();
                break;
            case 4:
                openSettings();
                break;
            case 5:
                openRecommendFds();
                break;
            case 6:
                openRecommendCode();
                break;
            case 7:
                openFeedback();
                break;
            case 8:
                openAnchorRecruit();
                break;
            }
        }

    }

    /**
     * Opens login with request code 1, so onActivityResult can handle the return.
     */
    private void requestLogin(int type) {
        pendingLoginType = type;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("fromtype", mapLoginType(pendingLoginType));
        launchForResult(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
    }

    // maps the entry that asked for login to the login page's source type
    private int mapLoginType(int type) {
        // Entry codes with no case, such as 1, 7 and 8, keep 0; for example openMyWorks passes 2
        // and the login page gets fromtype 3.
        int loginType = 0;
        switch (type) {
        case 0: {
            loginType = 10;
            break;
        }
        case 2: {
            loginType = 3;
            break;
        }
        case 3: {
            loginType = 2;
            break;
        }
        case 4: {
            loginType = 7;
            break;
        }
        case 5: {
            loginType = 4;
            break;
        }
        case 6: {
            loginType = 5;
            break;
        }
        }
        return loginType;
    }

    private void initItems() {
        // Each group runs from a STARTITEM to an ENDITEM entry: VIP, recharge and consumption;
        // recommend friends and code; recruit, feedback and about.
        items = new ArrayList<MineTabItem>();
        items.add(new MineTabItem(0, R.drawable.minetab_vip, getString(R.string.minetab_vip), MineTabItem.ItemPosition.STARTITEM));
        items.add(new MineTabItem(2, R.drawable.minetab_recharge, getString(R.string.minetab_recharge), MineTabItem.ItemPosition.MIDITEM));
        items.add(new MineTabItem(3, R.drawable.minetab_cosumption, getString(R.string.minetab_comsumption), MineTabItem.ItemPosition.ENDITEM));

        makeCoinItem = new MineTabItem(5, R.drawable.minetab_recommendfds, getString(R.string.minetab_recommendfds), MineTabItem.ItemPosition.STARTITEM);
        SharedPreferences sharedPrefs = SharedPrefsUtils.getSharedPrefs(context, "recommend_make_coin");
        // A missing key counts as true, so the badge shows until openRecommendFds first writes
        // false.
        boolean showBadge = sharedPrefs.getBoolean("key_make_coin", true);
        if (showBadge) {
            makeCoinItem.showBadge = true;
        } else {
            makeCoinItem.showBadge = false;
        }
        items.add(makeCoinItem);

        items.add(new MineTabItem(6, R.drawable.minetab_recommendcode, getString(R.string.minetab_recommendcode), MineTabItem.ItemPosition.ENDITEM));

        recruitItem = new MineTabItem(8, R.drawable.recruit, getString(R.string.settings_recruit), MineTabItem.ItemPosition.STARTITEM);
        sharedPrefs = SharedPrefsUtils.getSharedPrefs(context, "anchor_recruit");
        // Same default-true rule for the recruit badge, which openAnchorRecruit clears.
        showBadge = sharedPrefs.getBoolean("key_anchor_recruit", true);
        if (showBadge) {
            recruitItem.showBadge = true;
        } else {
            recruitItem.showBadge = false;
        }
        items.add(recruitItem);
        items.add(new MineTabItem(7, R.drawable.minetab_feedback, getString(R.string.settings_feedback), MineTabItem.ItemPosition.MIDITEM));
        items.add(new MineTabItem(4, R.drawable.minetab_about, getString(R.string.minetab_about), MineTabItem.ItemPosition.ENDITEM));

        // makeCoinItem and recruitItem are the same objects added to items, so clearing their
        // badge and calling notifyDataSetChanged updates their rows.
        itemAdapter = new MineTabAdapter(context, items);
        listView.setAdapter(itemAdapter);
    }

}

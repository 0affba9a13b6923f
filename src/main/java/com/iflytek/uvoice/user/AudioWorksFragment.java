/*
 * Shows the user's synthesized audio works in a refreshable list and keeps the list and its
 * per-user cache in step with synth progress, success and error broadcasts. A tap stores the work
 * in selectedWorks and an action code in pendingAction. checkSensitiveThenAct then runs the action
 * at once, shows a blocking tip, or audits the text online first, and performPendingAction
 * previews, shares, saves or opens the player. Edit mode lets the user mark works and delete them
 * in one request, and they are removed locally only when the server reports success. Setting a
 * ring tone asks for a generation id, then polls for the page URL with shrinking delays before
 * opening it.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.base.utils.StringUtil;
import com.iflytek.base.utils.ToastUtils;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.controlview.dialog.AskDialog;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.http.BaseListResult;
import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.create.helper.AudioPreviewPlayer;
import com.iflytek.uvoice.create.helper.AudioSaveHelper;
import com.iflytek.uvoice.helper.FeatureHelper;
import com.iflytek.uvoice.helper.ProgressTicker;
import com.iflytek.uvoice.helper.TextAuditHelper;
import com.iflytek.uvoice.helper.StatisticsHelper;
import com.iflytek.uvoice.helper.CacheHelper;
import com.iflytek.uvoice.helper.WorksItemHelper;
import com.iflytek.uvoice.http.request.RingH5UrlGenRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGetRequest;
import com.iflytek.uvoice.http.request.user.UserWorksDeleteRequest;
import com.iflytek.uvoice.http.request.user.UserWorksListRequest;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.receiver.ActionBroadcastReceiver;
import com.iflytek.uvoice.res.BaseRefreshListFragment;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.adapter.MyWorksAdapter;
import com.iflytek.widget.SetRingDialog;
import com.uvoice.chinesepeiyin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every cast of listResult to Qry_user_works_listResult assumes the base list holds that result
 * type.
 */
public class AudioWorksFragment extends BaseRefreshListFragment {

	/**
	 * onCreate replaces this with the "qry_type" argument, and a missing key gives 0. Any value
	 * other than 2 is sent as 1 to the list, delete and cache calls, so 0 ends up sharing type 1's
	 * cache slot.
	 */
	private int queryType = 1;

	/* 最后一次选中的作品 */
	private UserWorks selectedWorks;

	/**
	 * Kept so onResult can tell the delete response apart from list responses by identity.
	 */
	private UserWorksDeleteRequest deleteRequest;

	private boolean isEditMode;

	private AudioPreviewPlayer audioPreviewHelper;

	private boolean awaitingSynthBroadcast = true;

	/**
	 * Rebuilt for each flagged work in checkSensitiveThenAct, so it stays null until the first
	 * work with sensitive_exist other than 0.
	 */
	private TextAuditHelper sensitiveDialogHelper;

	/**
	 * Codes read by performPendingAction: 1 preview, 2 share, 3 save, 4 open player. Any other
	 * value does nothing.
	 */
	private int pendingAction = 0;

	/**
	 * Reused between deletes: confirmDelete clears and refills it, then requestDelete sends it.
	 */
	private List<String> selectedWorkIds;

	/**
	 * Binds a work id so the set-ring dialog's button starts the ring URL flow for that work.
	 */
	private class RequestUrlClickListener implements View.OnClickListener {

		private final String workId;

		private RequestUrlClickListener(String workId) {
			this.workId = workId;
		}

		@Override
		public void onClick(View v) {
			AudioWorksFragment.this.requestRingH5Url(workId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration goes through LocalBroadcastManager.getInstance(activity), so the base's
		// activity field must already be set here.
		registerReceivers();
		Bundle extras = getArguments();
		if (extras != null) {
			Scene scene = (Scene) extras.getSerializable(Scene.KEY);
			String targetWorkId = extras.getString("work_id");
			queryType = extras.getInt("qry_type");
			// The copy dialog appears only for a ring scene whose arguments also carry
			// qry_order_state true.
			if (scene != null && scene.getIsRing() == 1) {
				if (extras.getBoolean("qry_order_state", false)) {
					showCopyDialog(targetWorkId);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10 is the request code openWorksPlayer uses, so only a return from the works player can
		// finish the host.
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				boolean gohomepage = data.getBooleanExtra("gohomepage", false);
				if (gohomepage) {
					// 回到首页
					activity.finish();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// awaitingSynthBroadcast turns false after any synth broadcast arrives. From then on,
		// pausing stops the global synth check.
		if (!awaitingSynthBroadcast) {
			FeatureHelper.getInstance().shouldCheckSynth = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePreview();
		unregisterReceivers();
	}

	@Override
	public void loadCacheData() {
		listResult = CacheHelper.loadCache(UserSession.getInstance().getUserId(), queryType == 2 ? 2 : 1);
	}

	@Override
	public BaseRequest createRefreshRequest() {
		// Refresh always asks for page index 0 with 20 items.
		return new UserWorksListRequest(this, 0, 20, "1", queryType == 2 ? 2 :1);
	}

	@Override
	public BaseRequest createLoadMoreRequest() {
		// Next page index is the last stored index plus one. With mCurIndex 2 this requests page
		// 3, and onLoadMoreResult then stores the page index the base reports.
		return new UserWorksListRequest(this, ((Qry_user_works_listResult) listResult).mCurIndex + 1,
				20, "1", queryType == 2 ? 2 :1);
	}

	@Override
	public void onResult(RequestResult retInfo, int errCode) {
		// The base handles list responses first. Only the delete response is handled here: errCode
		// 1 and 2 map to the network and timeout toasts.
		super.onResult(retInfo, errCode);
		if (retInfo.getHttpRequest() == deleteRequest) {
			dismissLoading();
			if (errCode == 1) {
				showToast(R.string.network_exception_retry_later);
			} else if (errCode == 2) {
					showToast(R.string.network_timeout);
			} else {
				BaseResult result = (BaseResult) retInfo;
				if (result.requestSuccess()) {
					removeSelectedWorks();
				} else {
					showToast(result.getMessage());
				}
			}
		}
	}

	@Override
	public void onLoadMoreResult(BaseListResult retInfo) {
		// New items are appended. The index falls back to 0 when pageInfo is null, so the next
		// load-more would ask for page 1.
		if (retInfo != null && retInfo instanceof Qry_user_works_listResult) {
			((Qry_user_works_listResult) listResult).addList(((Qry_user_works_listResult) retInfo).userWorksList);
			((Qry_user_works_listResult) listResult).mCurIndex = pageInfo != null ? pageInfo.index : 0;
		}
	}

	@Override
	public void onRefreshResult(BaseListResult retInfo) {
		// Only a refreshed first page is cached here. Appended pages reach the cache only when a
		// synth or delete event later rewrites the whole list.
		if (retInfo != null && retInfo instanceof Qry_user_works_listResult) {
			CacheHelper.saveCache((Qry_user_works_listResult) retInfo, UserSession.getInstance()
					.getUserId(), queryType == 2 ? 2:1);
		}
	}

	@Override
	public void updateListView(boolean bLoadMore) {
		// An empty or missing list leaves the adapter as it is.
		if (listResult == null || ((Qry_user_works_listResult) listResult).userWorksList.isEmpty()) {
			return;
		}
		ArrayList<UserWorks> worksList = ((Qry_user_works_listResult) listResult).userWorksList;
		if (adapter == null) {
			// The adapter is built once with worksItemListener; later updates only swap its data.
			// Each update then asks the service to check works still being synthesized.
			adapter = new MyWorksAdapter(new WorksItemHelper(getContext()), worksList, worksItemListener);
			recyclerView.setAdapter(adapter);
		} else {
			((MyWorksAdapter) adapter).setData(worksList);
		}
		if (activity != null) {
			UVoiceService.checkSynthWorks(activity);
		}
	}

	/**
	 * The cast requires the host activity to be a MyWorksActivity, otherwise a ClassCastException
	 * is thrown.
	 */
	public void setHostEditMode(boolean isEditMode) {
		((MyWorksActivity) activity).setEditMode(isEditMode);
	}

	/**
	 * Each handler stores the tapped work in selectedWorks before calling checkSensitiveThenAct,
	 * because the follow-up actions read that field and not the argument.
	 */
	private MyWorksAdapter.OnWorksItemListener worksItemListener = new MyWorksAdapter.OnWorksItemListener() {
		/**
		 * 分享
		 * @param userWorks
		 */
		@Override
		public void onShareClick(UserWorks userWorks) {
			if (userWorks != null) {
				selectedWorks = userWorks;
				checkSensitiveThenAct(2);
				StatisticsHelper.onEvent(getContext(), "0803003_01");
			}
		}
		/**
		 * 删除选择
		 * @param userWorks
		 * @param position
		 */
		@Override
		public void onSelectDelete(UserWorks userWorks, int position) {
			if (userWorks != null) {
				// The flag toggled here is what confirmDelete collects and removeSelectedWorks
				// removes.
				userWorks.mSelectDelete = !userWorks.mSelectDelete;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		/**
		 * 播放
		 * @param userWorks
		 * @param position
		 */
		@Override
		public void onPlayClick(UserWorks userWorks, int position) {
			if (userWorks != null) {
				// Playing needs a finished synth. The statistics event is logged whether or not
				// playback starts.
				if (!userWorks.synthSuccess()) {
					showToast(R.string.works_synthing);
				} else {
					selectedWorks = userWorks;
					checkSensitiveThenAct(1);
				}
				StatisticsHelper.onEvent(activity, "0803001_01");
			}
		}
		/**
		 * 打开作品播放页
		 * @param userWorks
		 * @param position
		 */
		@Override
		public void onDetailClick(UserWorks userWorks, int position) {
			if (userWorks != null) {
				// Only in-progress and failed works are refused, so any other status opens the
				// player.
				if (userWorks.synthIng()) {
					showToast(R.string.works_synthing);
				} else if (userWorks.synthError()) {
					showToast(R.string.works_synth_error);
				} else {
					selectedWorks = userWorks;
					checkSensitiveThenAct(4);
				}
			}
		}
		/**
		 * 设置彩铃
		 * @param userWorks
		 * @param position
		 */
		@Override
		public void onSetRingClick(UserWorks userWorks, int position) {
			// Goes straight to the ring URL flow with no sensitive-word check.
			requestRingH5Url(userWorks.getWorksId());
		}
	};

	private void previewWorkAudio() {
		if (StringUtil.isNotEmpty(selectedWorks.audio_url)) {
			// Releasing first keeps at most one preview player alive. A work without audio_url
			// does nothing.
			releasePreview();
			audioPreviewHelper = new AudioPreviewPlayer(activity, 0);
			audioPreviewHelper.worksName = selectedWorks.works_name;
			audioPreviewHelper.speakerName = selectedWorks.speaker_name;
			audioPreviewHelper.speakerUrl = selectedWorks.speaker_url;
			audioPreviewHelper.play(selectedWorks);
		}
	}

	private void releasePreview() {
		if (audioPreviewHelper != null) {
			audioPreviewHelper.release();
			audioPreviewHelper = null;
		}
	}


	private void openWorksPlayer() {
		if (activity != null) {
			Intent intent = new Intent(activity, WorksPlayActivity.class);
			intent.putExtra("works", selectedWorks);
			activity.startActivityForResult(intent, 10);
		}
	}

	private void showShareDialog() {
		// The preview is released so audio does not keep playing behind the share dialog.
		releasePreview();
		if (activity != null) {
			new ShareDialog(activity, selectedWorks).show();
		}
	}

	/**
	 * 敏感词审核弹出框回调
	 */
	private TextAuditHelper.AuditListener sensitiveDialogListener = new TextAuditHelper.AuditListener() {

		// Network failure (errCode 1 or 2), a failed response, or audit_ret other than 0 all let
		// the action run. With audit_ret 0, a high-risk word blocks every action. Otherwise only a
		// share is blocked, with the first reported word in the tip. This mirrors the
		// sensitive_exist 1 branch of checkSensitiveThenAct.
		@Override
		public void onAuditResult(RequestResult retInfo, int errCode) {
			dismissLoading();
			if (errCode == 1) {
				performPendingAction();
			} else if (errCode == 2){
				performPendingAction();
			} else {
				CommAduitTextResult commRet = (CommAduitTextResult) retInfo;
				if (commRet.requestSuccess()) {
					if (commRet.audit_ret == 0) {
						if (StringUtil.isNotEmpty(commRet.checkHighrisk())) {
							//高风险词提示
							String title = "该作品已被屏蔽";
							String content = String.format(activity.getResources().getString(R.string.dlg_audioworkhihgrisk_sensitive_content), commRet.checkHighrisk());
							sensitiveDialogHelper.showTipDialog(title, content);
						} else {
							if (pendingAction == 2) {
								//分享查询接口检测敏感词提示
								List<SensitiveWord> sensitiveWords = commRet.mSenstiveWordList;
								if (sensitiveWords != null && !sensitiveWords.isEmpty()) {
									String title = "分享失败";
									String content = String.format(activity.getResources().getString(R.string.dlg_audioshare_sensitive_content), sensitiveWords.get(0).text);
									sensitiveDialogHelper.showTipDialog(title, content);
								} else {
									sensitiveDialogHelper.showTipDialog("分享失败", "对不起，检测到合成内容中包含敏感词，无法进行分享");
								}
							} else {
								performPendingAction();
							}
						}
					} else {
						performPendingAction();
					}
				} else {
					performPendingAction();
				}
			}
		}
	};

	@Override
	public void onDialogClick(BaseDialog dialog, int which) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The ids match the last argument requestDelete (0) and the online audit (10) pass to
		// showLoading, so cancelling either loading drops its request.
		int type = ((BaseDialog) dialog).getDialogId();
		switch (type) {
		case 0:
			cancelDelete();
			break;
		case 10:
			if (sensitiveDialogHelper != null) {
				sensitiveDialogHelper.cancel();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onVisibilityChanged(boolean bVisible) {
		super.onVisibilityChanged(bVisible);
		// Shown and hidden pages report different statistics page ids.
		if (bVisible) {
			onPageShown();
			StatisticsHelper.onPageShow(activity, "0803000_06");
		} else {
			onPageHidden();
			StatisticsHelper.onPageSwitch(activity,  "0803000_07", "0803000_06");
		}
	}

	/**
	 * The first click with works present enters edit mode. The next click, while still in edit
	 * mode, asks to delete the marked works.
	 */
	public void onEditOrDeleteClick() {
		if (listResult == null || listResult.size() <= 0) {
			return;
		}
		if (isEditMode) {
			confirmDelete();
		} else {
			isEditMode = true;
			if (adapter != null) {
				((MyWorksAdapter)adapter).setEditMode(true);
			}
			setHostEditMode(true);
			StatisticsHelper.onEvent(getContext(), "0803004_01");
		}
	}

	public boolean hasWorks() {
		return listResult != null && listResult.size() != 0;
	}

	@Override
	protected void onPageReshow() {
		super.onPageReshow();
		StatisticsHelper.onPageShow(activity, "0803000_06");
	}

	public void exitEditMode() {
		if (isEditMode) {
			isEditMode = false;
			if (adapter != null) {
				((MyWorksAdapter)adapter).setEditMode(false);
			}
			setHostEditMode(false);
		}
	}

	/**
	 * Unlike releasePreview, this keeps the player so it can be reused.
	 */
	public void stopPreview() {
		if (audioPreviewHelper != null) {
			audioPreviewHelper.stop();
		}
	}

	// 处于编辑状态时退出编辑状态并返回true，否则返回false
	public boolean handleBackPressed() {
		if (isEditMode) {
			isEditMode = false;
			if (adapter != null) {
				((MyWorksAdapter)adapter).setEditMode(false);
			}
			setHostEditMode(false);
			return true;
		}
		return false;
	}

	/**
	 * sensitive_exist 0 acts at once. 1 judges from data stored on the work, and -1 sends the work
	 * text for online audit. Other values only build the helper and do nothing. Example: sharing a
	 * work with sensitive_exist 1, no high-risk word and details [w] shows the share-failed tip
	 * naming w, while playing the same work previews it.
	 */
	private void checkSensitiveThenAct(int action) {
		this.pendingAction = action;
		// 检测选中作品是否含有敏感词
		if (selectedWorks.sensitive_exist == 0) {
			performPendingAction();
		} else {
			sensitiveDialogHelper = new TextAuditHelper(activity, sensitiveDialogListener);
			if (1 == selectedWorks.sensitive_exist) {
				//高风险词提示
				if (StringUtil.isNotEmpty(selectedWorks.checkHighrisk())) {
					String title = "该作品已被屏蔽";
					String content = String.format(activity.getResources().getString(R.string.dlg_audioworkhihgrisk_sensitive_content), selectedWorks.checkHighrisk());
					sensitiveDialogHelper.showTipDialog(title, content);
				} else {
					if (this.pendingAction == 2) {
						if (selectedWorks.sensitive_words_detail != null && !selectedWorks.sensitive_words_detail.isEmpty()) {
							String title = "分享失败";
							String content = String.format(activity.getResources().getString(R.string.dlg_audioshare_sensitive_content), selectedWorks.sensitive_words_detail.get(0).text);
							sensitiveDialogHelper.showTipDialog(title, content);
						} else {
							sensitiveDialogHelper.showTipDialog("分享失败", "对不起，检测到合成内容中包含敏感词，无法进行分享");
						}
					} else {
						performPendingAction();
					}
				}
			} else if (-1 == selectedWorks.sensitive_exist) {
				// 需要在线审核
				if (StringUtil.isNotEmpty(selectedWorks.getWorksText())) {
					sensitiveDialogHelper.audit(selectedWorks.getWorksText());
					// Loading id 10 lets onCancel cancel this audit.
					showLoading(true, -1, 10);
				} else {
					performPendingAction();
				}
			}
		}
	}

	private void performPendingAction() {
		switch (pendingAction) {
		case 1:
			previewWorkAudio();
			break;
		case 2:
			showShareDialog();
			break;
		case 3:
			saveWorksAudio();
			break;
		case 4:
			openWorksPlayer();
			break;
		}
	}

	private void saveWorksAudio() {
		if (StringUtil.isNotEmpty(selectedWorks.audio_url)) {
			// Works without audio_url are skipped silently; 0 is passed as is.
			AudioSaveHelper audioSaveHelper = new AudioSaveHelper(activity);
			audioSaveHelper.save(selectedWorks.works_name, selectedWorks.audio_url, 0);
		}
	}


	/**
	 * On success the matching row gets percent 100, success status, and the new audio_url and
	 * works_text. The row is then redrawn and the whole list rewritten to the cache.
	 */
	private final ActionBroadcastReceiver.ActionHandler synthSuccessReceiver = new ActionBroadcastReceiver.ActionHandler() {

		@Override
		public String getAction() {
			return "action_audio_synth_success";
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			awaitingSynthBroadcast = false;
			Bundle bundle = intent.getExtras();
			User_works_qry_singleResult result = (User_works_qry_singleResult) bundle.getSerializable("key_audio_synth_result");
			// A missing result or missing user_works ignores the broadcast, but the flag above is
			// already cleared.
			if (result != null && result.user_works != null) {
				if (listResult == null || ((Qry_user_works_listResult) listResult).userWorksList.isEmpty()) {
					return;
				}
				String workId = result.user_works.id;
				if (!StringUtil.isNotEmpty(workId)) {
					return;
				}
				// Linear scan by id; only the first match is updated.
				for (int i = 0, size = ((Qry_user_works_listResult)listResult).userWorksList.size(); i < size; ++i) {
					if (workId.equals(((Qry_user_works_listResult)listResult).userWorksList.get(i).id)) {
						((Qry_user_works_listResult)listResult).userWorksList.get(i).percent = 100;
						((Qry_user_works_listResult)listResult).userWorksList.get(i).synth_stauts = UserWorks.SYNTH_SUCCESS;
						((Qry_user_works_listResult)listResult).userWorksList.get(i).audio_url = result.user_works.audio_url;
						((Qry_user_works_listResult)listResult).userWorksList.get(i).works_text = result.user_works.works_text;
						notifyItemChangedAt(i);
						CacheHelper.saveCache((Qry_user_works_listResult) listResult, UserSession.getInstance()
								.getUserId(), queryType == 2 ? 2:1);
						break;
					}
				}
			}
		}
	};

	/**
	 * Only the status changes on error; percent and toPercent stay as they were.
	 */
	private final ActionBroadcastReceiver.ActionHandler synthErrorReceiver = new ActionBroadcastReceiver.ActionHandler() {

		@Override
		public String getAction() {
			return "action_audio_synth_error";
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			awaitingSynthBroadcast = false;
			if (listResult == null ||  ((Qry_user_works_listResult) listResult).userWorksList.isEmpty()) {
				return;
			}
			String workId = intent.getStringExtra("key_audio_synth_result_workid");
			if (!StringUtil.isNotEmpty(workId)) {
				return;
			}
			for (int i = 0, size = ((Qry_user_works_listResult)listResult).userWorksList.size(); i < size; ++i) {
				if (workId.equals(((Qry_user_works_listResult)listResult).userWorksList.get(i).id)) {
					((Qry_user_works_listResult)listResult).userWorksList.get(i).synth_stauts = UserWorks.SYNTH_ERROR;
					CacheHelper.saveCache((Qry_user_works_listResult) listResult, UserSession.getInstance()
							.getUserId(), queryType == 2 ? 2:1);
					notifyItemChangedAt(i);
					break;
				}
			}
		}
	};

	private final ActionBroadcastReceiver.ActionHandler synthPercentReceiver = new ActionBroadcastReceiver.ActionHandler() {

		@Override
		public String getAction() {
			return "action_audio_synth_percent";
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress is not cached: only the target percent is stored, and a ticker walks
			// percent toward it. Example: percent 40 and a broadcast of 45 redraw the row five
			// times, once per tick.
			awaitingSynthBroadcast = false;
			if (listResult == null ||  ((Qry_user_works_listResult) listResult).userWorksList.isEmpty()) {
				return;
			}
			String workId = intent.getStringExtra("key_audio_synth_result_workid");
			// A missing percent extra gives -1, so the ticker stops on its first tick for any row
			// whose percent is already 0 or more.
			int percent = intent.getIntExtra("key_audio_synth_percent", -1);
			if (!StringUtil.isNotEmpty(workId)) {
				return;
			}
			for (int i = 0, size = ((Qry_user_works_listResult)listResult).userWorksList.size(); i < size; ++i) {
				if (workId.equals(((Qry_user_works_listResult)listResult).userWorksList.get(i).id)) {
					((Qry_user_works_listResult)listResult).userWorksList.get(i).toPercent = percent;
					updateProgressAt(i);
					break;
				}
			}
		}
	};

	/**
	 * Non-null means registered, which stops onCreate from registering twice.
	 */
	private ActionBroadcastReceiver synthReceiverHolder;

	private void registerReceivers() {
		if (synthReceiverHolder == null) {
			ArrayList<ActionBroadcastReceiver.ActionHandler> list = new ArrayList<ActionBroadcastReceiver.ActionHandler>();
			list.add(synthSuccessReceiver);
			list.add(synthPercentReceiver);
			list.add(synthErrorReceiver);
			// One receiver dispatches to the three handlers. The filter's action strings must stay
			// identical to their getAction values or the handlers never fire.
			synthReceiverHolder = new ActionBroadcastReceiver(list);
			IntentFilter filter=new IntentFilter();
			filter.addAction("action_audio_synth_success");
			filter.addAction("action_audio_synth_error");
			filter.addAction("action_audio_synth_percent");
			LocalBroadcastManager.getInstance(activity).
					registerReceiver(synthReceiverHolder, filter);
		}
	}

	private void unregisterReceivers() {
		if (synthReceiverHolder != null) {
			LocalBroadcastManager.getInstance(activity).
					unregisterReceiver(synthReceiverHolder);
			synthReceiverHolder = null;
		}
	}

	/**
	 * With no marked works the user gets a toast instead of the dialog. Cancelling the dialog
	 * keeps the marks and edit mode.
	 */
	private void confirmDelete() {
		if (selectedWorkIds == null) {
			selectedWorkIds = new ArrayList<String>();
		} else {
			selectedWorkIds.clear();
		}
		List<UserWorks> listWorks = ((Qry_user_works_listResult) listResult).userWorksList;
		for (UserWorks works : listWorks) {
			if (works.mSelectDelete) {
				selectedWorkIds.add(works.id);
			}
		}
		if (selectedWorkIds.size() > 0) {
			AskDialog confirmDialog =
					new AskDialog(activity, "确定删除？", null, false);
			confirmDialog.setListener(new AskDialog.OnAskDlgListener() {

				@Override
				public void onPositiveBtnListener() {
					requestDelete();
				}

				@Override
				public void onNegativeBtnListener() {
				}

			});
			confirmDialog.show();
		} else {
			showToast(R.string.select_deleteworks);
		}
	}

	private void requestDelete() {
		// Cancelling any earlier delete first means onResult, which matches by identity, acts on
		// the newest one only.
		cancelDelete();
		deleteRequest = new UserWorksDeleteRequest(this, selectedWorkIds, queryType == 2 ? 2 : 1);
		deleteRequest.postRequest(activity);
		showLoading(true, -1, 0);
	}

	private void cancelDelete() {
		if (deleteRequest != null) {
			deleteRequest.cancel();
			deleteRequest = null;
		}
	}

	/**
	 * The index steps back after each removal so the item shifted into that slot is checked too.
	 * For [a,b,c,d] with b and c marked: removing b at 1 gives [a,c,d] and i becomes 0, the ++
	 * checks c at 1, and the result is [a,d].
	 */
	private void removeSelectedWorks() {
		int i = 0;
		Qry_user_works_listResult result = (Qry_user_works_listResult) listResult;
		for (; i < result.size(); ++i) {
			UserWorks works = result.userWorksList.get(i);
			if (works.mSelectDelete) {
				result.userWorksList.remove(works);
				--i;
			}
		}
		if (result.size() <= 0) {
			showEmptyView();
		}
		adapter.notifyDataSetChanged();
		CacheHelper.saveCache(result, UserSession.getInstance()
				.getUserId(), queryType == 2 ? 2:1);
	}

	/**
	 * Each tick raises the row's percent by 1 until it reaches toPercent, then stops the ticker.
	 * The ticker also stops if the list is missing, empty, or now shorter than the index, for
	 * example after a delete.
	 */
	private ProgressTicker.Listener synthProgressListener = new ProgressTicker.Listener() {

		@Override
		public void onTick(int index, ProgressTicker ticker) {
			if (listResult != null &&
					!((Qry_user_works_listResult) listResult).userWorksList.isEmpty()) {
				if (index < ((Qry_user_works_listResult) listResult).userWorksList.size()) {
					if (((Qry_user_works_listResult) listResult).userWorksList.
							get(index).percent < ((Qry_user_works_listResult) listResult).userWorksList.get(index).toPercent) {
						((Qry_user_works_listResult) listResult).userWorksList.get(index).percent += 1;
						notifyItemChangedAt(index);
					} else {
						ticker.stop();
					}
					return;
				}
			}
			ticker.stop();
		}
	};

	private void updateProgressAt(int position) {
		// A new ticker starts for every percent broadcast, bound to the row's position at that
		// moment.
		new ProgressTicker(synthProgressListener).start(position);
	}

	private void showCopyDialog(String worksId) {
		new SetRingDialog(getContext(), new RequestUrlClickListener(worksId)).show();
	}

	private void notifyItemChangedAt(int position) {
		if (adapter != null) {
			// The header count is added because adapter positions include the recycler's headers.
			adapter.notifyItemChanged(recyclerView.getHeadersCount() + position);
		}
	}

	private void requestRingH5Url(String workId) {
		showLoading(false, -1, 0);
		new RingH5UrlGenRequest(ringH5UrlGenListener, workId).postRequest(getContext());
	}

	/**
	 *  生成一键设彩铃链接回调
	 */
	private RequestListener ringH5UrlGenListener = new RequestListener() {
		@Override
		public void onResult(RequestResult retInfo, int errCode) {
			RingH5UrlGenResult result = (RingH5UrlGenResult) retInfo;
			if (errCode == 0 && result.requestSuccess()) {
				int retryCount = 5;
				handler.postDelayed(new PollRingH5Task(result.gen_id, retryCount), 5000);
			} else {
				ToastUtils.showToast(getContext(), "网络出错，请稍候重试！");
				dismissLoading();
			}
		}
	};

	/**
	 * A failed poll with n tries left schedules the next with n-1 tries after (n-1) seconds while
	 * n-1 > 0. Starting from 5, polls run 5, 9, 12, 14 and 15 seconds after generation, then the
	 * flow gives up with a toast.
	 */
	private class RingH5UrlCallback implements RequestListener {

		private final int retryCount;
		private final String genId;

		private RingH5UrlCallback(String genId, int retryCount) {
			this.retryCount = retryCount;
			this.genId = genId;
		}

		@Override
		public void onResult(RequestResult retInfo, int errCode) {
			RingH5UrlGetResult result = (RingH5UrlGetResult) retInfo;
			// Success opens the returned URL in CommonH5Activity titled for ring setup, and hides
			// the loading first.
			if (errCode == 0 && result.requestSuccess()) {
				dismissLoading();
				Intent intent = new Intent(getContext(), CommonH5Activity.class);
				intent.putExtra("link_url",result.url);
				intent.putExtra("informThirdExitOpenability", true);
				intent.putExtra("title", "设置彩铃");
				launch(intent);
			} else {
				if (retryCount - 1 > 0) {
					handler.postDelayed(new PollRingH5Task(genId, retryCount - 1),
							(retryCount - 1) * 1000);
				} else {
					dismissLoading();
					ToastUtils.showToast(getContext(), "网络出错，请稍候重试！");
				}
			}
		}
	}

	private class PollRingH5Task implements Runnable {

		private final String genId;
		private final int retryCount;

		private PollRingH5Task(String genId, int retryCount) {
			this.genId = genId;
			this.retryCount = retryCount;
		}

		@Override
		public void run() {
			// Each run builds a fresh get request whose callback carries the same generation id
			// and the try count left.
			RingH5UrlGetRequest requestH5Url = new RingH5UrlGetRequest(new RingH5UrlCallback(genId,
					retryCount), genId);
			requestH5Url.postRequest(getContext());
		}
	}
}

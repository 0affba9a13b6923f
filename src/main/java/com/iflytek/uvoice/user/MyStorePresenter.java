/*
 * Holds the favourites, the ids chosen in edit mode, and at most one list and one delete request.
 * createView posts the list request. toggleEdit and handleBack switch edit mode and report it
 * through MyStoreActivity's setEditMode. onResult tells the two answers apart by comparing the
 * result's request with listRequest. While a delete is pending, choosing and toggling do nothing
 * until it answers or Back drops it.
 */
package com.iflytek.uvoice.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.base.utils.ToastUtils;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.bean.Favorite;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.http.request.user.UserFavoritesDeleteRequest;
import com.iflytek.uvoice.http.request.user.UserFavoritesListRequest;
import com.iflytek.uvoice.http.result.user.Qry_user_favorites_listResult;
import com.uvoice.chinesepeiyin.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * My favourites: the signed-in user's favourites from the server. In edit mode a tap chooses a
 * row; leaving edit mode with rows chosen deletes them on the server, then from the list.
 */
public class MyStorePresenter extends BaseTitlePresenter implements RequestListener {

	/**
	 * Kept as the subclass type so setEdit can call setEditMode on it.
	 */
	private final MyStoreActivity storeActivity;
	private final ArrayList<Favorite> favorites = new ArrayList<>();
	/**
	 * Ids rather than positions, so a choice keeps pointing at the same favourite while rows are
	 * removed.
	 */
	private final Set<String> chosen = new HashSet<>();
	private final FavoritesAdapter adapter = new FavoritesAdapter();
	private boolean editMode;
	private TextView emptyView;
	/**
	 * Non-null while the list request is out; onResult compares against it to tell a list answer
	 * from a delete answer.
	 */
	private UserFavoritesListRequest listRequest;
	/**
	 * Non-null while a delete is out; it blocks toggleEdit and choose until the answer arrives.
	 */
	private UserFavoritesDeleteRequest deleteRequest;

	public MyStorePresenter(MyStoreActivity activity) {
		super(activity);
		storeActivity = activity;
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(activity).inflate(R.layout.mystore_layout, null);
		ListView list = (ListView) view.findViewById(R.id.mystore_list);
		emptyView = (TextView) view.findViewById(R.id.mystore_empty);
		// The list shows emptyView when the adapter has no rows; its text is set once the list
		// answer comes in.
		list.setEmptyView(emptyView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// choose ignores taps outside edit mode.
				choose(favorites.get(position));
			}
		});
		listRequest = new UserFavoritesListRequest(this);
		listRequest.postRequest(activity);
		return view;
	}

	@Override
	public CharSequence getTitle() {
		return activity.getString(R.string.mystore_title);
	}

	/** The right title button: 编辑 enters edit mode, 删除 deletes the chosen rows or just leaves. */
	public void toggleEdit() {
		// While a delete is pending the button does nothing.
		if (deleteRequest != null) {
			return;
		}
		if (!editMode) {
			// An empty list cannot enter edit mode.
			if (!favorites.isEmpty()) {
				setEdit(true);
			}
		} else if (chosen.isEmpty()) {
			setEdit(false);
		} else {
			// A copy of the chosen ids is sent; chosen itself is kept so the answer can remove the
			// same rows locally.
			deleteRequest = new UserFavoritesDeleteRequest(this, new ArrayList<>(chosen));
			deleteRequest.postRequest(activity);
		}
	}

	/** Leaves edit mode (dropping a pending delete); true when it did. */
	public boolean handleBack() {
		if (!editMode) {
			return false;
		}
		if (deleteRequest != null) {
			// The pending delete is cancelled and forgotten before edit mode is left, so the
			// chosen rows stay in the list.
			deleteRequest.cancel();
			deleteRequest = null;
		}
		setEdit(false);
		return true;
	}

	private void setEdit(boolean on) {
		// Every switch clears the choice, on and off alike; the redraw shows or hides the check
		// boxes.
		editMode = on;
		chosen.clear();
		storeActivity.setEditMode(on);
		adapter.notifyDataSetChanged();
	}

	private void choose(Favorite favorite) {
		if (!editMode || deleteRequest != null) {
			return;
		}
		// remove returns false when the id was not chosen, so one tap toggles: a chosen id is
		// dropped, any other is added.
		if (!chosen.remove(favorite.id)) {
			chosen.add(favorite.id);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResult(RequestResult result, int errorType) {
		// Identity check against the list request held; any other answer is taken as the delete's.
		boolean isList = result.getHttpRequest() == listRequest;
		if (isList) {
			// Both request fields are cleared before the error check, so a failed request can be
			// sent again.
			listRequest = null;
			// The empty text appears only after the first answer, failed or not.
			emptyView.setText(R.string.mystore_empty);
		} else {
			// A failed delete keeps edit mode and the choice, so the button can send it again.
			deleteRequest = null;
		}
		// errorType 1 and 2 show the network and timeout messages; otherwise the result is read as
		// a server answer.
		if (errorType == 1) {
			ToastUtils.showToast(activity, activity.getString(R.string.network_exception_retry_later));
		} else if (errorType == 2) {
			ToastUtils.showToast(activity, activity.getString(R.string.network_timeout));
		} else if (!((BaseResult) result).requestSuccess()) {
			ToastUtils.showToast(activity, ((BaseResult) result).getMessage());
		} else if (isList) {
			Qry_user_favorites_listResult list = (Qry_user_favorites_listResult) result;
			favorites.clear();
			// With size zero, list.favorites is never read and the list stays empty.
			if (list.size() > 0) {
				favorites.addAll(list.favorites);
			}
			adapter.notifyDataSetChanged();
		} else {
			// Removes each favourite whose id was chosen, then setEdit(false) clears the choice
			// and redraws; with ids a, b, c and a, c chosen, only b is left.
			for (Iterator<Favorite> it = favorites.iterator(); it.hasNext(); ) {
				if (chosen.contains(it.next().id)) {
					it.remove();
				}
			}
			setEdit(false);
		}
	}

	private class FavoritesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return favorites.size();
		}

		@Override
		public Favorite getItem(int position) {
			return favorites.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids shift after a delete.
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// A recycled row is reused; every field is set below, so nothing from its previous
			// favourite remains.
			if (row == null) {
				row = LayoutInflater.from(activity).inflate(R.layout.mystore_item, parent, false);
			}
			Favorite favorite = favorites.get(position);
			CheckBox check = (CheckBox) row.findViewById(R.id.mystore_item_check);
			check.setVisibility(editMode ? View.VISIBLE : View.GONE);
			check.setChecked(chosen.contains(favorite.id));
			((TextView) row.findViewById(R.id.mystore_item_name)).setText(favorite.works_name);
			((TextView) row.findViewById(R.id.mystore_item_speaker)).setText(favorite.speaker_name);
			return row;
		}
	}
}

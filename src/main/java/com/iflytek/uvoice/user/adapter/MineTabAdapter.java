/*
 * Binds each MineTabItem of the given list to a row inflated from minetab_item. getView sets every
 * part of the row on each call, so a recycled row keeps nothing from the item it showed before.
 * stateText turns the item's VIP state into the small state text.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.uvoice.user.MineTabItem;
import com.uvoice.chinesepeiyin.R;

import java.util.ArrayList;

/**
 * The rows of the Mine tab: icon, title, VIP state (VIP row), red dot, and a gap before each group.
 */
public class MineTabAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * The list is kept as given, so the count and the rows follow its current contents.
	 */
	private final ArrayList<MineTabItem> items;

	public MineTabAdapter(Context context, ArrayList<MineTabItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.minetab_item, parent, false);
		}
		MineTabItem item = items.get(position);
		((ImageView) view.findViewById(R.id.minetab_item_icon)).setImageResource(item.iconResId);
		((TextView) view.findViewById(R.id.minetab_item_title)).setText(item.title);
		((TextView) view.findViewById(R.id.minetab_item_state)).setText(stateText(item));
		view.findViewById(R.id.minetab_item_badge).setVisibility(item.showBadge ? View.VISIBLE : View.GONE);
		// The gap above a row shows only for STARTITEM, so each group begins with a space.
		view.findViewById(R.id.minetab_item_gap).setVisibility(
				item.position == MineTabItem.ItemPosition.STARTITEM ? View.VISIBLE : View.GONE);
		// The divider under a row is hidden only for ENDITEM, so the last row of a group has none.
		view.findViewById(R.id.minetab_item_line).setVisibility(
				item.position == MineTabItem.ItemPosition.ENDITEM ? View.GONE : View.VISIBLE);
		return view;
	}

	/**
	 * A null state, and any state outside the three handled, gives an empty string and leaves the
	 * text blank; EXPIREVIP fills its string with getExpireDays.
	 */
	private String stateText(MineTabItem item) {
		if (item.getState() == null) {
			return "";
		}
		switch (item.getState()) {
		case NOTVIP:
			return context.getString(R.string.minetab_vip_open);
		case NORMALVIP:
			return context.getString(R.string.minetab_vip_normal);
		case EXPIREVIP:
			return context.getString(R.string.minetab_vip_expire, item.getExpireDays());
		default:
			return "";
		}
	}
}

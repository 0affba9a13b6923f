package com.iflytek.uvoice.user;

/**
 * One row of the Mine tab: its type (what a tap opens), icon, title, red-dot badge and place in
 * its group. The VIP row also shows the user's VIP state.
 */
public class MineTabItem {

	/**
	 * The VIP state shown on the VIP row; expireDays goes with it.
	 */
	public enum LoginState {
		NOTLOGIN, NOTVIP, NORMALVIP, EXPIREVIP
	}

	/** The first, a middle or the last row of a group; a group starts after a gap. */
	public enum ItemPosition {
		STARTITEM, MIDITEM, ENDITEM
	}

	public final int type;
	public final int iconResId;
	public final String title;
	public final ItemPosition position;
	/**
	 * Unlike the fields above it is mutable, so the badge can change without making a new item.
	 */
	public boolean showBadge;
	/** Null for rows without a VIP state. */
	private LoginState state;
	/**
	 * Set apart from state; this class checks neither against the other.
	 */
	private int expireDays;

	public MineTabItem(int type, int iconResId, String title, ItemPosition position) {
		this.type = type;
		this.iconResId = iconResId;
		this.title = title;
		this.position = position;
	}

	public LoginState getState() {
		return state;
	}

	public void setState(LoginState state) {
		this.state = state;
	}

	public int getExpireDays() {
		return expireDays;
	}

	public void setExpireDays(int expireDays) {
		this.expireDays = expireDays;
	}
}

package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * The signed-in user as the server describes it; coins -1 means the balance is not known.
 */
public class UserInfo implements Serializable {

	public String user_id;
	/** The phone number the user signed in with. */
	public String caller;
	/** The name the user chose; null until one is set. */
	public String nickname;
	public String poster;
	/**
	 * -1 by default, so a user parsed without a coins field reads as unknown rather than zero.
	 */
	public int coins = -1;
	public boolean isVip;
}

package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * The signed-in user as the server describes it; coins -1 means the balance is not known.
 */
public class UserInfo implements Serializable {

    public String user_id;
    /** The phone number the user signed in with. */
    public String caller;
    public String poster;
    public int coins = -1;
    public boolean isVip;
}

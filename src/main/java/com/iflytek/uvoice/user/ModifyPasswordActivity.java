/*
 * Password-change screen on the title-bar base class, using title type 0, a
 * ModifyPasswordPresenter, and a right title action that does nothing.
 */
package com.iflytek.uvoice.user;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;

public class ModifyPasswordActivity extends BaseTitleActivity {

    @Override
    protected int getTitleType() {
        return 0;
    }

    @Override
    protected BaseTitlePresenter createPresenter() {
        return new ModifyPasswordPresenter(this);
    }

    @Override
    protected void onTitleRightClick() {
    }

}

/*
 * Title-bar screen built by MyStorePresenter, with title type 2, whose right title button switches
 * an edit mode. In edit mode the right label reads as delete, otherwise as edit. Back gives the
 * presenter the first turn and closes the screen only when edit mode is off and the presenter did
 * not handle the press.
 */
package com.iflytek.uvoice.user;

import android.os.Bundle;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;

public class MyStoreActivity extends BaseTitleActivity {

    private boolean editMode = false;

    public void setEditMode(boolean mode) {
        editMode = mode;
        if (editMode) {
            titleRightText.setText("删除");
        } else {
            titleRightText.setText("编辑");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts outside edit mode, so the right label shows the edit text.
        setEditMode(false);
    }

    @Override
    protected int getTitleType() {
        return 2;
    }

    @Override
    protected BaseTitlePresenter createPresenter() {
        return new MyStorePresenter(this);
    }

    @Override
    protected void onTitleRightClick() {
        // Editing is switched through the presenter, which calls setEditMode.
        if (presenter != null) {
            ((MyStorePresenter)presenter).toggleEdit();
        }
    }

    @Override
    public void onTitleBackClick() {
        // handleBack runs even in edit mode, so the presenter sees every back press, but in edit
        // mode the activity never finishes here.
        boolean handled = ((MyStorePresenter)presenter).handleBack();
        if (editMode || handled) {
            return;
        }
        finish();
    }

}

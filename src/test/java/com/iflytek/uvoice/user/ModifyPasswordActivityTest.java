/*
 * Checks the change-password screen against the stub server. A wrong old password shows an error
 * toast and keeps the screen open, while the right one closes it and stores the new password on
 * the server.
 */
package com.iflytek.uvoice.user;

import android.widget.EditText;

import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.TestApplication;
import com.uvoice.chinesepeiyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

	@Test
	public void changesPasswordAndRefusesWrongOldOne() {
		TestApplication.signIn("13800000001", "123456");
		// The new password is entered once and reused by both submissions.
		ModifyPasswordActivity activity = Robolectric.setupActivity(ModifyPasswordActivity.class);
		EditText oldPassword = (EditText) activity.findViewById(R.id.old_password);
		((EditText) activity.findViewById(R.id.new_password)).setText("abcdef");

		oldPassword.setText("wrong");
		activity.findViewById(R.id.modify_password_submit).performClick();
		TestApplication.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open so the user can retry with the right old password.
		assertFalse(activity.isFinishing());

		oldPassword.setText("123456");
		activity.findViewById(R.id.modify_password_submit).performClick();
		TestApplication.idleUntil(activity::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		StubServer server = TestApplication.server();
		// The change is confirmed on the stub's record for u1, the user signed in above, not only
		// by the toast.
		assertEquals("abcdef", StubServer.str(StubServer.find(server.section("users"), "user_id", "u1"), "password"));
	}
}

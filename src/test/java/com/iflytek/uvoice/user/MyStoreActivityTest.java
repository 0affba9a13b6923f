/*
 * Signs in as the stub server's first user, opens the favourites screen and checks its edit mode
 * end to end. The title's right button enters a choosing mode, row taps choose favourites, and a
 * second press deletes them both from the list and from the server's "favorites" section. Back
 * first leaves edit mode and finishes the activity only on a second press.
 */
package com.iflytek.uvoice.user;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.iflytek.domain.bean.Favorite;
import com.iflytek.stubserver.StubServer;
import com.iflytek.uvoice.TestApplication;
import com.uvoice.chinesepeiyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyStoreActivityTest {

	@Test
	public void deletesChosenFavouritesAndBackLeavesEditModeFirst() {
		TestApplication.signIn("13800000001", "123456");
		MyStoreActivity activity = Robolectric.setupActivity(MyStoreActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.mystore_list);
		TextView right = (TextView) activity.findViewById(R.id.base_title_right);
		// The list fills only after the stub server answers, so the test waits for its four rows
		// instead of asserting at once.
		TestApplication.idleUntil(() -> list.getCount() == 4);
		assertEquals("编辑", right.getText().toString());

		right.performClick();
		assertEquals("删除", right.getText().toString());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		right.performClick();
		TestApplication.idleUntil(() -> list.getCount() == 2);
		assertEquals("编辑", right.getText().toString());
		assertEquals(Arrays.asList("f2", "f4"), Arrays.asList(((Favorite) list.getItemAtPosition(0)).id,
				((Favorite) list.getItemAtPosition(1)).id));
		// Reads the server's own data rather than the screen, so the check proves the delete
		// reached the server; only rows whose user_id is u1 count.
		List<String> onServer = new ArrayList<>();
		for (JsonElement f : TestApplication.server().section("favorites")) {
			if ("u1".equals(StubServer.str(f.getAsJsonObject(), "user_id"))) {
				onServer.add(StubServer.str(f.getAsJsonObject(), "id"));
			}
		}
		assertEquals(Arrays.asList("f2", "f4"), onServer);

		// Edit mode is entered again so that the back presses below can show it is left before the
		// activity finishes.
		right.performClick();
		activity.findViewById(R.id.base_title_back).performClick();
		assertEquals("编辑", right.getText().toString());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.base_title_back).performClick();
		assertTrue(activity.isFinishing());
	}
}

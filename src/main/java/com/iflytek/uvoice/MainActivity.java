package com.iflytek.uvoice;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.res.home.HomeFragment;
import com.iflytek.uvoice.user.MineTabFragment;
import com.uvoice.chinesepeiyin.R;

/**
 * The main screen the app starts on: the Home and Mine tabs. Each tab's page is made the first
 * time it is chosen and is then shown and hidden (FragmentTransaction show/hide), so that the
 * pages hear onVisibilityChanged. Starts the player service.
 */
public class MainActivity extends AnimationActivity {

	private static final String[] TAGS = {"home", "mine"};
	private static final String KEY_TAB = "main_tab";

	private View[] tabs;
	/**
	 * Starts at -1 so the first selectTab(0) is not skipped as the same tab.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		startService(new Intent(this, PlayerService.class));
		tabs = new View[]{findViewById(R.id.main_tab_home), findViewById(R.id.main_tab_mine)};
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
		// Pages restored by the FragmentManager are found by tag in selectTab and shown, not added
		// a second time.
		selectTab(savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_TAB));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that a recreated activity opens on the same tab.
		outState.putInt(KEY_TAB, current);
	}

	/** Shows the page of tab index (0 Home, 1 Mine) and hides the other. */
	public void selectTab(int index) {
		// Choosing the tab already shown does nothing.
		if (index == current) {
			return;
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment page = fm.findFragmentByTag(TAGS[i]);
			tabs[i].setSelected(i == index);
			if (i != index) {
				// Hides only pages that are showing.
				if (page != null && !page.isHidden()) {
					transaction.hide(page);
				}
			} else if (page == null) {
				transaction.add(R.id.main_content, i == 0 ? new HomeFragment() : new MineTabFragment(), TAGS[i]);
			} else {
				transaction.show(page);
			}
		}
		// commitNow adds the page at once, so the next selectTab finds it by tag.
		transaction.commitNow();
		current = index;
	}
}

package com.iflytek.uvoice.helper;

import com.iflytek.domain.session.UserSession;

/**
 * The red-dot marks of the Mine tab (the server's "new" marks on the signed-in user's works,
 * favourites and store, as its last coin answer gave them), and whether the works list still
 * follows synthesis.
 */
public class FeatureHelper {

	/**
	 * Created eagerly; there is one set of marks for the whole app.
	 */
	private static final FeatureHelper INSTANCE = new FeatureHelper();

	/** Cleared when the works list stops following synthesis progress. */
	public boolean shouldCheckSynth;

	private boolean newWorks;
	private boolean newFavorites;
	private boolean newStore;

	public static FeatureHelper getInstance() {
		return INSTANCE;
	}

	/** Keeps the marks of the server's latest answer. */
	public void setMarks(boolean works, boolean favorites, boolean store) {
		newWorks = works;
		newFavorites = favorites;
		newStore = store;
	}

	public boolean hasNewWorks() {
		// While signed out the marks are hidden, not cleared, so they show again on sign-in until
		// setMarks replaces them.
		return newWorks && UserSession.getInstance().isLoggedIn();
	}

	public boolean hasNewFavorites() {
		return newFavorites && UserSession.getInstance().isLoggedIn();
	}

	public boolean hasNewStore() {
		return newStore && UserSession.getInstance().isLoggedIn();
	}
}

/*
 * STAND-IN for the outside analytics service: the app reports its events and page views here,
 * and this stand-in only writes each one as a log line (tag "Statistics").
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public final class StatisticsHelper {

	private static final String TAG = "Statistics";

	private StatisticsHelper() {
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
		Log.i(TAG, "event " + eventId + (params == null ? "" : " " + params));
	}

	public static void onPageShow(Context context, String pageId) {
		Log.i(TAG, "page show " + pageId);
	}

	public static void onPageSwitch(Context context, String pageOut, String pageIn) {
		onPageSwitch(context, pageOut, pageIn, null);
	}

	public static void onPageSwitch(Context context, String pageOut, String pageIn, HashMap<String, String> params) {
		Log.i(TAG, "page switch " + pageOut + " -> " + pageIn + (params == null ? "" : " " + params));
	}
}

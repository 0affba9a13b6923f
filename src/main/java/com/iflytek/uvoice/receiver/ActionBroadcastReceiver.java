/*
 * Passes each received broadcast to every handler in the list whose action equals the intent's
 * action. Several handlers with the same action all run, in list order, and a broadcast with no
 * matching handler does nothing.
 */
package com.iflytek.uvoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * One receiver for several actions: each broadcast goes to the handler of its action.
 */
public class ActionBroadcastReceiver extends BroadcastReceiver {

	public interface ActionHandler {
		String getAction();

		void onReceive(Context context, Intent intent);
	}

	private final ArrayList<ActionHandler> handlers;

	public ActionBroadcastReceiver(ArrayList<ActionHandler> handlers) {
		// The list is kept as given, so handlers added to it later also receive broadcasts.
		this.handlers = handlers;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		for (ActionHandler handler : handlers) {
			if (handler.getAction().equals(intent.getAction())) {
				handler.onReceive(context, intent);
			}
		}
	}
}

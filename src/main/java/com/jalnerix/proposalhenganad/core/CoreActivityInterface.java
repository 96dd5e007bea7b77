/*
 * Hooks CoreWebview needs from its host Activity: the Activity itself, a shared thread pool, a
 * message callback and ways to start activities.
 */
package com.jalnerix.proposalhenganad.core;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CoreActivityInterface {

	 public 	Activity getActivity();
	 public Object onMessage(String id, Object data);
	public ExecutorService getThreadPool();
	public void startActivityForResult(CorePlugin core, Intent intent,
			int requestCode);
	void startIntent( Intent intent);
}

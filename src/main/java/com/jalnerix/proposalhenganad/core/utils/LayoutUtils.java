/*
 * Builds the error image view in code: centred, unscaled and hidden until something makes it
 * visible.
 */
package com.jalnerix.proposalhenganad.core.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.jalnerix.proposalhenganad.R;

public class LayoutUtils {
	/**
	 * 加载失败时显示的图片，出错前隐藏
	 */
	public static ImageView getviewerror(Activity activity) {
		ImageView viewerror = new ImageView(activity);
		viewerror.setImageResource(R.drawable.error);
		viewerror.setScaleType(ImageView.ScaleType.CENTER);
		viewerror.setVisibility(View.GONE);
		return viewerror;
	}
}

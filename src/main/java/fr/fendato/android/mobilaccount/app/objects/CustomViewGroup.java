package fr.fendato.android.mobilaccount.app.objects;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Empty strip laid over the status bar: it eats every touch, so the notification bar cannot be
 * pulled down.
 */
public class CustomViewGroup extends ViewGroup {

	public CustomViewGroup(Context pContext) {
		super(pContext);
	}

	@Override
	protected void onLayout(boolean pChanged, int pL, int pT, int pR, int pB) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent pEvent) {
		return true;
	}
}

/*
 * Wraps the frame animation R.drawable.bridge_serching_animation, set as the background of either
 * a new plain View or a given ImageView, and forwards start and stop to it.
 */
package info.calvovex.android.huemoroid.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import info.calvovex.android.huemoroid.R;

public class BridgeSerchingAnimation {

	private View 						view;
	private AnimationDrawable animation;

	public BridgeSerchingAnimation(final Context context) {
		view = new View(context);
		view.setBackgroundResource(R.drawable.bridge_serching_animation);
		// The cast requires the background resource to inflate as an AnimationDrawable.
		animation = (AnimationDrawable) view.getBackground();
	}
	public BridgeSerchingAnimation(final ImageView iv) {
		view = iv;
		iv.setBackgroundResource(R.drawable.bridge_serching_animation);
		animation = (AnimationDrawable) iv.getBackground();
	}

	public View getView() {
		return view;
	}
	
	public void start() {
		animation.start();
	}

	public void stop() {
		animation.stop();
	}
	
	public boolean isStoped() {
		return animation.isRunning();
	}

	public boolean isNull() {
		return animation==null?true:false;
	}
	
	/**
	 * After this, start and stop would dereference null, so callers can test isNull first.
	 */
	public void remove() {
		animation = null;
	}
}

/*
 * Plays a hand animation and a wave frame animation in step: the hand rises by half the wave
 * view's height and holds there, and half a cycle after the animator starts or repeats, a Handler
 * on the creating thread plays the one-shot wave. start must run first, after the wave view is
 * laid out. stop then cancels the hand, drops pending wave plays and halts the wave. remove nulls
 * the drawable so pending plays do nothing and isNull turns true.
 */
package info.calvovex.android.huemoroid.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import info.calvovex.android.huemoroid.R;

public class PushlinkAuthenticationAnimation {
	
	private ObjectAnimator animator;
	private static final long HAND_DURATION = 2850;
	/**
	 * 1425 ms, the point in each hand cycle where the hand reaches its raised position.
	 */
	private static final long WAVE_DURATION = HAND_DURATION / 2;
	private AnimationDrawable waveanimation;
	private View wave;
	private View hand;
	/**
	 * Made on the creating thread's looper; it posts the wave restarts, which stop removes.
	 */
	private Handler handler = new Handler();
	
	public PushlinkAuthenticationAnimation(ImageView wave, ImageView hand) {
		this.wave = wave;
		this.hand = hand;
		wave.setBackgroundResource(R.drawable.pushlink_animation);
		waveanimation = (AnimationDrawable)wave.getBackground();
		waveanimation.setOneShot(true);
	}
	
    public void start(){
    	// Keyframes are evenly spaced, so the hand rises over the first 1425 ms and holds for the
    	// rest; a wave height of 0 at this point leaves the hand still.
    	animator = ObjectAnimator.ofFloat(hand, "translationY", 0, -wave.getHeight() / 2, -wave.getHeight() / 2);
		animator.setDuration(HAND_DURATION);
		// Repeats without end until stop cancels it.
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.addListener(listener);
		animator.start();
    }
    
    public void stop(){
    	ObjectAnimator.clearAllAnimations();
    	animator.cancel();
    	handler.removeCallbacksAndMessages(null);
    	waveanimation.stop();
    }
    
    public boolean isNull(){
    	return waveanimation == null;
    }
    
    public void remove(){
    	ObjectAnimator.clearAllAnimations();
    	waveanimation = null;
    }

	private Animator.AnimatorListener listener = new Animator.AnimatorListener() {
		public void onAnimationStart(Animator animator) {
			handler.postDelayed(new Runnable() {
				public void run() {
					if (waveanimation != null){
						waveanimation.start();
					}
				}
			}, WAVE_DURATION);
		}

		public void onAnimationEnd(Animator animator) {
		}

		public void onAnimationCancel(Animator animator) {
		}

		public void onAnimationRepeat(Animator animator) {
			if (waveanimation != null){
			handler.postDelayed(new Runnable() {
				public void run() {
					if (waveanimation != null) {
						// Stopping first makes a drawable still running from the last cycle replay
						// from its first frame, since start on a running drawable is ignored.
						waveanimation.stop();
						waveanimation.start();
					}
				}
			}, WAVE_DURATION);
			}
		}
	};

}

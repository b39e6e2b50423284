package app.ui2;

import android.app.Activity;
import android.support.v4.media.session.a_2;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import net.obvalia.wearable.FrontActivity;
import net.obvalia.wearable.VideoActivity;

/**
 * On each repeat the spin duration steps by 100 ms, and the step direction flips every 6 repeats.
 */
public final class SpinAnimationListener implements Animation.AnimationListener {

	public final int mode;
	public final Activity activity;
	public final RotateAnimation animation;
	// VideoActivity's own turn counter and step direction; its state field is the screen state
	public int turns = 0;
	public boolean active = true;

	public SpinAnimationListener(Activity activity, RotateAnimation animation, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.animation = animation;
	}

	private void resetAnimation(Animation animation) {
	}

	private void applyAnimation(Animation animation) {
	}

	private void finishAnimation(Animation animation) {
	}

	private void restoreAnimation(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		switch (this.mode) {
		case 0:
			// Reads the duration from the stored animation and sets it on the one passed in. When
			// both are the same object, 1000 ms with spinSpeedingUp true becomes 900, then 800 on later
			// repeats.
			long duration = this.animation.getDuration();
			FrontActivity frontActivity = (FrontActivity)this.activity;
			// The counter runs 1 to 6; reaching 6 resets it and flips spinSpeedingUp, reversing the
			// duration step.
			if (frontActivity.spinTurns == 6) {
				frontActivity.spinTurns = 0;
				frontActivity.spinSpeedingUp = !frontActivity.spinSpeedingUp;
			}
			frontActivity.spinTurns++;
			animation.setDuration(frontActivity.spinSpeedingUp ? duration - 100L : duration + 100L);

			if (frontActivity.spinning == false) {
				frontActivity.menuButton.clearAnimation();
				a_2.logDebug("FrontActivity", "clear animation");
			}
			break;
		default:
			long duration2 = this.animation.getDuration();
			VideoActivity videoActivity = (VideoActivity)this.activity;
			if (turns == 6) {
				turns = 0;
				active = !active;
			}
			turns++;
			animation.setDuration(active ? duration2 - 100L : duration2 + 100L);

			// Cleared once updateUI has set stopAnimation, as FrontActivity clears once spinning is
			// false.
			if (videoActivity.stopAnimation == true) {
				videoActivity.connectionProgress.clearAnimation();
				a_2.logDebug("VideoActivity", "updateUI clear animation");
			}
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

}

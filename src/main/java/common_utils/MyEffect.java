package common_utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class MyEffect {

	/**
	 * Dims the view briefly; the click itself goes on.
	 */
	public static void playClickedEffect(View view) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0.4f);
		animation.setDuration(100);
		animation.setRepeatCount(1);
		animation.setRepeatMode(AlphaAnimation.REVERSE);
		view.startAnimation(animation);
	}
}

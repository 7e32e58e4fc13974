/*
 * Animation listener for SmaTouchActivity: while an animation runs, it hides circleCardBalLayout
 * and gives circleLayout its back image; at the end it restores both and starts the stored
 * animation on circleLayout.
 */
package gb.co.smavis.st.lt;

import android.view.View;
import android.view.animation.Animation;

class SmaTouchAnimationListener implements Animation.AnimationListener {

    final SmaTouchActivity activity;
    final Animation animation;

    SmaTouchAnimationListener(SmaTouchActivity activity, Animation animation) {
        this.activity = activity;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.circleCardBalLayout.setVisibility(View.INVISIBLE);
        activity.circleLayout.setBackgroundResource(R.drawable.img_main_circle_back);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.circleCardBalLayout.setVisibility(View.VISIBLE);
        activity.circleLayout.setBackgroundResource(R.drawable.img_main_circle);
        // Uses the stored field, not the parameter. If the stored animation is the one this
        // listener watches, each end starts it again, so it loops.
        activity.circleLayout.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

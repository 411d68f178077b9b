/*
 * Animation listener for the chart fade-in whose end callback does nothing.
 */
package online.dalvalor.atelier;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class CarteActiveFadeListener extends AnimatorListenerAdapter {
	@Override
	public final void onAnimationEnd(Animator animation) { }
}

package online.dalvalor.atelier;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Lisener appelé en fin de loading. */
public final class AnimationEndListener extends AnimatorListenerAdapter {
	/** Fonction par défaut, ne rien faire. */
	@Override
	public final void onAnimationEnd(final Animator animation) {
	}
}

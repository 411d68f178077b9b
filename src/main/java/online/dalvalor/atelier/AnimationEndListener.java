/*
 * An animator listener whose end callback does nothing, so the end of an animation triggers no
 * further action.
 */
package online.dalvalor.atelier;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationEndListener extends AnimatorListenerAdapter {
  @Override
  public final void onAnimationEnd(Animator animation) {

  }
}

package online.dalvalor.atelier;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Minimal animation listener.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {

/**
 * The fade-in of the page needs no action when it ends.
 */
@Override
public final void onAnimationEnd(final Animator animation) {
}}//AnimationEndListener

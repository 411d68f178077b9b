/*
 * Keeps a CheckableImageButton icon in a text input layout consistent with its listeners and its
 * tint. setIconClickable derives the click, press, long-click, focus and accessibility flags from
 * whether listeners are present, so it has to run again whenever a listener changes. applyIconTint
 * sets the tint, and refreshIconDrawableState applies a stateful tint again when states change.
 * Both resolve a stateful list against the drawable states of the layout and the icon merged
 * together.
 */
package app.inputlayout;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

/**
 * Start icon helpers of PrefixLayout: click state and tint of a CheckableImageButton.
 */
public final class IconHelper {
    private IconHelper() {
    }

    /**
     * The icon is clickable and pressable when it has a click listener, long-clickable when
     * longClickListener is set, and focusable for accessibility when either holds.
     */
    public static void setIconClickable(final CheckableImageButton iconView, final View.OnLongClickListener longClickListener) {
        // Click listeners are read from the view itself, but the long-click listener is passed in,
        // so the caller must pass the same one it set on the view.
        final boolean clickable = ViewCompat.hasOnClickListeners(iconView);
        final boolean longClickable = longClickListener != null;
        final boolean focusable = clickable || longClickable;
        iconView.setFocusable(focusable);
        iconView.setClickable(clickable);
        iconView.setPressable(clickable);
        iconView.setLongClickable(longClickable);
        // An icon with neither listener is hidden from accessibility services, so screen readers
        // skip a purely decorative icon.
        ViewCompat.setImportantForAccessibility(iconView, focusable ? ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES : ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Tints the icon's drawable with tintList (its colour for the current state when it is
     * stateful) and tintMode when given.
     */
    public static void applyIconTint(final TextInputLayout inputLayout, final CheckableImageButton iconView, final ColorStateList tintList, final PorterDuff.Mode tintMode) {
        Drawable icon = iconView.getDrawable();
        if (icon != null) {
            // Wrapping and then mutating gives the icon its own drawable state, so the tint does
            // not spread to other users of the same drawable.
            icon = DrawableCompat.wrap(icon).mutate();
            if (tintList != null && tintList.isStateful()) {
                // A stateful list is collapsed to the single colour for the current merged states,
                // for example a focused layout with a pressed icon. The default colour is used
                // when no state set of the list matches.
                final int color = tintList.getColorForState(mergeIconState(inputLayout, iconView), tintList.getDefaultColor());
                DrawableCompat.setTintList(icon, ColorStateList.valueOf(color));
            } else {
                DrawableCompat.setTintList(icon, tintList);
            }
            if (tintMode != null) {
                DrawableCompat.setTintMode(icon, tintMode);
            }
        }
        // wrap may return a different object, and only then is the view given the new drawable.
        if (iconView.getDrawable() != icon) {
            iconView.setImageDrawable(icon);
        }
    }

    /**
     * Applies the colour of a stateful tint list for the current state of the layout and icon.
     */
    public static void refreshIconDrawableState(final TextInputLayout inputLayout, final CheckableImageButton iconView, final ColorStateList tintList) {
        Drawable icon = iconView.getDrawable();
        if (icon == null || tintList == null || !tintList.isStateful()) {
            return;
        }
        // Because the tint is now a single-colour list that cannot follow states by itself, this
        // method has to run again on every state change.
        final int color = tintList.getColorForState(mergeIconState(inputLayout, iconView), tintList.getDefaultColor());
        icon = DrawableCompat.wrap(icon).mutate();
        DrawableCompat.setTintList(icon, ColorStateList.valueOf(color));
        iconView.setImageDrawable(icon);
    }

    private static int[] mergeIconState(final TextInputLayout inputLayout, final CheckableImageButton iconView) {
        final int[] layoutStates = inputLayout.getDrawableState();
        final int[] iconStates = iconView.getDrawableState();
        // The layout's states come first and the icon's follow. For example, layout {focused,
        // enabled} and icon {pressed} give an array of three states.
        final int[] states = Arrays.copyOf(layoutStates, layoutStates.length + iconStates.length);
        System.arraycopy(iconStates, 0, states, layoutStates.length, iconStates.length);
        return states;
    }
}

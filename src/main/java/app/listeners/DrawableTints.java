package app.listeners;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;

/**
 * Static helper for tinting shapes; it holds no state.
 */
public final class DrawableTints {

	/**
	 * permet d'appliquer une teinte blanche à la forme.
	 *
	 * @param shapetxt la forme originale
	 */
	public static void applyWhiteTint(ShapeDrawable shapetxt) {
		shapetxt.setTint(Color.WHITE);
	}
}

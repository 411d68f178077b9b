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
	 * @param shape la forme originale
	 */
	public static void applyWhiteTint(ShapeDrawable shape) {
		shape.setTint(Color.WHITE);
	}
}

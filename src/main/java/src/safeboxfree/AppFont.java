/*
 * Loads the app's round typeface from assets, creating a new Typeface on each call.
 */
package src.safeboxfree;

import android.content.Context;
import android.graphics.Typeface;

public class AppFont {
	public static Typeface get(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/querround_regular.ttf");
	}
}

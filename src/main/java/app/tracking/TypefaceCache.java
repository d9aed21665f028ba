/*
 * Keeps typefaces loaded from app assets in a static map keyed by asset path, so each path that
 * loads successfully is read only once.
 */
package app.tracking;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
	private static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();
	
	/**
	 * A failed load returns null and is not cached, so later calls try again.
	 */
	public static Typeface loadTypeface(String typeface, Context context) {
		Typeface result = TypefaceCache.typefaces.get(typeface);
		if (result == null) {
			try {
				result = Typeface.createFromAsset(context.getAssets(), typeface);
			} 
			catch (Exception e) {
				return null;
			}
			TypefaceCache.typefaces.put(typeface, result);
		}

		return result;
	}
}

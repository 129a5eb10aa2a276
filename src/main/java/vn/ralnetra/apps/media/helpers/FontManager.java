/*
 * Maps a font family name and a style to a font file in the app's assets and loads it as a new
 * Typeface on every call. NORMAL picks the regular file, and any other style, such as ITALIC,
 * picks the bold file.
 */
package vn.ralnetra.apps.media.helpers;

import android.content.Context;
import android.graphics.Typeface;

public final class FontManager {
	public static final String TYPE_FACE_ROBOTO = "Roboto";
	public static final String TYPE_FACE_SANTANA = "Santana";
	public static Typeface getTypeface(Context context,String pstrTypeFace, int style){
		if(TYPE_FACE_SANTANA.equals(pstrTypeFace)){
				if(style == Typeface.NORMAL){
					return Typeface.createFromAsset(context.getAssets(), "fonts/Santana.ttf");
				}else{
					return Typeface.createFromAsset(context.getAssets(), "fonts/Santana-Bold.ttf");
				}
		}else if(TYPE_FACE_ROBOTO.equals(pstrTypeFace)){
				if(style == Typeface.NORMAL){
					return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
				}else{
					return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
				}
		}
		// Any name other than the two constants, including null, gets no typeface.
		return null;
	}
}

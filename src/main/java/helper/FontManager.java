/*
 * Loads typefaces from the app's assets and applies one typeface to every TextView in a view tree.
 */
package helper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

// Helper class to manage common fonts (to load and mark them)
public class FontManager {

    /**
     * Font paths are relative to the assets root, which is the form getTypeface expects.
     */
    public static final String ROOT = "fonts/",
            FONTAWESOME = ROOT + "FontAwesome.ttf";



    public static Typeface getTypeface(Context context, String font) {
        return Typeface.createFromAsset(context.getAssets(), font);
    }

    /**
     * Walks the tree depth-first: a ViewGroup recurses into each child, a TextView (or subclass
     * such as Button) gets the typeface, and any other view is left unchanged.
     */
    public static void markIconContainer(View v, Typeface typeface) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                markIconContainer(child, typeface);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }

}

/*
 * Maps an integer style to a cached font asset: styles 1 and 2 both give raleway_bold.ttf, and
 * every other value gives montserrat_light.ttf. The chosen font is applied to a TextView.
 */
package app.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextStyles {

    @SuppressWarnings("ConstantConditions")
    public static Typeface getTypefaceForStyle(Context context,int style){

        Typeface font = null;

        if(style == 1)
            font = TypefaceCache.getTypeface(context, "raleway_bold.ttf");

        else if(style == 2)
            font = TypefaceCache.getTypeface(context, "raleway_bold.ttf");

        else
            font = TypefaceCache.getTypeface(context, "montserrat_light.ttf");

        return font;

    }

    public static void applyTypeface(Context context,TextView textView,int style){

        Typeface font =  getTypefaceForStyle(context,style);

        // A failed asset load makes the cache return null; in that case, or with a null view, the
        // view keeps its current typeface.
        if(font != null && textView != null)
            textView.setTypeface(font);
    }
}

package de.zalrivel.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converter for the most common unit convertings.
 */
public class DisplayUnitsConverter
{
    /**
     * Converts the given amount in device independent pixels to the appropriate pixels.
     *
     * @param dip The amount of device independent pixels that should be converted to appropriate pixels.
     * @return The converted amount of pixels.
     */
    public static float dipToPixels(Context context, float dip)
    {
        // Goes through TypedValue, which applies the display density for DIP; dpToPixels gives the
        // same result by multiplying by density directly.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics(context));
    }

    private static DisplayMetrics metrics(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Example: at density 2.0, 16 dp gives 32 px.
     */
    public static float dpToPixels(Context context, float dp)
    {
        return dp * density(context);
    }

    /**
     * Inverse of dpToPixels; at density 1.5, 48 px gives 32 dp.
     */
    public static float pixelsToDp(float px, Context context)
    {
        float scale = density(context);
        return px / scale;
    }

    private static float density(Context context)
    {
        return metrics(context).density;
    }
}

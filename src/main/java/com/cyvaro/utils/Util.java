/*
 * Converts dp to pixels by display density, truncating.
 */
package com.cyvaro.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {
public static int dpToPx(Resources res, int dp) {
// E.g. 10 dp at density 1.5 gives 15.0, cast to 15.
return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
}
}

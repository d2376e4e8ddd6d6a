/*
 * Formats a distance as text with a km or m unit; null gives an empty string.
 */
package com.seldezo.androidstudiotemplate.util;

import com.quanovo.libv2.util.Log;

import java.math.BigDecimal;

public class DistanceUtil
{
    private static final String TAG = "DistanceUtil";

    public static String format(Double distance)
    {
        if(distance == null)
        {
            return "";
        }

        String ret;

        // Above 1000, the value is divided by 1000 and rounded half-up to one decimal: 1234
        // becomes "1.2km" and 2000 becomes "2.0km". Exactly 1000 takes the other branch and gives
        // "1000m".
        if(1000 < distance)
        {
            BigDecimal bd = new BigDecimal(distance / 1000);

            // 四捨五入を設定
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);

            double toDouble = bd.doubleValue();

            ret = toDouble + "km";

            Log.d(TAG, "format distance: " +distance+ ", trancelated: " +ret);
        }
        else
        {
            // Rounding the thousandth to two decimals and scaling back rounds to tens of metres:
            // 250 gives 0.25 and then "250m".
            BigDecimal bd = new BigDecimal(distance / 1000);

            // 四捨五入を設定
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

            double toDouble = bd.doubleValue();

            ret = ((int)(toDouble * 1000)) + "m";

            Log.d(TAG, "format distance: " +distance+ ", trancelated: " +ret);
        }

        return ret;
    }
}

/*
 * Small numeric helpers: half-up rounding, mapping a value onto three levels, and string parsing
 * that returns 0 instead of throwing.
 */
package com.sollanor.tools;

import android.text.TextUtils;

import java.math.BigDecimal;

public class NumberUtil {
    /**
     * 对浮点数进行 四舍五入
     * 
     * @param value
     *            保留值
     * @param precision
     *            保留位数
     */
    public static double round(double value, int precision) {
        // BigDecimal.valueOf goes through Double.toString, so 2.675 at precision 2 rounds to 2.68.
        // Halves round away from zero, so -2.5 at precision 0 gives -3.
        return BigDecimal.valueOf(value).setScale(precision,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 根据分数获取等级
    public static int numScopes(int num) {
        // Scores 0-40 give 1, 41-60 give 2 and 61-100 give 3. Anything outside 0-100 gives 0.
        int leve = 0;
        if (num >= 0 && num <= 40) {
            leve = 1;
        } else if (40 < num && num <= 60) {
            leve = 2;
        } else if (60 < num && num <= 100) {
            leve = 3;
        }
        return leve;
    }

    // 根据数值(0-5)获取等级
    public static int numScopes1(int num) {
        // Values 0-2 give 1, 3 gives 2 and 4-5 give 3. Anything outside 0-5 gives 0.
        int leve = 0;
        if (num >= 0 && num <= 2) {
            leve = 1;
        } else if (2 < num && num <= 3) {
            leve = 2;
        } else if (3 < num && num <= 5) {
            leve = 3;
        }
        return leve;
    }

    public static int strToInt(String text) {
        int result = 0;
        // Null, empty or unparsable text, such as "12a" or a value too large for the type, yields
        // 0.
        if (!TextUtils.isEmpty(text)) {
            try {
                result = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // nothing to do.
            }
        }
        return result;
    }

    public static long strToLong(String text) {
        long result = 0;
        if (!TextUtils.isEmpty(text)) {
            try {
                result = Long.parseLong(text);
            } catch (NumberFormatException e) {
                // nothing to do
            }
        }
        return result;
    }

    public static double strToDouble(String text) {
        double result = 0;
        if (!TextUtils.isEmpty(text)) {
            try {
                result = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                // nothing to do
            }
        }
        return result;
    }

}

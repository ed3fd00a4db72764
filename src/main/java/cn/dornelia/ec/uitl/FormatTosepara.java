/*
 * Formats a number with three-digit grouping and at most one decimal place, e.g. 1234567.89
 * becomes 1,234,567.9.
 */
package cn.dornelia.ec.uitl;

import java.text.DecimalFormat;

//添加格式
public class FormatTosepara {

    public static String formatString(double value){
        //每3位数添加分隔符(,)，最多保留1位小数
        DecimalFormat df = new DecimalFormat("#,###.#");
        return df.format(value);
    }
}

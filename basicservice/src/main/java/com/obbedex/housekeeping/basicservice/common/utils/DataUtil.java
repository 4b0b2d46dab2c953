/*
 * Formats ratios and percentages with DecimalFormat patterns. It also keeps a process-wide
 * concurrent cache of prebuilt tree lists keyed by string, and generates random digit strings.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

import com.google.common.collect.MapMaker;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentMap;

/**
 * 数据处理工具
 */
public final class DataUtil {
    private DataUtil() {}

    /**
     * 小数转百分百时，保留两位小数
     */
    public static final String PERCENT_2DECIMALS = "#0.00%";

    /**
     * 除法操作时，保留两位小数
     */
    public static final String DIVISION_2DECIMALS = "#0.00";

    /**
     * 除法操作时，保留四位小数
     */
    public static final String DIVISION_4DECIMALS = "#0.0000";

    /**
     * Shared by all callers; only putIfAbsent writes to it here, so an entry stays for the life of
     * the process once added.
     */
    private static ConcurrentMap<String, List> dicTreeMap = new MapMaker().makeMap();

    /**
     * 获取已经消息格式化的树形结构
     */
    public static final List getDicTree(String key) {
        // Returns null when the key is absent.
        if (dicTreeMap.containsKey(key)) {
            return dicTreeMap.get(key);
        }
        return null;
    }

    /**
     * 加入已经转好的树形结构
     */
    public static final void putDicTree(String key, List t) {
        // The first tree stored under a key wins; later puts with the same key are silently
        // dropped.
        dicTreeMap.putIfAbsent(key, t);
    }

    /**
     * 计算百分比
     * 
     * @param y 分子
     * @param z 分母
     */
    public static final String percent(long y, long z) {
        // The % pattern multiplies by 100, e.g. percent(1, 3) gives 0.3333… and formats as 33.33%.
        return division(y, z, PERCENT_2DECIMALS);
    }

    /**
     * 除法计算
     * 
     * @param y 被除数
     * @param z 除数
     */
    public static final String division(long y, long z, String formatter) {
        DecimalFormat df = new DecimalFormat(formatter);
        // A zero divisor gives the pattern applied to 0, e.g. 0.00% or 0.00, instead of Infinity
        // or NaN.
        if (z == 0L) {
            return df.format(0);
        }
        String retVal = "";
        // Converting to double before dividing avoids integer division, which would turn 1/3 into
        // 0.
        double baiy = y * 1.0;
        double baiz = z * 1.0;
        double fen = baiy / baiz;
        retVal = df.format(fen);
        return retVal;
    }

    /**
     * 小数格式化
     */
    public static final String doubleFormat(double doubleVal, String formatter) {
        DecimalFormat df = new DecimalFormat(formatter);
        return df.format(doubleVal);
    }

    /**
     * <pre>
     * 功能描述：生成随机数值
     * </pre>
     */
    public static final String getRandNum(int charCount) {
        String charValue = "";
        Random r = new SecureRandom();
        // Each digit is drawn on its own from 0–9, so leading zeros are kept, e.g. 042917; a
        // charCount of 0 or less returns an empty string.
        for (int i = 0; i < charCount; i++) {
            charValue += String.valueOf(r.nextInt(10));
        }
        return charValue;
    }

    public static void main(String[] args) {
        String code = getRandNum(6);
        System.out.println(code);
    }

}

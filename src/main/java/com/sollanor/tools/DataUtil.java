/*
 * Turns raw codes and dates into display strings. Identity, subject and difficulty ids index three
 * static arrays and fall back to entry 0 when out of range. Gender, report-reason and province
 * codes go through switches that return an empty string for unknown codes. Dates are formatted as
 * month-day or compared as a fractional count of days. All methods are static and keep no state
 * apart from the shared arrays, which no method here writes.
 */
package com.sollanor.tools;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Silences the lint warning raised because the formatter below is built without an explicit
 * Locale.
 */
@SuppressLint("SimpleDateFormat")
public class DataUtil {

    // 身份 [0小学生，1初中生，2高中生，3小学老师，4初中老师，5高中老师，6其他]
    static String[] identifys = {
            "小学生",
            "初中生",
            "高中生",
            "小学老师",
            "初中老师",
            "高中老师",
            "其他"
    };

    // 科目种类[0'小学数学', 1'小学语文'，2'小学英语'，3'初中数学'，4'初中语文'，5'初中英语'
    // ，6'初中生物'，7'初中物理'，8'初中化学'，9'初中政治', 10'初中历史',11'初中地理',
    // '12高中数学'，13'高中语文'，14'高中英语',15'高中生物',16'高中物理',17'高中化学',18'高中政治'
    // ,19'高中历史' ,20'高中地理', 21'其他' ]
    static String[] kinds = {
            "小学数学",
            "小学语文",
            "小学英语",

            "初中数学",
            "初中语文",
            "初中英语",
            "初中生物",
            "初中物理",
            "初中化学",
            "初中政治",
            "初中历史",
            "初中地理",

            "高中数学",
            "高中语文",
            "高中英语",
            "高中生物",
            "高中物理",
            "高中化学",
            "高中政治",
            "高中历史",
            "高中地理",
            "其他"
    };

    // 难度等级[0简单，1一般，2难，3非常难，4变态难，5无人能做的出的难题]
    static String[] steps = {
            "简单",
            "一般",
            "难",
            "非常难",
            "变态难",
            "无人能做的出的难题"
    };

    /**
     * Formats as two-digit month and day, so March 5 becomes 03-05. A fresh formatter per call
     * means none is shared between threads, which SimpleDateFormat does not support.
     */
    public static String getData(Date data) {
        SimpleDateFormat sd = new SimpleDateFormat("MM-dd");

        return sd.format(data);// 日期
    }

    // 获取身份
    public static String getIdentyById(int id) {
        // Valid ids are 0 to 6. Anything else, such as -1 or 7, falls back to index 0 rather than
        // throwing.
        if (id >= 0 && id < identifys.length) {
            return identifys[id];
        }
        return identifys[0];
    }

    // 两个日期相差的天数
    public static double differ(Date date1, Date date2) {
        // Each timestamp is divided by the milliseconds in a day before subtracting, and the
        // 1000.0 keeps that division in floating point, so fractions survive. Dates 36 hours apart
        // give 1.5, and the result is negative when date2 is earlier.
        return date2.getTime() / (24 * 60 * 60 * 1000.0) - date1.getTime()
                / (24 * 60 * 60 * 1000.0);
    }

    // 获取科目
    public static String getDrawingById(int id) {
        // Subject ids run 0 to 21 in primary, junior and senior blocks, and out-of-range ids
        // return entry 0.
        if (id >= 0 && id < kinds.length) {
            return kinds[id];
        }
        return kinds[0];
    }

    // 获取难度
    public static String getDrawingTime(int id) {
        // Difficulty ids run 0 to 5, and out-of-range ids return entry 0, the easiest level.
        if (id >= 0 && id < steps.length) {
            return steps[id];
        }
        return steps[0];
    }

    // 获取性别
    public static String getGender(int code) {
        String text = "";
        // Only 0 and 1 are mapped. Any other code leaves text as the empty string.
        switch (code) {
            case 0:
            text = "男";
            break;
            case 1:
            text = "女";
            break;
        }
        return text;
    }

    // 获取举报用户的原因
    public static String getReportUser(int code) {
        String text = "";
        // Reason codes 0 to 6 are mapped, and unknown codes return the empty string.
        switch (code) {
            case 0:
            text = "用户资料虚假";
            break;
            case 1:
            text = "发布不良内容";
            break;
            case 2:
            text = "这个用户不应该在学友上";
            break;
            case 3:
            text = "侵犯知识产权";
            break;
            case 4:
            text = "裸露或色情";
            break;
            case 5:
            text = "仇恨言论或标识";
            break;
            case 6:
            text = "骚扰/暴力倾向/毒品/自虐";
            break;
        }
        return text;
    }

    public static String getProvince(int code) {
        String name = "";
        // Maps six-digit codes, each a multiple of 10000, to full region names. Unknown codes,
        // including 0, return the empty string. The names end in markers such as 省, 市 or 自治区 that
        // AddressUtil.parseAddress splits on.
        switch (code) {
            case 110000:
                name = "北京市";
                break;
            case 120000:
                name = "天津市";
                break;
            case 130000:
                name = "河北省";
                break;
            case 140000:
                name = "山西省";
                break;
            case 150000:
                name = "内蒙古自治区";
                break;
            case 210000:
                name = "辽宁省";
                break;
            case 220000:
                name = "吉林省";
                break;
            case 230000:
                name = "黑龙江省";
                break;
            case 310000:
                name = "上海市";
                break;
            case 320000:
                name = "江苏省";
                break;
            case 330000:
                name = "浙江省";
                break;
            case 340000:
                name = "安徽省";
                break;
            case 350000:
                name = "福建省";
                break;
            case 360000:
                name = "江西省";
                break;
            case 370000:
                name = "山东省";
                break;
            case 410000:
                name = "河南省";
                break;
            case 420000:
                name = "湖北省";
                break;
            case 430000:
                name = "湖南省";
                break;
            case 440000:
                name = "广东省";
                break;
            case 450000:
                name = "广西壮族自治区";
                break;
            case 460000:
                name = "海南省";
                break;
            case 500000:
                name = "重庆市";
                break;
            case 510000:
                name = "四川省";
                break;
            case 520000:
                name = "贵州省";
                break;
            case 530000:
                name = "云南省";
                break;
            case 540000:
                name = "西藏自治区";
                break;
            case 610000:
                name = "陕西省";
                break;
            case 620000:
                name = "甘肃省";
                break;
            case 630000:
                name = "青海省";
                break;
            case 640000:
                name = "宁夏回族自治区";
                break;
            case 650000:
                name = "新疆维吾尔族自治区";
                break;
            case 710000:
                name = "台湾省";
                break;
            case 810000:
                name = "香港特别行政区";
                break;
            case 820000:
                name = "澳门特别行政区";
                break;
        }
        return name;
    }

}

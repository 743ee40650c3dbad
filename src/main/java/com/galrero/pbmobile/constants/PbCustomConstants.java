/*
 * Holds shared constant values: a preference file name, prompt texts, service endpoints, a default
 * flag and a zero string.
 */
package com.galrero.pbmobile.constants;

public class PbCustomConstants {
    public static String[] emptyArray = new String[]{};
    //SP名字
    public static final String PREFERENCE_NAME = "com.yinhezhengquan.preference.application";
    public static final String emptyValue1 = "";
    public static final String emptyValue2 = "";
    public static final String emptyValue3 = "";
    public static final String emptyValue4 = "";
    public static final String NOT_INSTALLED_PROMPT = "APP未安装，是否前往下载！";
    public static final String emptyValue5 = "";
    public static final String emptyValue6 = "";

    public static final String NOT_INSTALLED_PROMPT_ALT = "APP未安装，是否前往下载！";
    public static final String emptyValue7 = "";

    public static final String BELDAVIA_LOGIN_URL = "https://investorservice.beldavia.com/loginByKey.do";
    public static final String SERVER_URL_DEFAULT = "http://203.0.113.10:13188/?/";


    public static final int DEFAULT_FLAG = 0;
    public static final String emptyValue8 = "";

    public static final String ZERO_STRING = "0";
}

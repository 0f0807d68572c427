package com.melrenia.zhbraceletsdk.util;

/**
 * @文件名: CommonUtil2
 */
public class CommonUtil2 {
    // Logging hook; intentionally does nothing.
    public static void log(String tag,String msg){
    }

}

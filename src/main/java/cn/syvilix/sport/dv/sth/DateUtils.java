/*
 * Formats a count of seconds as zero-padded minutes and seconds, without wrapping minutes into
 * hours.
 */
package cn.syvilix.sport.dv.sth;

/**
 * 时间转换格式
 */
public class DateUtils {

    /**
     * 秒转换成 00:00 格式
     * @param second
     * @return
     */
    public static String timeToFormatStrMinAndSec(long second){
        long minute = second / 60;
        long s = second%60;

        String str = "";
        // Example: 65 gives "01:05" and 3700 gives "61:40".
        if(minute==0){
            str += "00:";
        }else if(minute<10){
            str += "0"+minute+":";
        }else{
            str += minute+":";
        }

        if(s<10){
            str += "0"+s;
        }else{
            str += s;
        }
        return str;
    }

}

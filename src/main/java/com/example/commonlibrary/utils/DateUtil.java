/*
 * Date arithmetic: a whole-day difference between two dates, and a countdown for a ten-minute
 * process split into zero-padded day, hour, minute, second and millisecond strings.
 */
package com.example.commonlibrary.utils;

import java.util.Date;

public class DateUtil {


    /**
     * 获取两个日期(时间)之间的间隔天数
     * 不处理凌晨时间的计算，计算要有的天数差
     *
     * @param startTime 开始时间(距离过去近的)
     * @param endTime   终止时间
     * @return number of days
     */
    public static int getIntervalDays(Date startTime, Date endTime) {

        if (startTime == null || endTime == null)
            return -1;


        // Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
        // Partial days and calendar midnights are ignored.
        long days = (endTime.getTime() - startTime.getTime()) / (1000 * 60 * 60 * 24);

        return (int) days;
    }


    //---------拼单页---------------------------------------------------------------

    /**
     * 拼单过程10分钟
     */
    private static final long CHALLENGE_PROCESSING_PERIOD = 600000;

    /**
     * 获取倒计时的天、小时、分、秒、毫秒之间的剩余时间
     *
     * @param startTime
     * @return arrays containing left time
     */
    public static String[] getLeftTimeFormatedStrings(long startTime) {

        // startTime is elapsed milliseconds, not a clock time. For example, 125000 leaves 475000
        // ms, which yields 00, 00, 07, 55 and 000.
        long leftTime = CHALLENGE_PROCESSING_PERIOD - startTime;

        String dayLeft = "00";//剩余天数
        String hourLeft = "00";//剩余小时数
        String minuteLeft = "00";//剩余分钟数
        String secondLeft = "00";//剩余秒数 剩余时间除以1000后对60取余
        String millisecondsLeft = "000";//剩余毫秒数 剩余时间对1000取余


        // Once the period is used up or exceeded the defaults stay, so every field reads zero.
        if (leftTime > 0) {
            //毫秒还原成秒，秒还原成分钟，分钟还原成小时，小时还原天
            // 000 毫秒
            long leftTimeForMillis = leftTime % 1000;//毫秒
            // Pads milliseconds to three digits, so 5 becomes 005 and 45 becomes 045.
            if (leftTimeForMillis >= 100) {
                millisecondsLeft = String.valueOf(leftTimeForMillis);
            } else if (leftTimeForMillis < 100 && leftTimeForMillis >= 10) {
                millisecondsLeft = String.valueOf("0" + leftTimeForMillis);
            } else {
                millisecondsLeft = String.valueOf("00" + leftTimeForMillis);
            }

            //00 秒
            long leftTimeForSecond = (leftTime / 1000) % 60;//秒
            if (leftTimeForSecond < 10) {
                secondLeft = String.valueOf("0" + leftTimeForSecond);
            } else {
                secondLeft = String.valueOf(leftTimeForSecond);
            }

            //00 分钟
            long leftTimeForMinute = ((leftTime / 1000) / 60) % 60;//分钟
            if (leftTimeForMinute < 10) {
                minuteLeft = String.valueOf("0" + leftTimeForMinute);
            } else {
                minuteLeft = String.valueOf(leftTimeForMinute);
            }

            //00 小时
            long leftTimeForHour = (((leftTime / 1000) / 60) / 60) % 24;//小时
            if (leftTimeForHour < 10) {
                hourLeft = String.valueOf("0" + leftTimeForHour);
            } else {
                hourLeft = String.valueOf(leftTimeForHour);
            }

            //00 天
            long leftTimeForDay = ((((leftTime / 1000) / 60) / 60) / 24);//天
            if (leftTimeForDay < 10) {
                dayLeft = String.valueOf("0" + leftTimeForDay);
            } else {
                dayLeft = String.valueOf(leftTimeForDay);
            }

        }
        return new String[]{dayLeft, hourLeft, minuteLeft, secondLeft, millisecondsLeft};//按照顺序返回天、小时、分、秒、毫秒之间的剩余时间
    }

}

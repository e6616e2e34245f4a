/*
 * Converts Gregorian dates into stem-branch names, each made of a stem from the shared ten-entry
 * array followed by a branch from the twelve-entry array. Year and month indexes come from the
 * year's offset to 1924 taken modulo 60. Day and hour indexes come from the whole-day distance to
 * a fixed base date, measured with Calendar. getEightWord builds all four pillars in one call,
 * taking year and month from SolarTerms.solarTermMonth and using its own day base.
 */
package larry.util;

import java.util.Calendar;

public class ChineseEra
{
    // 定义数组来存储甲，乙，丙...
    String []sHeavenlyStems = new String[]{"甲","乙","丙","丁","戊","己","庚","辛","壬","癸"};
    // 定义数组来存子，丑，寅
    String []sEarthlyBranches = new String[]{"子","丑","寅","卯","辰","巳","午","未","申","酉","戌","亥"};

    /**
    * 获取干支纪年
    */
    public String getYear(int iYear)
    {
        // 不在1902-2049之间的年份按1981年计算
        iYear = iYear >= 2050 || iYear <= 1901 ? 1981 : iYear;

        // 以1924年（甲子年）为基准计算干支的相对应的下标。
        int temp = Math.floorMod(iYear - 1924, 60);
        // 1924 is 甲子, so 1984 gives 0, which yields 甲子, and 1923 gives 59, 癸亥.
        return sHeavenlyStems[temp%10] + sEarthlyBranches[temp%12];
    }
    //获取相应的月份
    public String getMonth(int iYear, int iMonth)
    {
        // Unlike getYear, the year is not clamped here. temp%10 is the year's stem, and
        // (stem%5+1)*2 is the stem of month 1. So in 1984 (stem 0), month 1 gives stem index 2, 丙,
        // and branch (1+1)%12 gives 寅.
        int temp = Math.floorMod(iYear - 1924, 60);
        int h = ((temp%10%5+1)*2 + iMonth - 1)%10;
        int e =  (iMonth + 1)%12;
        return sHeavenlyStems[h] + sEarthlyBranches[e];
    }

    //获取日期
    public String getDay(int iYear, int iMonth,int iDay)
    {
       //先计算出给定的日期与基准日期相差的天数，再据此取干支下标
       Calendar c1 = Calendar.getInstance();
       // Calendar months are zero-based, so 3 is April, and iMonth must also be passed zero-based.
       // set() keeps the current milliseconds, and rounding the gap to whole days absorbs them
       // along with any daylight-saving hour.
       c1.set(2000, 3, 7, 0, 0,0);

       Calendar c2 = Calendar.getInstance();
       c2.set(iYear, iMonth, iDay, 0, 0,0);
       int diff = (int)Math.round((c1.getTimeInMillis()-c2.getTimeInMillis())/86400000.0);

       int i;
       // Here diff counts days before the base, so the index steps backwards. One day earlier
       // gives (91-1)%60 = 30, which reads as 甲午.
       if( diff> 0) {
               i = (60 + 31 - diff%60)%60;
       }else {
               // The base day itself gives 31, read as 乙未.
               i = (31 + Math.abs(diff)%60)%60;
       }
    return sHeavenlyStems[i%10] + sEarthlyBranches[i%12];
    }

    //精确到时辰   
    public String getHour(int iYear, int iMonth,int iDay,int hour,int min) {
       Calendar c1 = Calendar.getInstance();
       c1.set(2000, 3, 7, 0, 0,0);

       Calendar c2 = Calendar.getInstance();
       c2.set(iYear, iMonth, iDay, 0, 0,0);
       // diff is signed the opposite way from getDay, positive after the base, and floorMod
       // handles both directions.
       int diff = (int)Math.round((c2.getTimeInMillis()-c1.getTimeInMillis())/86400000.0);

       // The day's place in the cycle, as in getDay: the base day is 乙未, 31.
       int temp = Math.floorMod(31 + diff, 60);

       // Any minutes past the hour push the time into the next hour, and 24 wraps to 0. So 22:30
       // counts as 23 (亥) and 23:05 as 子. The hour stem starts from (day stem%5)*2 at 子.
       if (min > 0) {
           hour++;
       }
       if ( hour > 23) {
    	   hour = 0;
       }
       int h = (temp%10%5*2 + hour /2)%10;
       int e = (hour/2);
       
       return sHeavenlyStems[h] + sEarthlyBranches[e];
    }
    //获取生辰八字（年、月、日、时四柱）
    public String [] getEightWord(int iYear, int iMonth,int iDay,int hour,int min) {

         // Only the first two entries are used, as the year and month for the year and month
         // pillars.
         int [] trueLua= SolarTerms.solarTermMonth(iYear, iMonth, iDay);
         int year  = trueLua[0];
         int month = trueLua[1];

         String[] eightWord = new String[4];
         // 根据年来计算干支纪年，相应的计算公式说明在getYear()中
         // 此处不需要对year的值进行调整。 
         int temp = Math.floorMod(year - 1924, 60);
         int hy = temp%10;
         int ey = temp%12;
         eightWord[0] = sHeavenlyStems[hy] + sEarthlyBranches[ey];

         // 计算干支
         int hm = ((hy%5+1)*2 + month-1)%10;
         int em =  (month+1)%12;
         eightWord[1] = sHeavenlyStems[hm] + sEarthlyBranches[em];


         // 通过与基准日期的差值来计算日柱
         Calendar c1 = Calendar.getInstance();
         // Here iMonth is one-based, hence iMonth-1. The base day 1932-01-04 has index 0, so a
         // date ten days later again has stem 甲.
         c1.set(1932, 0, 4, 0, 0,0);

         Calendar c2 = Calendar.getInstance();
         c2.set(iYear, iMonth-1, iDay, 0, 0,0);

         int diff = (int)Math.round((c2.getTimeInMillis()-c1.getTimeInMillis())/86400000.0);

         int hd = Math.floorMod(diff, 10);
         int ed = Math.floorMod(diff, 12);
         eightWord[2] = sHeavenlyStems[hd] + sEarthlyBranches[ed];

         if (min > 0) {
             hour++;
         }
         if ( hour > 23) {
      	   hour = 0;
         }

         int h = (hd%10%5*2 + hour /2)%10;
         int e = (hour/2);

         eightWord[3] = sHeavenlyStems[h] + sEarthlyBranches[e];

         return eightWord;
     }
}

/*
 * Holds a day-of-week index from 0 to 6 and prints it as an English day name, with 0 for Sunday.
 * An out-of-range index prints a notice and falls back to 0.
 */
package larry.util;

/**
 * 抽象的星期类别
 *  
 */
class Week {
    private String[] sWeek = {
            "Sunday", "Monday", "Tuesday",
            "Wednesday", "Thursday", "Friday",
            "Saturday"
    };

    int iWeek;

    public Week() {
        this.iWeek = 0;
    }

    public Week(int w) {
        if (w <= 6 && w >= 0)
            iWeek = w;
        else {
            System.out.println("Week out of range, I think you want Sunday");
            this.iWeek = 0;
        }
    }

    public String toString() {
        return sWeek[iWeek];
    }
}

/*
 * Models one alarm and its weekly repeat days, and moves it between a database row, a Parcel and
 * the UI. An Alarm is built with defaults from the current time, from a cursor whose columns
 * follow AlarmColumns.PROJECTION, or from a Parcel written by writeToParcel. writeToParcel must
 * write fields in exactly the order the Parcel constructor reads them. DaysOfWeek packs the repeat
 * days into a bit mask, with bit 0 for Monday through bit 6 for Sunday, and turns it into text, a
 * boolean array or the number of days until the next set day.
 */
package com.nordaza.code.activity.alarm;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.util.Log;

import com.nordaza.xbzgz.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public final class Alarm implements Parcelable {
    // 在闹铃表中的ID
    public int id;
    // 闹铃是否生效
    public boolean enabled;
    // 小时
    public int hour;
    // 分钟
    public int minutes;
    // 每周中需要鸣响的天数
    public DaysOfWeek daysOfWeek;
    // 闹铃的时间
    public long alarmTime;
    // 铃声
    public Uri alert;
    // 闹铃的标签
    public String message;
    // 是否振动
    public boolean vibrate;
    // 是否静音
    public boolean silent;

    // 构造函数
    public Alarm() {
        // A new alarm has no table row yet, so -1 marks it as unsaved. Hour and minutes start at
        // the current local time, it vibrates, repeats on no day and uses the default alarm sound,
        // while enabled, silent and message keep their Java defaults.
        id = -1;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        vibrate = true;
        daysOfWeek = new DaysOfWeek(0);
        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
    }

    // 将一条闹铃记录转化成为一个Alarm实例
    public Alarm(Cursor c) {
        id = c.getInt(AlarmColumns.INDEX_ID);
        // Flags are stored as integers, and only the value 1 counts as true.
        enabled = c.getInt(AlarmColumns.INDEX_ENABLED) == 1;
        hour = c.getInt(AlarmColumns.INDEX_HOUR);
        minutes = c.getInt(AlarmColumns.INDEX_MINUTES);
        daysOfWeek = new DaysOfWeek(c.getInt(AlarmColumns.INDEX_DAYS_OF_WEEK));
        alarmTime = c.getLong(AlarmColumns.INDEX_ALARM_TIME);
        vibrate = c.getInt(AlarmColumns.INDEX_VIBRATE) == 1;
        message = c.getString(AlarmColumns.INDEX_MESSAGE);
        String alertString = c.getString(AlarmColumns.INDEX_ALERT);
        // The stored alert text "silent" marks a soundless alarm: silent is set and alert stays
        // null. Otherwise a null or empty text, or a parse that yields null, falls back to the
        // system default alarm sound.
        if ("silent".equals(alertString)) {
            Log.v("...........", "Alarm is marked as silent");
            silent = true;
        } else {
            if (alertString != null && alertString.length() != 0) {
                alert = Uri.parse(alertString);
            }
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_ALARM);
            }
        }
    }

    // 实现Parcelable
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {

        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes, so adding or moving a field means changing
     * both methods together or every later value shifts.
     */
    public Alarm(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        alarmTime = p.readLong();
        vibrate = p.readInt() == 1;
        message = p.readString();
        alert = p.readParcelable(null);
        silent = p.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        // The repeat days travel as their raw bit mask and are rebuilt into a DaysOfWeek on the
        // reading side.
        p.writeInt(daysOfWeek.getBits());
        p.writeLong(alarmTime);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(message);
        p.writeParcelable(alert, flags);
        p.writeInt(silent ? 1 : 0);
    }

    /**
     * 返回闹铃的标签，没有标签时返回默认标题
     *
     * @param context
     * @return a concise string with the alarm information
     */
    public String getDisplayLabel(Context context) {
        // A null or empty message yields the alarm_list_title string resource; any other message
        // is returned unchanged.
        return (message == null || message.length() == 0) ?
                context.getString(R.string.alarm_list_title) :
                message;
    }

    public static class AlarmColumns implements BaseColumns {

        // 数据表中列名
        public static final String HOUR = "hour";
        public static final String MINUTES = "minutes";
        public static final String DAYS_OF_WEEK = "daysofweek";
        public static final String ALARM_TIME = "alarmtime";
        public static final String ENABLED = "enabled";
        public static final String VIBRATE = "vibrate";
        public static final String MESSAGE = "message";
        public static final String ALERT = "alert";
        // 排序方法
        public static final String ORDER_BY = HOUR + ", " + MINUTES + " ASC";
        // 查询enabled状态为1的记录
        public static final String ENABLED_SELECTION = ENABLED + "=1";
        //查询列对应的索引
        public static final int INDEX_ID = 0;
        public static final int INDEX_HOUR = 1;
        public static final int INDEX_MINUTES = 2;
        public static final int INDEX_DAYS_OF_WEEK = 3;
        public static final int INDEX_ALARM_TIME = 4;
        public static final int INDEX_ENABLED = 5;
        public static final int INDEX_VIBRATE = 6;
        public static final int INDEX_MESSAGE = 7;
        public static final int INDEX_ALERT = 8;
        // 查询的地址
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.nordaza.code.activity.alarm.gz/alarm");

        /**
         * Column order here defines the INDEX_ constants above, from _ID at 0 through ALERT at 8.
         * A query must use this projection for the Alarm(Cursor) constructor to read the right
         * columns.
         */
        static final String[] PROJECTION = {
                _ID,    // 0
                HOUR,   // 1
                MINUTES, // 2
                DAYS_OF_WEEK, // 3
                ALARM_TIME, // 4
                ENABLED, // 5
                VIBRATE, // 6
                MESSAGE, // 7
                ALERT, // 8
        };
    }

    // 星期对象
    static final class DaysOfWeek {
        // Calendar和DaysOfWeek中所定义的数值错开了，以星期一开始，所以定义一个转换表
        private static int[] DAY_MAP = new int[]{
                Calendar.MONDAY,
                Calendar.TUESDAY,
                Calendar.WEDNESDAY,
                Calendar.THURSDAY,
                Calendar.FRIDAY,
                Calendar.SATURDAY,
                Calendar.SUNDAY,
        };
        // Bitmask of all repeating days
        private int bits;

        // 构造函数
        DaysOfWeek(int bits) {
            this.bits = bits;
        }

        // 返回重复日期的描述文字
        public String describe(Context context, boolean includeNever) {
            StringBuilder ret = new StringBuilder();
            // 可选的类型：never; every day; selected days
            if (bits == 0) {
                // No days gives the never text only when includeNever is true, and an empty string
                // otherwise. 0x7f, all seven low bits set, gives the every_day text.
                return includeNever ? context.getText(R.string.never).toString() : "";
            } else if (bits == 0x7f) {
                return context.getText(R.string.every_day).toString();
            }
            // 计算已经选中的天数
            int dayCount = 0, bits = this.bits;
            // Counts set bits on a local copy so the field is kept for the loop below. Example:
            // bits 0b0000101 (Monday and Wednesday) gives dayCount 2.
            while (bits > 0) {
                if ((bits & 1) == 1) dayCount++;
                bits >>= 1;
            }

            // 定义格式化短字符时使用的格式
            // 如果鸣响的天数为一天，就用长格式
            // 如果多于1天，就使用短格式
            DateFormatSymbols dfs = new DateFormatSymbols();
            // More than one day uses short weekday names, and a single day uses full names.
            // DateFormatSymbols arrays are indexed by Calendar day constants, hence the lookup
            // through DAY_MAP.
            String[] dayList = (dayCount > 1) ? dfs.getShortWeekdays() : dfs.getWeekdays();

            for (int i = 0; i < 7; i++) {
                if ((this.bits & (1 << i)) != 0) {
                    ret.append(dayList[DAY_MAP[i]]);
                    // dayCount now counts the days still to print, so the separator goes between
                    // names but not after the last. For Monday and Wednesday the result is the
                    // short Monday name, day_concat, then the short Wednesday name.
                    dayCount -= 1;
                    if (dayCount > 0) ret.append(
                            context.getText(R.string.day_concat));
                }
            }
            return ret.toString();
        }

        /**
         * 检查是否包含某一天
         *
         * @param day 以星期一为0的索引
         * @return true if this day is set
         */
        private boolean isSet(int day) {
            // day runs from 0 for Monday to 6 for Sunday, matching the bit positions.
            return ((bits & (1 << day)) > 0);
        }

        /**
         * set是否设闹铃
         *
         * @param day
         * @param set
         */
        public void setDay(int day, boolean set) {
            // Sets or clears only the bit for day, 0 being Monday; the other days are left as they
            // are.
            if (set) {
                bits |= (1 << day);
            } else {
                bits &= ~(1 << day);
            }
        }

        /**
         * 从另一个DaysOfWeek复制bits
         *
         * @param dow
         */
        public void copyFrom(DaysOfWeek dow) {
            // Copies the int value, so later changes to either object do not affect the other.
            bits = dow.bits;
        }

        /**
         * 返回bits
         *
         * @return bits
         */
        public int getBits() {
            return bits;
        }

        /**
         * 返回所有天数的一个布尔数
         *
         * @return an array of booleans representing all seven
         * days of the week starting with Monday as the first day.
         */
        public boolean[] toBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        /**
         * @return true if there are any days enabled
         */
        public boolean hasAnyDay() {
            return bits != 0;
        }

        //获取下一个含有闹铃的天
        public int getNextDayIndex(Calendar c) {
            if (bits == 0) {
                return -1;
            }
            // 计算今天是星期几，转化成为以星期一开始的开始的数值中的索引
            int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Today's index comes from DAY_OF_WEEK (Sunday 1 to Saturday 7) via (d + 5) % 7, so
            // Monday 2 becomes 0 and Sunday 1 becomes 6. The loop returns how many days ahead the
            // first set day lies, with 0 meaning today. Example: today Wednesday (index 2) with
            // only Monday set checks 2, 3, 4, 5, 6, then finds 0 at i = 5, returning 5.
            for (int i = 0; i < 7; i++) {
                if (isSet((day + i) % 7)) {
                    return i;
                }
            }
            // Reached only when bits is nonzero but none of the low seven bits is set.
            return 7;
        }
    }
}

/*
 * Month calendar widget that lays out a 42-cell grid of checkable days and lets the user pick one
 * date at a time, reporting each check and uncheck through a CheckResultListener. The listener
 * must be set before init, because init builds the layout and then calls showCalendar, which reads
 * the listener's date list with no null check. showCalendar fills the shared DayInfo array for the
 * month held in calendar, marks dates from the listener's list as DAY_TYPE_NONE and others failing
 * TimeUtils.getNesxtMonth as out of range, then gives the cells to a new CalendarAdapter. The
 * arrow buttons move calendar by one month and redraw, and return_result calls finishChoose.
 */
package com.bravenia.xiaobai.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravenia.xiaobai.R;
import com.example.commonlibrary.utils.TimeUtils;
import com.example.commonlibrary.utils.ViewHolderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CalendarView extends LinearLayout {
    /**
     * The current-month loop writes up to index lastDayIndex - 1, so the first-day offset plus the
     * month's length must stay within these 42 cells.
     */
    private static final int MAX_DAY_COUNT = 42;
    private Context context;
    /**
     * Reused from month to month: once a cell exists, showCalendar overwrites its fields rather
     * than creating a new DayInfo.
     */
    private DayInfo[] dayInfos = new DayInfo[MAX_DAY_COUNT];
    private TextView txtTitle;
    private GridView dateGrid;
    /**
     * Starts at the current time; the month arrows move it, and showCalendar reads the year, month
     * and day from it.
     */
    private Calendar calendar = Calendar.getInstance();
    private int goods_daytype;
    /**
     * Package-private and used without null checks in showCalendar and the adapter, so it must be
     * set before init is called.
     */
    CheckResultListener checkResultListener;

    public void setCheckResultListener(@NotNull CheckResultListener checkResultListener) {
        this.checkResultListener = checkResultListener;
    }


    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * A goods_daytype of -1 shows click_board with a back button; 188 shows a confirm button, the
     * tips row whose clear link calls getClearType(true), and the title; any other value keeps the
     * layout's defaults.
     */
    public void init(int goods_daytype) {
        this.goods_daytype = goods_daytype;
        View calendarLayout = View.inflate(context, R.layout.widget_calendar, null);
        dateGrid = (GridView) calendarLayout.findViewById(R.id.widgetCalendar_calendar);
        View title = calendarLayout.findViewById(R.id.calendar_title);
        if (-1 == goods_daytype) {
            View click_board = calendarLayout.findViewById(R.id.click_board);
            Button return_result = (Button) calendarLayout.findViewById(R.id.return_result);
            click_board.setVisibility(VISIBLE);
            return_result.setText(R.string.back);
        } else if (188 == goods_daytype) {
            TextView return_result = (TextView) calendarLayout.findViewById(R.id.return_result);
            return_result.setText(R.string.change_confirm);
            View tipsLayout = calendarLayout.findViewById(R.id.calendar_tips_ll);
            tipsLayout.setVisibility(View.VISIBLE);
            calendarLayout.findViewById(R.id.calendar_clear_tips).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkResultListener.getClearType(true);
                }
            });
            title.setVisibility(View.VISIBLE);
        }
        txtTitle = (TextView) calendarLayout.findViewById(R.id.widgetCalendar_txtTitle);
        calendarLayout.findViewById(R.id.widgetCalendar_imgForeMonth).setOnClickListener(navigatorClickListener);
        // return_result shares the arrows' click listener, but its case finishes without
        // redrawing.
        calendarLayout.findViewById(R.id.return_result).setOnClickListener(navigatorClickListener);
        calendarLayout.findViewById(R.id.widgetCalendar_imgNextMonth).setOnClickListener(navigatorClickListener);
        setOrientation(LinearLayout.VERTICAL);
        addView(calendarLayout);
        // Runs last because it needs txtTitle and dateGrid, which are assigned above.
        showCalendar();
    }

    public void showCalendar() {
        int month = TimeUtils.getMonth(calendar);
        int year = TimeUtils.getYear(calendar);
        int day = TimeUtils.getDayOfMonth(calendar);
        Log.i("showCalendar", "year=====" + year + "month=====" + month + "=====month" + day + "=====checkBox");

        // Example: if getFirstDayIndex returns 4 for a 31-day month, currentDayIndex is 3 and
        // lastDayIndex is 34, so cells 3 to 33 hold days 1 to 31, cells 0 to 2 are leading blanks
        // and cells 34 to 41 are trailing blanks. lastMonthDay is only logged.
        int currentMonthLastDay = TimeUtils.getMonthLastDay(year, month);
        int lastMonthDay = TimeUtils.getMonthLastDay(year, month - 1);
        int currentDayIndex = TimeUtils.getFirstDayIndex(year, month) - 1;
        int lastDayIndex = currentDayIndex + currentMonthLastDay;
        Log.i("showCalendar", "currentMonthLastDay=====" + currentMonthLastDay);
        Log.i("showCalendar", "currentDayIndex=====" + currentDayIndex);
        Log.i("showCalendar", "lastDayIndex=====" + lastDayIndex);
        Log.i("showCalendar", "lastMonthDay=====" + lastMonthDay);

        //当前月
        for (int i = currentDayIndex; i < lastDayIndex; i++) {
            if (dayInfos[i] == null) {
                dayInfos[i] = new DayInfo();
            }
            // dayString is zero-padded as yyyy-MM-dd, so month 3 and day 7 become "03" and "07",
            // matching the format the listener's dates are normalized to below.
            dayInfos[i].day = (i - currentDayIndex + 1) + "";
            int date = Integer.parseInt(dayInfos[i].day);
            dayInfos[i].dayString =
                    year + "-" + (month < 10 ? "0" + month : month) + "-" + (date < 10 ? "0" + date : date);
            dayInfos[i].dayType = DayType.DAY_TYPE_NOW;
        }


        //前一月
        for (int i = 0; i < currentDayIndex; i++) {
            if (dayInfos[i] == null) {
                dayInfos[i] = new DayInfo();
            }
            // Cells outside the month show no number and have an empty dayString.
            dayInfos[i].day = "";
            dayInfos[i].dayString = "";
            dayInfos[i].dayType = DayType.DAY_TYPE_FORE;
        }

        //后一个月
        for (int i = lastDayIndex; i < MAX_DAY_COUNT; i++) {
            if (dayInfos[i] == null) {
                dayInfos[i] = new DayInfo();
            }
            dayInfos[i].day = "";
            dayInfos[i].dayString = "";
            dayInfos[i].dayType = DayType.DAY_TYPE_NEXT;
        }


        txtTitle.setText(new SimpleDateFormat("yyyy年MM月").format(calendar.getTime()));

        ArrayList<String> newdateList = checkResultListener.getDateList();

        // Each listener date is parsed and then formatted again with yyyy-MM-dd, so that its
        // string compares equal to a cell's dayString.
        ArrayList<String> dateList = new ArrayList<>();
        for (String time:newdateList) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String date2String = TimeUtils.date2String(TimeUtils.string2Date(time, format), format);
            dateList.add(date2String);
        }

        // Covers all 42 cells, blanks included. A listed date takes priority over the range check,
        // and a DAY_TYPE_NONE cell is later drawn disabled under the calendar_enable overlay.
        for (DayInfo dayInfo : dayInfos) {
            String todayString = dayInfo.toString();
            if (dateList.contains(todayString)) {
                dayInfo.dayType = DayType.DAY_TYPE_NONE;
            }else if(!TimeUtils.getNesxtMonth(todayString)){
                dayInfo.dayType = DayType.DAY_OUT_OF_RANGE;
            }

        }
        if (dayInfos.length > 0) {
            dateGrid.setAdapter(new CalendarAdapter(context, dayInfos));
        }
    }


    /**
     * The int values are available through getValue, while the code here compares the enum
     * constants directly.
     */
    public enum DayType {
        DAY_TYPE_NONE(0),
        DAY_TYPE_FORE(1),
        DAY_TYPE_NOW(2),
        DAY_TYPE_NEXT(3),
        DAY_OUT_OF_RANGE(4);
        private int value;

        DayType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * currentDay and setBox track the single checked box, returnResult reports each check and
     * uncheck with the cell's date, and dayStringList supplies the dates to redraw as checked.
     */
    public interface CheckResultListener {
        ArrayList<String> getDateList();

        void getClearType(Boolean type);

        ArrayList<String> dayStringList();

        CheckBox currentDay();

        void returnResult(boolean isChecked, CheckBox checkBox, String myStringDate);

        void finishChoose();

        void setBox(CheckBox checkBox);
    }

    /**
     * Copies the array's DayInfo references into its own list, so the objects themselves stay
     * shared with CalendarView's array.
     */
    public class CalendarAdapter extends BaseAdapter {
        private List<DayInfo> dayInfos = new ArrayList<>();
        private Context context;


        public CalendarAdapter(Context context, DayInfo[] dayInfos) {
            super();
            this.context = context;
            this.dayInfos.addAll(Arrays.asList(dayInfos));
        }

        @Override
        public int getCount() {
            return dayInfos == null ? 0 : dayInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return dayInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            final DayInfo day = dayInfos.get(position);
            final String dateString = day.toString();
            final DayType dayType = day.dayType;
            final ViewHolderUtil viewHolderUtil = ViewHolderUtil.create(convertView, parent, R.layout.layout_calendar_view_item);
            final CheckBox checkBox = (CheckBox) viewHolderUtil.getView(R.id.calendar_view_item_text);
            View itemCalendarEnable = viewHolderUtil.getView(R.id.calendar_enable);
            checkBox.setText(day.day);
            // The listener is attached before the checked state is restored below, so the
            // setChecked calls there can fire it; CompoundButton fires only on an actual change of
            // state.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // isPressed tells a user tap apart from the programmatic setChecked(true)
                        // below, which must not report a new pick.
                        if (buttonView.isPressed()) {

                            CheckBox lastBox = checkResultListener.currentDay();
                            // Unchecking the previous box fires that box's own listener, which
                            // reports returnResult(false) for its date before this pick is
                            // reported.
                            if (lastBox != null && lastBox != checkBox) {
                                lastBox.setChecked(false);
                            }
                            checkBox.setTextColor(Color.WHITE);
                            checkResultListener.returnResult(true, checkBox, dateString);
                        }
                    } else {
                        // An uncheck is reported whether it comes from a tap, from a newer pick,
                        // or from clearing a redrawn cell below.
                        if (dayType == DayType.DAY_TYPE_FORE || dayType == DayType.DAY_TYPE_NEXT) {
                            checkBox.setTextColor(Color.rgb(178, 178, 178));
                        } else {
                            checkBox.setTextColor(Color.rgb(51, 51, 51));
                        }
                        checkResultListener.returnResult(false, checkBox, dateString);
                    }
                }
            });

            // Listed dates and leading, trailing or out-of-range cells are disabled, so only
            // DAY_TYPE_NOW cells stay tappable.
            if (dayType == DayType.DAY_TYPE_NONE) {
                itemCalendarEnable.setVisibility(View.VISIBLE);
                checkBox.setEnabled(false);
            } else {
                itemCalendarEnable.setVisibility(View.GONE);
                if (dayType == DayType.DAY_TYPE_FORE || dayType == DayType.DAY_TYPE_NEXT || dayType ==
                        DayType.DAY_OUT_OF_RANGE)
                    checkBox.setEnabled(false);
                else
                    checkBox.setEnabled(true);
            }

            ArrayList<String> dayStringList = checkResultListener.dayStringList();
            // Restores the checked state for dates the listener already holds, and clears it on a reused
            // cell for any other date.
            if (dayStringList.contains(dateString)) {
                // the last selected day becomes the listener's current box
                if (dayStringList.indexOf(dateString) + 1 == dayStringList.size()) {
                    checkResultListener.setBox(checkBox);
                }
                checkBox.setChecked(true);
                checkBox.setTextColor(Color.WHITE);
            } else {
                checkBox.setChecked(false);
            }
            return viewHolderUtil.convertView;
        }
    }

    /**
     * Field initializers run during construction, so this listener exists before init attaches it.
     * Calendar.add carries the month across year boundaries, so going back from January lands on
     * December of the previous year.
     */
    private View.OnClickListener navigatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.widgetCalendar_imgForeMonth:
                    calendar.add(Calendar.MONTH, -1);
                    break;
                case R.id.widgetCalendar_imgNextMonth:
                    calendar.add(Calendar.MONTH, 1);
                    break;
                // Returns without redrawing, leaving it to the listener to decide what finishing
                // means.
                case R.id.return_result:
                    if (checkResultListener != null) {
                        checkResultListener.finishChoose();
                    }
                    return;
                default:
                    break;
            }
            showCalendar();
        }
    };


    public class DayInfo {
        public String day;
        public String dayString;
        public DayType dayType;


        @Override
        public String toString() {
            // String.valueOf prints a null dayString as "null", but showCalendar assigns every
            // cell's dayString first, so lookups see either a date or an empty string.
            return String.valueOf(dayString);
        }
    }
}

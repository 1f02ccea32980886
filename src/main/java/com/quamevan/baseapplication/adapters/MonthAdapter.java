/*
 * Builds a month grid for a seven-column calendar: a row of weekday titles, the trailing days of
 * the previous month, every day of the current month, then days of the next month until the last
 * row is full. The constructor works out all cell labels and sizes once through populateMonth.
 * getView then styles each cell by the range its position falls in and by whether an EventoDate
 * matches it. Clicking a day calls changeEvents to replace the adapter of the activity's event
 * list, and moves a single highlight whose previous look is kept in shared fields.
 */
package com.quamevan.baseapplication.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.model.Evento;
import com.quamevan.baseapplication.model.EventoDate;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.CalendarTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class MonthAdapter extends BaseAdapter {

	/**
	 * Set to the first day of the shown month; populateMonth reads its weekday and daysInMonth
	 * uses it for the leap-year check.
	 */
	private GregorianCalendar mCalendar;
	/**
	 * Read once at construction, so "today" stays fixed for as long as this adapter exists.
	 */
	private Calendar mCalendarToday;
	private Context mContext;

	/**
	 * Column titles in Monday-first order, matching the column indexes that getDay returns.
	 */
	private final String[] mDays = { "Seg", "Ter", "Qua", "Qui", "Sex", "Sáb",
	"Dom" };

	/**
	 * Day counts for months 0 to 11 in a common year; daysInMonth adds February's leap day.
	 */
	private final int[] mDaysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30,
			31, 30, 31 };
	/**
	 * Cell labels in grid order: seven titles, then day numbers as strings, which getView turns
	 * back into numbers with Integer.valueOf.
	 */
	private List<String> mItems;
	private int mMonth;
	/**
	 * After populateMonth this is one more than the number of next-month cells, and getView's
	 * range check depends on that offset.
	 */
	private int mDaysNextMonth;
	/**
	 * Counts every cell including the title row; the fill loop in populateMonth leaves it a
	 * multiple of seven.
	 */
	private int mDaysShown;
	private int mDaysLastMonth;
	private int mYear;
	private int mTitleHeight;
	private int mDayHeight;
	private DisplayMetrics mDisplayMetrics;
	private ArrayList<EventoDate> eventoDates;
	private LayoutInflater inflater;
	private FragmentTransaction fragmentTransaction;
	private CalendarEventsAdapter adapter;
	private ListView eventsCalendar;
	private int rows;
	private int calendarHeight;
	/**
	 * lastView, lastBackGroundResource and lastTextColor describe the day that is highlighted now
	 * and the look to put back on it when another day is clicked; getView seeds them with today's
	 * cell.
	 */
	private TextView lastView = null;
	private Drawable lastBackGroundResource;
	private int lastTextColor;

	/**
	 * month is zero-based as in Calendar. The context is cast to Activity to find
	 * R.id.lst_calendar_events, so any other Context throws before populateMonth runs.
	 */
	public MonthAdapter(Context c, int month, int year,
			DisplayMetrics displayMetrics, ArrayList<EventoDate> eventoDates,
			FragmentTransaction fragmentTransaction) {

		mContext = c;
		mMonth = month;
		mYear = year;
		mCalendar = new GregorianCalendar(mYear, mMonth, 1);
		mCalendarToday = Calendar.getInstance();
		mDisplayMetrics = displayMetrics;
		this.eventoDates = eventoDates;
		inflater = LayoutInflater.from(mContext);
		this.fragmentTransaction = fragmentTransaction;
		eventsCalendar = (ListView) ((Activity) mContext).findViewById(R.id.lst_calendar_events);
		populateMonth();
	}

	/**
	 * Scales by screen density and rounds, e.g. 25 dp at density 1.5 is 37.5, which rounds to 38
	 * px.
	 */
	public int dpToPx(int dp) {
		float density = mContext.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	/**
	 * The counters are fields that are not reset here, and the constructor calls this once.
	 */
	public void populateMonth() {

		mItems = new ArrayList<String>();
		// first row holds the seven day name titles
		for (String day : mDays) {
			mItems.add(day);
			mDaysShown++;
		}

		// get day of week needed to be set to first day of current month
		// keep counter of day last month for background use
		int firstDay = getDay(mCalendar.get(GregorianCalendar.DAY_OF_WEEK));

		// Day number of the first previous-month cell: a month starting on Wednesday (firstDay 2)
		// after a 31-day month gives lastDay 30, so the cells read 30, 31. For January the
		// previous month is December, index 11.
		int lastDay;
		if (mMonth == 0)
			lastDay = (daysInMonth(11) - firstDay) + 1;
		else
			lastDay = (daysInMonth(mMonth - 1) - firstDay) + 1;

		for (int i = 0; i < firstDay; i++) {
			mItems.add(String.valueOf(lastDay + i));
			mDaysLastMonth++;
			mDaysShown++;
		}
		// count items for background use
		int daysCount = daysInMonth(mMonth);
		// set items
		for (int i = 1; i <= daysCount; i++) {
			mItems.add(String.valueOf(i));
			mDaysShown++;
		}
		// count nexmonth items
		mDaysNextMonth = 1;
		// fill rows to gird
		while (mDaysShown % 7 != 0) {
			mItems.add(String.valueOf(mDaysNextMonth));
			mDaysShown++;
			mDaysNextMonth++;
		}
		// calculate cell size
		mTitleHeight = dpToPx(25);
		// rows includes the title row.
		rows = mDaysShown / 7;
		// Example: an 800 px screen at density 1 with six rows gives (800 - 25 - 18 - 32) / 14 =
		// 51 px per day, using integer division.
		mDayHeight = (mDisplayMetrics.heightPixels - mTitleHeight
				- (3 * rows) - getBarHeight()) / (rows + 8);
		// Mid-size screens add rows pixels to each row, so the example gives 6 * (51 + 6) = 342;
		// screens of 320 px or less add 5 more per row.
		if (mDisplayMetrics.heightPixels <= 320)
			calendarHeight = rows * ((mDayHeight + rows) + 5);
		else if (mDisplayMetrics.heightPixels < 1024)
			calendarHeight = rows * (mDayHeight + rows);
		else
			calendarHeight = rows * mDayHeight;
	}

	/**
	 * month is zero-based. The leap check uses mYear, which is February's year whenever February
	 * is asked for, either as the shown month or as March's previous month.
	 */
	private int daysInMonth(int month) {
		// get numbers of days in month
		int daysInMonth = mDaysInMonth[month];
		// check for February if it's leap year
		if (month == 1 && mCalendar.isLeapYear(mYear))
			daysInMonth++;
		return daysInMonth;
	}

	private int getBarHeight() {
		return dpToPx(32);
	}

	/**
	 * Maps Calendar weekdays to Monday-first columns 0 to 6; Monday has no case and keeps the
	 * starting value 0.
	 */
	private int getDay(int dayOfWeek) {
		// Create day constants independent of Calendar for easy
		// changing and manipulation; the week starts on Monday
		int day = 0;
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			day = 6;
			break;
		case Calendar.TUESDAY:
			day = 1;
			break;
		case Calendar.WEDNESDAY:
			day = 2;
			break;
		case Calendar.THURSDAY:
			day = 3;
			break;
		case Calendar.FRIDAY:
			day = 4;
			break;
		case Calendar.SATURDAY:
			day = 5;
			break;
		}
		return day;
	}

	/**
	 * month is zero-based, like Calendar.MONTH.
	 */
	private boolean isToday(int day, int month, int year) {
		// get current day info, to check if view to inflate is today
		return (mCalendarToday.get(Calendar.MONTH) == month)
				&& (mCalendarToday.get(Calendar.YEAR) == year)
				&& (mCalendarToday.get(Calendar.DAY_OF_MONTH) == day);
	}

	/**
	 * A new cell is built on every call and v is never reused, so all styling below starts from
	 * the defaults set here.
	 */
	public View getView(int position, View v, ViewGroup parent) {
		CalendarTextView dayView = new CalendarTextView(mContext);
		// check view to set to show- days, titles, or dates from month
		// portions
		dayView.setGravity(Gravity.CENTER);
		dayView.setText(mItems.get(position));
		dayView.setBackgroundColor(Color.rgb(244,244,244));
		dayView.setTextColor(Color.BLACK);
		dayView.setTextSize(18f);
		dayView.setTypeface(null, Typeface.BOLD);
		boolean islastMonth = false;
		boolean isNextMonth = false;
		// Positions 0 to 6 are the titles; they get no click listener because the event block
		// below needs position > 6.
		if (position <= 6) {
			dayView.setHeight(mTitleHeight);
			dayView.setTextSize(12f);

		} else if (position <= mDaysLastMonth + 6) {
			// get days from last month
			// set background color
			dayView.setHeight(mDayHeight);
			dayView.setBackgroundResource(R.drawable.fundo);
			islastMonth = true;

		} else if (position <= mDaysShown - mDaysNextMonth) {
			// show inflated date from current month
			// calculate day
			int day = position - (mDaysLastMonth + 6);
			dayView.setHeight(mDayHeight);
			dayView.setBackgroundResource(R.drawable.fundo);
			// Today's cell is recorded as the current selection, so the first click on another day
			// restores its hoje background.
			if (isToday(day, mMonth, mYear)) {
				dayView.setBackgroundResource(R.drawable.hoje);
				lastBackGroundResource = dayView.getBackground();
				lastTextColor = dayView.getCurrentTextColor();
				lastView = dayView;
			}

		} else {
			// get days next month
			// set background color
			dayView.setHeight(mDayHeight);
			dayView.setBackgroundResource(R.drawable.fundo);
			isNextMonth = true;
		}

		// Previous-month cells never match either event branch, but they still get the plain
		// listener below.
		if (position > 6) {
			boolean isEvent = false;
			for (final EventoDate evDate : eventoDates) {

				// EventoDate months are one-based, so they are compared with mMonth + 1.
				if ((evDate.getYear() == mYear && evDate.getDay() == Integer
						.valueOf(mItems.get(position))
						&& evDate.getMonth() == mMonth + 1 && !islastMonth && !isNextMonth)) {

					if (!isToday(Integer.valueOf(mItems.get(position)),
							mMonth, mYear)) {
						dayView.setBackgroundResource(R.drawable.evento);
					} else {
						// Today with an event is drawn as selected, while the saved look is
						// hojesevento with black text, to be used once another day is clicked.
						dayView.setBackgroundResource(R.drawable.hojeselectevento);
						dayView.setTextColor(Color.WHITE);
						lastBackGroundResource = mContext.getResources().getDrawable(R.drawable.hojesevento);
						lastTextColor=Color.BLACK;
						lastView=dayView;
					}

					// When several EventoDates match, each new listener replaces the last, so the
					// last match in the list decides which events are shown.
					dayView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clicks do nothing unless HttpManager.isConnected returns true for
							// the view's context.
							if (HttpManager.isConnected(v.getContext())) {
								changeEvents(evDate.getEventos());
								if (lastView != null) {
									lastView.setBackgroundDrawable(lastBackGroundResource);
									lastView.setTextColor(lastTextColor);
								}
								// This view's look is saved before the highlight below is applied,
								// so a later click puts back its unselected look.
								lastBackGroundResource = v.getBackground();
								lastTextColor = ((TextView) v).getCurrentTextColor();
								lastView = (TextView) v;
								
								
								v.setBackgroundResource(R.drawable.hojeselectevento);
								((TextView) v).setTextColor(Color.WHITE);
							}
						}
					});

					isEvent = true;
				} else if (evDate.getYear() == (mMonth == 11 ? mYear + 1 : mYear)
						&& evDate.getDay() == Integer.valueOf(mItems
								.get(position))
						&& evDate.getMonth() == (mMonth + 1) % 12 + 1 && isNextMonth) {
					// A next-month cell matches an event of the following month (1-based), which
					// after December is January of the next year.
					dayView.setBackgroundResource(R.drawable.evento);
					// Same selection steps as the current-month listener, for a next-month day
					// that has events.
					dayView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (HttpManager.isConnected(v.getContext())) {
								
								changeEvents(evDate.getEventos());
								if (lastView != null) {
									lastView.setBackgroundDrawable(lastBackGroundResource);
									lastView.setTextColor(lastTextColor);
								}
								lastBackGroundResource = v.getBackground();
								lastTextColor = ((TextView) v).getCurrentTextColor();
								lastView = (TextView) v;								
								
								v.setBackgroundResource(R.drawable.hojeselectevento);
								((TextView) v).setTextColor(Color.WHITE);
							}
						}
					});

					isEvent = true;
				}

			}
			// Days without a match get a listener that fills the event list with an empty list and
			// uses the plain hojeselect highlight.
			if (!isEvent) {

				dayView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (HttpManager.isConnected(v.getContext())) {
							changeEvents(new ArrayList<Evento>());
							if (lastView != null) {
								lastView.setBackgroundDrawable(lastBackGroundResource);
								lastView.setTextColor(lastTextColor);
							}
							lastBackGroundResource = v.getBackground();
							lastTextColor = ((TextView) v).getCurrentTextColor();
							lastView = (TextView) v;							
							
							v.setBackgroundResource(R.drawable.hojeselect);
							((TextView) v).setTextColor(Color.WHITE);
						}
					}
				});
			}

		}

		return dayView;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Set once in populateMonth from the screen height and row count.
	 */
	public int getCalendarHeight() {
		return calendarHeight;
	}

	/**
	 * Each click builds a new CalendarEventsAdapter for the list found in the constructor, passing
	 * on the FragmentTransaction given to this adapter.
	 */
	public void changeEvents(ArrayList<Evento> eventos) {

		adapter = new CalendarEventsAdapter(mContext, eventos, fragmentTransaction);
		eventsCalendar.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	private static class ViewHolder {
		ListView eventsCalendar;
	}
}

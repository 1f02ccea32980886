/*
 * Shows a list of scheduled programmings, one row each with a title and an hour that slides to
 * mark whether the programming is active. Each getView call reads the row's active flag from
 * ProgrammingDatabase to place the hour. It also builds a ViewHolder whose click listener toggles
 * that flag. Turning a programming on writes the flag and sets a weekly repeating AlarmManager
 * broadcast to TimeAlarm, keyed by the programming id; turning it off writes the flag and cancels
 * that broadcast. When another active programming with a different emissora holds the same weekday
 * and hour, a dialog asks before replacing it.
 */
package com.quamevan.baseapplication.adapters;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.baseapplication.R;
import com.quamevan.baseapplication.db.ProgrammingDatabase;
import com.quamevan.baseapplication.model.Programming;
import com.quamevan.baseapplication.receiver.TimeAlarm;

import java.util.ArrayList;
import java.util.Calendar;

public class ProgrammingAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Programming> programmingList;
	private LayoutInflater inflater;

	public ProgrammingAdapter(Context context,
			ArrayList<Programming> programmings, DisplayMetrics dMetrics) {
		this.programmingList = programmings;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, and getItem returns null in the same cases
		// instead of throwing.
		return programmingList != null && !programmingList.isEmpty() ? programmingList.size() : 0;
	}

	@Override
	public Programming getItem(int position) {
		return programmingList != null && !programmingList.isEmpty() ? programmingList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		// A fresh view and holder are built on every call instead of reusing the passed-in view,
		// so each row's click listener is tied to the holder created here.
		Programming programming = programmingList.get(position);

		// The slide distance is 25 density-independent units, turned into pixels by getDPI.
		ViewHolder holder = new ViewHolder(programming, context, getDPI(25));

		view = inflater.inflate(R.layout.item_programming_list, null);

		holder.title = (TextView) view.findViewById(R.id.item_programming_title);
		holder.hour = (TextView) view.findViewById(R.id.txt_horario);
		holder.flipper = (LinearLayout) view.findViewById(R.id.flipper);
		holder.setAnimation();

		// The list entry may not carry the current active flag, so the stored record decides the
		// starting position: gravity right when active, none otherwise.
		ProgrammingDatabase pd = new ProgrammingDatabase(context);
		Programming programmingTemp = pd.getProgramming(programming);
		pd.close();

		if (programmingTemp != null && programmingTemp.getAtivo() != null && programmingTemp.getAtivo())
			holder.setRight();
		else
			holder.setLeft();

		view.setTag(holder);

		holder.title.setText(programming.getTitle());
		holder.hour.setText(programming.getHour());
		return view;
	}

	private static class ViewHolder {
		Context context;
		TranslateAnimation moveLefttoRight = null;
		TranslateAnimation moveRighttoLeft = null;
		TextView title;
		TextView hour;
		Programming programming;
		Programming temp;

		LinearLayout flipper;
		/**
		 * Set by agendarPrograma or removerAgendamento; a pending intent kept here lets a later
		 * removerAgendamento(null) cancel it without rebuilding one.
		 */
		AlarmManager am;
		PendingIntent pendingIntent;

		public ViewHolder(Programming programming, Context context, int translate) {
			this.programming = programming;
			this.context = context;
			// Horizontal slides between x 0 and translate pixels; fill-after keeps the hour at the
			// end position once the 300 ms animation ends.
			moveLefttoRight =  new TranslateAnimation(0, translate, 0, 0);
			moveRighttoLeft =  new TranslateAnimation(translate, 0, 0, 0);
			moveLefttoRight.setDuration(300);
			moveLefttoRight.setFillAfter(true);
			moveRighttoLeft.setDuration(300);
			moveRighttoLeft.setFillAfter(true);
		}

		public void setAnimation()
		{
			hour.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ProgrammingDatabase pd = new ProgrammingDatabase(context);
					// Reloads from the database so the toggle works on the latest active flag. The
					// field is replaced, and later scheduling uses this reloaded object. A row whose
					// record is gone (the stored programming was cleared) has nothing to toggle.
					Programming stored = pd.getProgramming(programming);
					pd.close();
					if (stored == null)
						return;
					programming = stored;

					// An active record is switched off: gravity is reset, the flag is written
					// false with the slide back, and this programming's alarm is cancelled.
					if (programming.getAtivo() != null && (programming.getAtivo() == null || programming.getAtivo())) {

						flipper.setGravity(Gravity.NO_GRAVITY);

						desativarProgramaDB(programming, true);
						removerAgendamento(null);

					} else {

						ProgrammingDatabase pd2 = new ProgrammingDatabase(context);
						// Looks for an active programming on the same weekday and hour; one from a
						// different emissora is a clash, while with none or the same emissora this
						// one is activated directly.
						temp = pd2.getProgrammingByWeekAndHourActive(programming.getWeekday(), programming.getHour());
						pd2.close();

						if (temp != null && temp.getAtivo() && !temp.getEmissora().equals(programming.getEmissora())) {

							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									// Replacing cancels the other programming's alarm and clears
									// its flag without animation, since the hour view here belongs
									// to this row, then activates and schedules this programming.
									case DialogInterface.BUTTON_POSITIVE:
										//Yes button clicked
										removerAgendamento(temp);
										desativarProgramaDB(temp, false);
										ativarProgramaDB(programming, true);
										agendarPrograma();
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										//No button clicked
										dialog.cancel();
										break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage("Já existe um programa agendado para este horário. Deseja substituir?")
							.setPositiveButton("Sim", dialogClickListener)
							.setNegativeButton("Não", dialogClickListener).show();

						} else {
							ativarProgramaDB(programming, true);
							agendarPrograma();
						}
					}
				}
			});

		}

		/**
		 * Sets the active flag on p and writes it to the database; animate slides this row's hour
		 * to the right.
		 */
		public void ativarProgramaDB(Programming p, boolean animate)
		{
			if (animate)
				hour.startAnimation(moveLefttoRight);

			p.setAtivo(true);

			ProgrammingDatabase pdd = new ProgrammingDatabase(context);
			pdd.updateProgramming(p);
			pdd.close();
		}

		public void desativarProgramaDB(Programming p, boolean animate)
		{
			if (animate)
				hour.startAnimation(moveRighttoLeft);

			p.setAtivo(false);

			ProgrammingDatabase pd = new ProgrammingDatabase(context);
			pd.updateProgramming(p);
			pd.close();
		}

		public void agendarPrograma()
		{
			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent intent = new Intent(context, TimeAlarm.class);
			intent.putExtra("PROGRAMMING", programming);

			// The request code is the programming id, so scheduling the same programming again
			// updates its one pending broadcast, and cancelling with that id finds it.
			pendingIntent = PendingIntent.getBroadcast(context, programming.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// getHour must be in H:M form; a value without a colon or with non-numeric parts
			// throws here.
			String[] horaMinute = programming.getHour().split(":");
			String hour = horaMinute[0];
			String minute = horaMinute[1];

			Calendar alarmDate = calculateAlarm(Integer.parseInt(hour), Integer.parseInt(minute), programming.getWeekday());

			if (alarmDate != null) {
				// Fires first at the computed date, then every seven days (7 × INTERVAL_DAY). No
				// alarm is set when the weekday code is not recognised.
				am.setRepeating(AlarmManager.RTC_WAKEUP, alarmDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
			}
		}

		/**
		 * Maps the weekday codes SEG to DOM onto Calendar day constants by exact, case-sensitive
		 * match; any other string gives null.
		 */
		private Calendar calculateAlarm(int hour, int minute, String dayOfWeek) {
			if (dayOfWeek.equals("SEG"))
				return getDateAlert(Calendar.MONDAY, hour, minute);
			else if (dayOfWeek.equals("TER"))
				return getDateAlert(Calendar.TUESDAY, hour, minute);
			else if (dayOfWeek.equals("QUA"))
				return getDateAlert(Calendar.WEDNESDAY, hour, minute);
			else if (dayOfWeek.equals("QUI"))
				return getDateAlert(Calendar.THURSDAY, hour, minute);
			else if (dayOfWeek.equals("SEX"))
				return getDateAlert(Calendar.FRIDAY, hour, minute);
			else if (dayOfWeek.equals("SAB"))
				return getDateAlert(Calendar.SATURDAY, hour, minute);
			else if (dayOfWeek.equals("DOM"))
				return getDateAlert(Calendar.SUNDAY, hour, minute);

			return null;
		}

		/**
		 * Returns today at hour:minute:00.000, moved forward to the next occurrence of the given
		 * Calendar day. Example: today is Wednesday (4) and the target is Monday (2). Since 2 < 4,
		 * it steps through Thursday, Friday, Saturday and Sunday and lands on Monday, five days
		 * later.
		 */
		public Calendar getDateAlert(int dayOfWeekToBeScheduled, int hour, int minute) {
			// +==============
			// + Get your time
			// +==============
			Calendar cReturn = Calendar.getInstance();
			cReturn.set(Calendar.HOUR_OF_DAY, hour);
			cReturn.set(Calendar.MINUTE, minute);
			cReturn.set(Calendar.SECOND, 0);
			cReturn.set(Calendar.MILLISECOND, 0);

			// +=====================
			// + Get the current day
			// +=====================
			Calendar today = Calendar.getInstance();

			if (today.get(Calendar.DAY_OF_WEEK) == dayOfWeekToBeScheduled) {
				// +====================================================
				// + Day matches: Now match hours and minutes to evaluate
				// + whether to set for today or for next week
				// +====================================================

				int nowHour = today.get(Calendar.HOUR_OF_DAY);
				int nowMinute = today.get(Calendar.MINUTE);

				// An equal minute counts as passed, so 10:00 set at 10:00 today goes a week ahead.
				// One day is added first so the loop, which compares against today's weekday,
				// stops seven days later.
				if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
					// +===========================
					// + Set the alarm for one week
					// +===========================
					cReturn.add(Calendar.DAY_OF_YEAR, 1);
					while (today.get(Calendar.DAY_OF_WEEK) != cReturn.get(Calendar.DAY_OF_WEEK)) {
						cReturn.add(Calendar.DAY_OF_WEEK, 1);
					}
				}
			} else if (dayOfWeekToBeScheduled < today.get(Calendar.DAY_OF_WEEK)) {
				// +========================================================
				// + Day to be scheduled already occurred this week - it
				// + will occur next week
				// +========================================================
				cReturn.add(Calendar.DAY_OF_YEAR, 1);
				while (dayOfWeekToBeScheduled != cReturn.get(Calendar.DAY_OF_WEEK)) {
					cReturn.add(Calendar.DAY_OF_WEEK, 1);
				}
			} else if (dayOfWeekToBeScheduled > today.get(Calendar.DAY_OF_WEEK)) {
				// +===============================================
				// + Day to be scheduled is later this week - it
				// + will occur somewhere later this week
				// +===============================================
				cReturn.add(Calendar.DAY_OF_YEAR, 1);
				while (dayOfWeekToBeScheduled != cReturn.get(Calendar.DAY_OF_WEEK)) {
					cReturn.add(Calendar.DAY_OF_WEEK, 1);
				}
			}
			return cReturn;
		}

		/**
		 * With t given, cancels t's alarm by rebuilding an intent with its id; extras are not
		 * needed because intent matching ignores them. With null, cancels the pending intent held
		 * here, or rebuilds one for this programming's id.
		 */
		public void removerAgendamento(Programming t)
		{
			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			if (t != null)
			{
				Intent intent = new Intent(context, TimeAlarm.class);

				pendingIntent = PendingIntent.getBroadcast(context, t.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(pendingIntent);
			}
			else 
			{
				if (pendingIntent != null)
				{
					am.cancel(pendingIntent);
				}
				else
				{
					Intent intent = new Intent(context, TimeAlarm.class);

					pendingIntent = PendingIntent.getBroadcast(context, programming.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
					am.cancel(pendingIntent);
				}
			}
		}

		/**
		 * Gravity positions the hour inside the flipper: none for inactive, right for active.
		 */
		public void setLeft()
		{
			flipper.setGravity(Gravity.NO_GRAVITY);
		}
		public void setRight()
		{
			flipper.setGravity(Gravity.RIGHT);
		}
	}

	public ArrayList<Programming> getProgrammings() {
		return programmingList;
	}

	public void setProgrammings(ArrayList<Programming> programmings) {
		this.programmingList = programmings;
	}

	/**
	 * Converts dp to pixels as value × densityDpi / 160 with integer division, so 25 at 480 dpi
	 * gives 75. The context must be an Activity, or the cast throws.
	 */
	public int getDPI(int value)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return ((value * displayMetrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
	}

}

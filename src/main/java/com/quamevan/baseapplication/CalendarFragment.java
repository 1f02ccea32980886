/*
 * Shows a month calendar grid as the header of a pull-to-refresh event list, starting on today's
 * month and showing today's events. Events arrive as a serializable list under "EVENTOS" in the
 * fragment arguments. A new MonthAdapter is built for each month change and refresh, and its
 * calendar height sizes the header. The arrows move between months, and the previous arrow is
 * disabled on today's month, so browsing never goes earlier than it. The top-bar button built here
 * returns to today, and refresh reuses that path through performClick.
 */
package com.quamevan.baseapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.baseapplication.adapters.MonthAdapter;
import com.quamevan.baseapplication.model.EventoDate;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.widget.PullToRefreshListView;
import com.quamevan.baseapplication.widget.TopBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarFragment extends Fragment implements View.OnClickListener, PullToRefreshListView.OnRefreshListener {

    public static final String TAG = "CalendarActivity";
    private GridView calendar;

    private TextView txtCurrentMonth;

    private ImageView nextMonth;

    private ImageView previousMonth;

    private ListView eventsCalendar;

    private ArrayList<EventoDate> eventoDates;

    private ProgressDialog progress;

    int containerControlHeight;

    int containerMainHeight;

    int calendarHeight;

    private LinearLayout lView;

    private ImageView btnHomeTop;

    /**
     * Fixed when the fragment is constructed; every "today" comparison uses this instant.
     */
    private GregorianCalendar today = new GregorianCalendar();

    /**
     * Zero-based like Calendar.MONTH (0 to 11), so it indexes monthOfYear directly.
     */
    private int currentMonth = today.get(Calendar.MONTH);

    private int currentYear = today.get(Calendar.YEAR);

    private MonthAdapter adapter;

    private Context context;

    private final String[] monthOfYear = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shown as soon as the fragment is created and dismissed in the posted runnable once the
        // calendar header is in place.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Carregando...");
        progress.show();

        if (getArguments() != null) {
            // Unchecked cast; eventoDates must be set before setEventToday runs, since that method
            // loops over it.
            eventoDates = (ArrayList<EventoDate>) getArguments().getSerializable("EVENTOS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        context = view.getContext();

        // initWidgets must come first, because initListeners and init use the views it finds.
        initWidgets(view);
        initListeners();

        init();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because it becomes a list header; its layout params are set in
        // the posted runnable.
        lView = (LinearLayout) inflater.inflate(R.layout.calendario_app, null);

        adapter = new MonthAdapter(getActivity(), this.currentMonth, this.currentYear, getResources().getDisplayMetrics(), eventoDates, getActivity().getSupportFragmentManager().beginTransaction());

        calendar = (GridView) lView.findViewById(R.id.events_calendar);
        calendar.setAdapter(adapter);

        // Posting defers the header setup until the list has been attached and the current
        // main-thread work has finished.
        eventsCalendar.post(new Runnable() {

            @Override
            public void run() {

                Log.v("PLAYER", "calendar.getHeight(): " + adapter.getCalendarHeight());


                // The header's height comes from the adapter, so the list row is sized to fit the
                // grid.
                lView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, adapter.getCalendarHeight()));


                // The header is added before setAdapter because older ListView versions reject
                // headers added after an adapter is set.
                eventsCalendar.addHeaderView(lView);

                // An empty string adapter gives the list no rows of its own.
                eventsCalendar.setAdapter(new ArrayAdapter<String>(getView().getContext(),
                        android.R.layout.simple_list_item_1, new String[]{}));


                setEventToday();

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

            }

        });


    }

    @Override
    public void onResume() {
        super.onResume();

        TopBar.getInstance().setTopTitle("EVENTOS");
        TopBar.getInstance().clearLinearLayoutTopBarButtons();
        // Re-added on every resume because the shared top bar was just cleared.
        TopBar.getInstance().addViewToLinearLayoutTopBarButtons(btnHomeTop);

        ConfigManager configManager = new ConfigManager(context);
        String emissora = configManager.getLocalName();

        // No calendar page view is sent when the local name is null.
        if (emissora != null) {
            AnalyticsTracker.sendView(getString(R.string.tracker_eventos_calendario, emissora));
        }

    }

    private void init() {
        // Every opening starts on today's month and year, as the disabled previous arrow and
        // today's events assume; the one registered fragment keeps the month it was left on.
        this.currentMonth = today.get(Calendar.MONTH);
        this.currentYear = today.get(Calendar.YEAR);
        this.txtCurrentMonth.setText(monthOfYear[this.currentMonth] + " " + this.currentYear);
    }

    private void initWidgets(View view) {
        this.txtCurrentMonth = (TextView) view.findViewById(R.id.current_month);
        this.nextMonth = (ImageView) view.findViewById(R.id.img_next_month);
        this.previousMonth = (ImageView) view.findViewById(R.id.img_previous_month);

        // Starts disabled because the view opens on today's month; onClick enables it only after
        // moving forward.
        previousMonth.setImageDrawable(null);
        previousMonth.setEnabled(false);

        this.btnHomeTop = new ImageButton(view.getContext());
        this.btnHomeTop.setImageResource(R.drawable.hoje_botao);
        this.btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
        this.btnHomeTop.setMinimumHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.btnHomeTop.setMinimumWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // This fixed id lets onClick recognise the button, which has no layout id.
        this.btnHomeTop.setId(102);

        this.eventsCalendar = (ListView) view.findViewById(R.id.lst_calendar_events);
        ((PullToRefreshListView) this.eventsCalendar).setOnRefreshListener(this);
    }

    private void initListeners() {
        // onHiddenChanged calls this again; setting a listener replaces the previous one, so
        // clicks are not handled twice.
        this.nextMonth.setOnClickListener(this);
        this.previousMonth.setOnClickListener(this);
        this.btnHomeTop.setOnClickListener(this);
    }

    /**
     * Clears the event list, then performClick runs the today branch of onClick, which shows
     * today's events and replaces this.adapter again.
     */
    private void refresh() {
        this.adapter = new MonthAdapter(getActivity(), this.currentMonth, this.currentYear, getResources().getDisplayMetrics(), eventoDates, getActivity().getSupportFragmentManager().beginTransaction());
        lView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, adapter.getCalendarHeight()));
        calendar.setAdapter(this.adapter);
        adapter.changeEvents(new ArrayList<>());
        btnHomeTop.performClick();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.img_previous_month) {
            // Example: from January (0), previous goes to December (11) of the year before.
            if (this.currentMonth > 0) {
                this.currentMonth--;
            } else {
                this.currentMonth = 11;
                this.currentYear--;
            }

            // Arriving back at today's month disables the previous arrow and shows today's events;
            // any other month clears the events.
            if (this.currentMonth == today.get(Calendar.MONTH) && this.currentYear == today.get(Calendar.YEAR)) {
                previousMonth.setImageDrawable(null);
                previousMonth.setEnabled(false);
                setEventToday();
            } else {
                adapter.changeEvents(new ArrayList<>());
            }

        } else if (v.getId() == R.id.img_next_month) {
            // Example: from December (11), next goes to January (0) of the following year.
            if (this.currentMonth < 11) {
                this.currentMonth++;
            } else {
                this.currentMonth = 0;
                this.currentYear++;
            }
            previousMonth.setImageDrawable(getResources().getDrawable(R.drawable.calendar_prev));
            previousMonth.setEnabled(true);
            adapter.changeEvents(new ArrayList<>());
        } else if (v.getId() == btnHomeTop.getId()) {
            this.currentMonth = today.get(Calendar.MONTH);
            this.currentYear = today.get(Calendar.YEAR);

            previousMonth.setImageDrawable(null);
            previousMonth.setEnabled(false);

            setEventToday();
        }
        // Both branches keep currentMonth between 0 and 11, so this index stays in range.
        this.txtCurrentMonth.setText(monthOfYear[this.currentMonth] + " " + this.currentYear);


        // A new adapter is built for the chosen month, and the header height is read again from
        // it.
        this.adapter = new MonthAdapter(getActivity(), this.currentMonth, this.currentYear, getResources().getDisplayMetrics(), eventoDates, getActivity().getSupportFragmentManager().beginTransaction());
        lView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, adapter.getCalendarHeight()));
        calendar.setAdapter(this.adapter);
        adapter.notifyDataSetChanged();


    }


    private void setEventToday() {
        for (EventoDate evDate : eventoDates) {

            // EventoDate months are one-based while Calendar.MONTH is zero-based, hence the +1;
            // for example March is MONTH 2 and matches getMonth() 3. Only the first matching date
            // is used.
            if ((evDate.getYear() == today.get(Calendar.YEAR)) && (evDate.getDay() == today.get(Calendar.DAY_OF_MONTH)) && (evDate.getMonth() == today.get(Calendar.MONTH) + 1)) {
                adapter.changeEvents(evDate.getEventos());
                break;
            }
        }
    }


    @Override
    public void onRefresh() {
        if (getArguments() != null) {
            // Re-reads the list from the arguments so the refresh works with the latest events
            // stored there.
            eventoDates = (ArrayList<EventoDate>) getArguments().getSerializable("EVENTOS");
        }

        refresh();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, re-registering the same click listeners.
        initListeners();
        if (!hidden) {

            onResume();
            // containsKey keeps eventoDates unchanged when the arguments lack the key.
            if (getArguments() != null && getArguments().containsKey("EVENTOS")) {
                eventoDates = (ArrayList<EventoDate>) getArguments().getSerializable("EVENTOS");
            }
            refresh();

        } else {

            // The activity layout must contain container_share, or setVisibility throws on a null
            // view.
            LinearLayout containerShare = (LinearLayout) getActivity().findViewById(R.id.container_share);

            containerShare.setVisibility(View.GONE);
        }

    }

}

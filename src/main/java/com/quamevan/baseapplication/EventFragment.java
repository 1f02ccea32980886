/*
 * Lists upcoming events grouped by date and opens a calendar screen from the top bar.
 * LoadEventsTask fetches the events feed and the calendar feed in one background run when online.
 * onPostExecute sorts the events by date and flattens them into Date headers, each followed by
 * that date's Evento items, for EventsAdapter. The task is kept in a field so onPause can cancel
 * an unfinished load and onResume can restart it. The calendar button passes the calendar list to
 * the "CALENDAR" screen.
 */
package com.quamevan.baseapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.EventsAdapter;
import com.quamevan.baseapplication.model.Evento;
import com.quamevan.baseapplication.model.EventoDate;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ArraySort;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.util.ScreenManager;
import com.quamevan.baseapplication.widget.TopBar;
import com.quamevan.baseapplication.xml.EventsXmlParser;

import java.util.ArrayList;
import java.util.Date;

public class EventFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

	public static final String TAG = "EventActivity";
	private Context context;
	private ListView eventsList;

	private ImageView btnHomeTop;
	private boolean showLoadingDialog = true;
	private ConfigManager configManager = null;

	private String urlEventosCalendar;
	private ArrayList<EventoDate> eventoDates;
	/**
	 * Written on the background thread in doInBackground and read by onClick; it is null until a
	 * connected run has parsed the calendar feed.
	 */
	private ArrayList<EventoDate> eventoDatesCalendar;

	/**
	 * Held so onPause can cancel it while it runs. A cancelled AsyncTask never reaches
	 * onPostExecute: onCancelled closes its dialog and onResume starts the load again.
	 */
	AsyncTask<String, Integer, ArrayList<EventoDate>> task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.eventos, container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context = view.getContext();
		configManager = new ConfigManager(context);
		// Starting the task before initWidgets is harmless, because onPostExecute, which uses
		// eventsList, runs on the main thread only after onViewCreated returns.
		init();
		initWidgets(view);
		initListeners();
	}	

	@Override
	public void onResume() {
		super.onResume();
		TopBar.getInstance().setTopTitle("EVENTOS");
		TopBar.getInstance().clearLinearLayoutTopBarButtons();
		TopBar.getInstance().addViewToLinearLayoutTopBarButtons(btnHomeTop);

		String emissora = configManager.getLocalName();
		if (emissora != null) {
			AnalyticsTracker.sendView(getString(R.string.tracker_eventos,emissora));
		}	
		// Trace: onViewCreated has already set task, so the first onResume does not load again. A
		// finished task stays in the field, so returning later does not reload; only a pause
		// during loading clears it, and then this starts a fresh load.
		if (task == null) {
			init();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only an unfinished task is cancelled, with interruption allowed; a finished one stays so
		// that onResume skips reloading.
		if(task != null && task.getStatus() != AsyncTask.Status.FINISHED){
			task.cancel(true);
			task = null;
		}
	}

	private void init() {
		String url_Eventos = configManager.getConfigValueForKey("url_eventos");
		// Stored in a field because doInBackground reads it for the second fetch.
		urlEventosCalendar = configManager.getConfigValueForKey("url_eventos_calendar");
		task = new LoadEventsTask().execute(url_Eventos);
	}

	private class LoadEventsTask extends AsyncTask<String, Integer, ArrayList<EventoDate>> {

		private boolean success = true;
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			if (showLoadingDialog) {
				progress = new ProgressDialog(context);
				progress.setMessage("Carregando...");
				progress.show();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<EventoDate> doInBackground(String... params) {
			ArrayList<EventoDate> eventos = null;
			if (HttpManager.isConnected(getContext())) {
				eventos = EventsXmlParser.parse(context, params[0]);
				// The calendar list is fetched in the same run and stored directly. It stays null
				// when offline or when its feed fails; the calendar screen then gets an empty list.
				eventoDatesCalendar = EventsXmlParser.parse(context, urlEventosCalendar);
			} 
			return eventos;
		}

		@Override
		protected void onPostExecute(ArrayList<EventoDate> result) {
			
			// A null result means being offline or a failed parse; a toast shows, and the list
			// keeps whatever adapter it had.
			if (success && result != null) {
				if(!result.isEmpty()){
					ArraySort.ordenarEventosPorData(result);
					// Example: two dates with two events and one event become five rows, and the
					// adapter receives both Date and Evento items.
					EventsAdapter adapter = new EventsAdapter(context,getAllEvents(result),getFragmentManager());
					eventsList.setAdapter(adapter);
					eventoDates = result;
					initListeners();
				}else{
					// An empty feed shows a single text row with the not-found message instead of
					// an empty list.
					ArrayList<Object> arrayEvents = new ArrayList<Object>();
					arrayEvents.add(getString(R.string.msg_event_notfound));
					EventsAdapter adapter = new EventsAdapter(context,arrayEvents,getFragmentManager());
					eventsList.setAdapter(adapter);
				}	
			} else {
				Toast.makeText(context, getString(R.string.msg_error_loading_events), Toast.LENGTH_SHORT).show();
			}
			if (showLoadingDialog) {
				progress.dismiss();
			}else{
				showLoadingDialog = true;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// A task cancelled before onPreExecute has run has no dialog, hence the null check.
			if (progress != null) {
				progress.dismiss();
			}
		}
	}

	private void initWidgets(View view) {
		eventsList = (ListView) view.findViewById(R.id.lst_eventos);

		btnHomeTop = new ImageButton(context);
		btnHomeTop.setImageResource(R.drawable.calendario_botao);
		btnHomeTop.setBackgroundColor(Color.TRANSPARENT);
		btnHomeTop.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		btnHomeTop.setMinimumWidth(LayoutParams.WRAP_CONTENT);
		// onClick does not check this id.
		btnHomeTop.setId(102);

	}
	private void initListeners(){
		eventsList.setOnItemClickListener(this);
		btnHomeTop.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	/**
	 * Example: dates D1 with [A, B] and D2 with [C] give [D1, A, B, D2, C], in the order already
	 * set by the sort.
	 */
	private ArrayList<Object> getAllEvents(ArrayList<EventoDate> eventos){
		ArrayList<Object> arrayObject = new ArrayList<Object>();
		for (EventoDate eventoDate : eventos) {
			Date date = eventoDate.getDate();
			arrayObject.add(date);
			ArrayList<Evento> eventosObject = eventoDate.getEventos();
			for (Evento evento : eventosObject) {
				arrayObject.add(evento);
			}
		}
		return arrayObject;
	}

	@Override
	public void onClick(View arg0) {
		// This listener is registered only on the calendar button, so the view is not checked. A
		// missing calendar list is sent as an empty one.
		FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("EVENTOS", eventoDatesCalendar != null ? eventoDatesCalendar : new ArrayList<EventoDate>());
		ScreenManager.getInstance().showFragment(transaction, "CALENDAR", bundle);
		
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// When shown again, the top bar and listeners are restored and the events load again,
		// because hiding and showing do not call onResume.
		if (!hidden) {
			onResume();
			initListeners();
			init();
		}else{
			((LinearLayout)this.getActivity().findViewById(R.id.container_share)).setVisibility(View.GONE);
		}
	}
}

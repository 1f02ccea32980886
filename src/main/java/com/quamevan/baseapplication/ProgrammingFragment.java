/*
 * Shows a station's programme schedule one weekday at a time. Each load runs a background task
 * that fetches and parses the schedule from a URL kept in ConfigManager. It then syncs
 * ProgrammingDatabase day by day, filters the stored rows to the day code in `filtered`, and hands
 * them to the list adapter. The `task` field ties loading to the lifecycle: onPause cancels an
 * unfinished load and clears it, and onResume starts a new load only when it is null. The seven
 * weekday buttons share one highlight, which changeButtonBackground moves from lastWeekDaySelected
 * to the chosen button.
 */
package com.quamevan.baseapplication;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quamevan.baseapplication.adapters.ProgrammingAdapter;
import com.quamevan.baseapplication.db.ProgrammingDatabase;
import com.quamevan.baseapplication.model.Programming;
import com.quamevan.baseapplication.receiver.TimeAlarm;
import com.quamevan.baseapplication.util.AnalyticsTracker;
import com.quamevan.baseapplication.util.ConfigManager;
import com.quamevan.baseapplication.util.HttpManager;
import com.quamevan.baseapplication.widget.TopBar;
import com.quamevan.baseapplication.xml.ProgrammingXmlParser;

import java.util.ArrayList;
import java.util.Calendar;

/*
Controle do fragmento que apresenta a programacao do servidor para a estação
 */
public class ProgrammingFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "ProgrammingActivity";

    private ListView programmingListView;
    private Button btnMonday;
    private Button btnTuesday;
    private Button btnWednesday;
    private Button btnThursday;
    private Button btnFriday;
    private Button btnSaturday;
    private Button btnSunday;
    /**
     * Never set to false in the code shown; when it is false, onPostExecute sets it back to true
     * instead of dismissing a dialog.
     */
    private boolean showLoadingDialog = true;
    private Context context;
    /**
     * Written by doInBackground and kept between loads, so an offline load returns the last parsed
     * list, or null before any parse.
     */
    private ArrayList<Programming> programmingList = null;
    private ProgrammingAdapter adapter = null;
    private CharSequence[] daysOfWeek;
    /**
     * Day code compared with Programming.getWeekday, trimmed and ignoring case; "SEG" holds only
     * until setDayOfWeek writes today's code.
     */
    private String filtered = "SEG";
    /**
     * True only for the first read of the stored flag, because verifySharedPrefs writes false as
     * soon as it reads true.
     */
    private boolean firstAccess = false;
    private ConfigManager configManager = null;
    /**
     * Stays -1 unless the arguments carry "radio"; onResume compares it with 111, 112 and 113.
     */
    private int radio = -1;
    /**
     * Starts at btnMonday in initWidgets, so changeButtonBackground always has a previous button
     * to clear.
     */
    private Button lastWeekDaySelected;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // configManager must exist before verifySharedPrefs reads the first-access flag on the
        // next line.
        configManager = new ConfigManager(context);

        // Sets firstAccess here, before onViewCreated decides whether to show the first-access
        // dialog.
        verifySharedPrefs();

        if(getArguments() != null){
            radio = getArguments().getInt("radio", -1);
        }

        return inflater.inflate(R.layout.programming, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = view.getContext();
        configManager = new ConfigManager(context);
        // Day codes that verifyProgrammingList walks through to sync each day separately.
        daysOfWeek = getResources().getStringArray(R.array.daysofweek_values);

        // Starts the load before widgets are bound. onPostExecute is posted to the main thread and
        // runs after this method returns, so programmingListView and filtered are set by then.
        init();
        initWidgets(view);
        initListeners();
        // Runs after initWidgets because changeButtonBackground needs the buttons and
        // lastWeekDaySelected bound.
        setDayOfWeek();

        if (firstAccess) {
            firstAccessMessage();
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onResume() {
        super.onResume();

        // TopBar is a shared singleton, so the title is set and its buttons cleared every time
        // this fragment resumes.
        TopBar.getInstance().setTopTitle("PROGRAMAÇÃO");

        TopBar.getInstance().clearLinearLayoutTopBarButtons();

        String emissora = configManager.getLocalName();

        if (radio == 111) {
            TopBar.getInstance().setTopTitleColor(Color.BLACK);
        }

        // Analytics is sent only when a local name is stored. For radio 111, 112 and 113 the
        // tracker string is formatted with the day code alone; otherwise it gets the station name
        // and the day code, which is why the format lint warning is suppressed.
        if (emissora != null) {
            if (radio == 111 || radio == 112 || radio == 113) {
                AnalyticsTracker.sendView(getString(R.string.tracker_programming, filtered.toLowerCase()));
            }else{
                AnalyticsTracker.sendView(getString(R.string.tracker_programming, emissora, filtered.toLowerCase()));
            }
        }
        // A load that onPause cancelled starts again.
        if (task == null) {
            init();
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, in the default time zone, to a day code and its button; for
     * example Calendar.WEDNESDAY highlights btnWednesday and sets "QUA".
     */
    private void setDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        if (day == Calendar.SUNDAY) {
            changeButtonBackground(btnSunday);
            filtered = "DOM";
        } else if (day == Calendar.MONDAY) {
            changeButtonBackground(btnMonday);
            filtered = "SEG";
        } else if (day == Calendar.TUESDAY) {
            changeButtonBackground(btnTuesday);
            filtered = "TER";
        } else if (day == Calendar.WEDNESDAY) {
            changeButtonBackground(btnWednesday);
            filtered = "QUA";
        } else if (day == Calendar.THURSDAY) {
            changeButtonBackground(btnThursday);
            filtered = "QUI";
        } else if (day == Calendar.FRIDAY) {
            changeButtonBackground(btnFriday);
            filtered = "SEX";
        } else if (day == Calendar.SATURDAY) {
            changeButtonBackground(btnSaturday);
            filtered = "SAB";
        }
    }

    private void verifySharedPrefs() {
        //verifica se é o primeiro acesso do usuário à tela de Programacao
        if (configManager == null) {
            configManager = new ConfigManager(getActivity());
        }
        // The default of true covers a missing key, so the first call returns true and stores
        // false; every later call returns false.
        firstAccess = configManager.getBooleanConfigValueForKey("firstAcessProgramming", true);
        if (firstAccess) {
            configManager.setBooleanConfigValueForKey("firstAcessProgramming", false);
        }
    }

    private void firstAccessMessage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Inflated with no parent, so the dialog supplies the container for the first-access
        // layout.
        View view = LayoutInflater.from(context).inflate(R.layout.programming_first_access, null);
        dialog.setView(view);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialog) dialog).getButton(which).setVisibility(View.INVISIBLE);
            }
        });
        dialog.show();
    }

    private void init() {
        // The URL is read again on every load, so a changed config value takes effect on the next
        // load.
        String url_programming = configManager.getConfigValueForKey("url_programming");
        /*Iniciando a AsyncTask que vai carregar a programação principal*/
        task = new LoadProgrammingTask().execute(url_programming);
    }

    /**
     * Null after onPause cancels a load; a finished task stays set, so an ordinary pause and
     * resume does not reload.
     */
    AsyncTask<String, Integer, ArrayList<Programming>> task;

    /*AsyncTask que vai ser reponsável por preencher a lista de programação*/
    private class LoadProgrammingTask extends AsyncTask<String, Integer, ArrayList<Programming>> {
        private boolean success = true;
        /**
         * Created only when showLoadingDialog is true, which is why onCancelled checks it for
         * null.
         */
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            if (showLoadingDialog) {
                this.progress = new ProgressDialog(context);
                this.progress.setMessage("Carregando...");
                this.progress.show();
            }
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Programming> doInBackground(String... params) {
            // Runs on a worker thread. When offline, the returned list is the one left by an
            // earlier load, or null.
            if (HttpManager.isConnected(getContext())) {
                programmingList = ProgrammingXmlParser.parse(context, params[0]);
            }
            return programmingList;
        }

        @Override
        protected void onPostExecute(ArrayList<Programming> result) {
            if (success) {
                ArrayList<Programming> programmingsList = new ArrayList<>();
                // A null result leaves programmingsList empty, so the adapter below clears the
                // list view instead of keeping old rows.
                if (result != null) {
                    // On first access every parsed entry is tagged with the local station name and
                    // inserted, opening and closing a database per entry; both branches then sync
                    // and filter in the same way.
                    if (firstAccess) {

                        for (Programming programming : result) {
                            ProgrammingDatabase programmingDatabase = new ProgrammingDatabase(context);
                            programming.setEmissora(configManager.getLocalName());
                            programmingDatabase.insertProgramming(programming);
                            programmingDatabase.close();
                        }

                        programmingsList = verifyProgrammingList(result);
                        // Narrows the synced, stored rows to the day currently held in `filtered`.
                        programmingsList = filteredByWeekday(programmingsList, filtered);

                    } else {
                        programmingsList = verifyProgrammingList(result);
                        programmingsList = filteredByWeekday(programmingsList, filtered);
                    }
                } else {
                    System.out.println("Programming is null");
                }
                adapter = new ProgrammingAdapter(context, programmingsList, context.getResources().getDisplayMetrics());
                programmingListView.setAdapter(adapter);
                programmingListView.invalidateViews();
            } else {
                Toast.makeText(context, getString(R.string.msg_error_loading_programming), Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed only if this task created one.
            if (showLoadingDialog) {
                progress.dismiss();
            } else {
                showLoadingDialog = true;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * A tap moves the highlight, stores the day code and starts a full reload (fetch, sync,
     * filter) instead of refiltering the rows already shown.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_monday) {
            changeButtonBackground(btnMonday);
            filtered = "SEG";
        } else if (v.getId() == R.id.btn_tuesday) {
            changeButtonBackground(btnTuesday);
            filtered = "TER";
        } else if (v.getId() == R.id.btn_wednasday) {
            changeButtonBackground(btnWednesday);
            filtered = "QUA";
        } else if (v.getId() == R.id.btn_thursday) {
            changeButtonBackground(btnThursday);
            filtered = "QUI";
        } else if (v.getId() == R.id.btn_friday) {
            changeButtonBackground(btnFriday);
            filtered = "SEX";
        } else if (v.getId() == R.id.btn_saturday) {
            changeButtonBackground(btnSaturday);
            filtered = "SAB";
        } else if (v.getId() == R.id.btn_sunday) {
            changeButtonBackground(btnSunday);
            filtered = "DOM";
        }
        // Reads the flag again; after the first visit it is false, so this load skips the
        // first-access inserts.
        verifySharedPrefs();
        init();
    }

    // Destaca o botão do dia da semana selecionado
    public void changeButtonBackground(Button button) {
        // The old highlight is cleared first; tapping the selected button again clears it and then
        // sets it back.
        lastWeekDaySelected.setBackgroundDrawable(null);
        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.data_selecionada));

        lastWeekDaySelected = button;
    }

    private void initWidgets(View view) {
        programmingListView = (ListView) view.findViewById(R.id.lst_programming);
        btnMonday = (Button) view.findViewById(R.id.btn_monday);
        btnTuesday = (Button) view.findViewById(R.id.btn_tuesday);
        btnWednesday = (Button) view.findViewById(R.id.btn_wednasday);
        btnThursday = (Button) view.findViewById(R.id.btn_thursday);
        btnFriday = (Button) view.findViewById(R.id.btn_friday);
        btnSaturday = (Button) view.findViewById(R.id.btn_saturday);
        btnSunday = (Button) view.findViewById(R.id.btn_sunday);

        // Matches the initial "SEG" value of filtered.
        lastWeekDaySelected = btnMonday;
    }

    private void initListeners() {
        // All seven buttons go to this fragment's onClick, which tells them apart by view id.
        btnMonday.setOnClickListener(this);
        btnTuesday.setOnClickListener(this);
        btnWednesday.setOnClickListener(this);
        btnThursday.setOnClickListener(this);
        btnFriday.setOnClickListener(this);
        btnSaturday.setOnClickListener(this);
        btnSunday.setOnClickListener(this);
    }

    /**
     * Same load as init; onHiddenChanged uses it when the fragment is shown again.
     */
    private void refresh() {
        String url_programming = configManager.getConfigValueForKey("url_programming");
        task = new LoadProgrammingTask().execute(url_programming);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only an unfinished task is cancelled and cleared, so onResume restarts just a load that
        // was cut short.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so that task does
            // not update the list; onCancelled closes its dialog and onResume loads again.
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Opened at the start of verifyProgrammingList and closed at its end.
     */
    private ProgrammingDatabase programmingDatabase;

    /**
     * Syncs stored entries with parsed ones, day by day. A day is replaced when the stored and
     * parsed lists differ in size (a day with nothing stored for the station takes the parsed
     * entries), or when an entry at the same position differs in hour or title, trimmed and
     * ignoring case. Returns the stored list as it is after the replacements.
     */
    private ArrayList<Programming> verifyProgrammingList(ArrayList<Programming> programmingsXml) {
        // The connection stays open through every delete and insert below and is closed before
        // returning.
        programmingDatabase = new ProgrammingDatabase(context);
        ConfigManager configManager = new ConfigManager(context);

        // filtra por emissora
        ArrayList<Programming> programmingsLocal;
        // When getRadio() is not 112, only rows whose station matches the local name are compared;
        // for 112 all stored rows are used.
        if (configManager.getRadio() != 112) {
            ArrayList<Programming> listByEmissora = programmingDatabase.selectAll();
            programmingsLocal = filteredByEmissora(listByEmissora);
        } else {
            programmingsLocal = programmingDatabase.selectAll();
        }

        ArrayList<Programming> programmingsXmlList = null;

        // filtra por dia da semana e compara
        for (final CharSequence charSequence : daysOfWeek) {
            ArrayList<Programming> programmingsDayOfWeek = filteredByWeekday(programmingsLocal, charSequence.toString());
            programmingsXmlList = filteredByWeekday(programmingsXml, charSequence.toString());

            // A size mismatch replaces the day without comparing entries; for example 5 stored and
            // 6 parsed entries for "TER" mark that day changed.
            boolean changeData = programmingsDayOfWeek.size() != programmingsXmlList.size();

            if (programmingsDayOfWeek != null && programmingsXmlList != null) {

                if (programmingsDayOfWeek.size() == programmingsXmlList.size()) {

                    // Entries are compared by position, so the same entries in a different order
                    // count as a change; "08:00" and " 08:00 " match after trim.
                    for (int index = 0; index < programmingsDayOfWeek.size(); index++) {
                        Programming programmingLocal = programmingsDayOfWeek.get(index);
                        Programming programmingXml = programmingsXmlList.get(index);

                        if(!programmingLocal.getHour().trim().equalsIgnoreCase(programmingXml.getHour().trim())){
                            changeData = true;
                            break;
                        }

                        if (!programmingLocal.getTitle().trim().equalsIgnoreCase(programmingXml.getTitle().trim())) {
                            changeData = true;
                            break;
                        }
                    }
                }
            }

            // se houver diferença, cancela os alarmes e remove a programação local do dia
            if (changeData) {
                for (Programming programmingLocal : programmingsDayOfWeek) {
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, TimeAlarm.class);
                    // Looks up the broadcast keyed by the entry id with a TimeAlarm intent, so
                    // cancel removes the alarm set for that stored entry before its row is
                    // deleted.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, programmingLocal.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (pendingIntent != null) {
                        am.cancel(pendingIntent);
                    }
                    programmingDatabase.delete(programmingLocal);
                }

                // insere a programação nova do xml no banco
                for (Programming programmingXml : programmingsXmlList) {
                    // Tagging with the local name lets filteredByEmissora find these rows on the
                    // re-read below.
                    programmingXml.setEmissora(configManager.getLocalName());
                    programmingDatabase.insertProgramming(programmingXml);
                }
            }
        }

        // Read again, so a replaced day shows its new entries.
        programmingsLocal = configManager.getRadio() != 112 ? filteredByEmissora(programmingDatabase.selectAll()) : programmingDatabase.selectAll();
        programmingDatabase.close();

        return programmingsLocal;
    }

    // Filtra a programacao por dia da semana
    private ArrayList<Programming> filteredByWeekday(ArrayList<Programming> programmings, String filtered) {
        ArrayList<Programming> programmingList = new ArrayList<>();
        // Null or empty input gives a new empty list, never null; null entries are skipped, and
        // "seg " matches "SEG".
        if (programmings != null && !programmings.isEmpty()) {
            for (Programming programming : programmings) {
                if (programming != null && programming.getWeekday().trim().equalsIgnoreCase(filtered)) {
                    programmingList.add(programming);
                }
            }
        }
        return programmingList;
    }

    // filtra a programacao por emissora
    private ArrayList<Programming> filteredByEmissora(ArrayList<Programming> programmings) {
        ArrayList<Programming> programmingList = new ArrayList<>();
        if (programmings != null && !programmings.isEmpty()) {
            for (Programming programming : programmings) {
                // Keeps rows whose station, trimmed and ignoring case, equals configManager's
                // local name, which is read again for each entry.
                if (programming != null && programming.getEmissora().trim().equalsIgnoreCase(configManager.getLocalName())) {
                    programmingList.add(programming);
                }
            }
        }
        return programmingList;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the flag is checked again, onResume redoes the top bar and analytics, and
        // refresh starts a load; on hide, the activity's share container is hidden.
        if (!hidden) {
            verifySharedPrefs();

            onResume();
            refresh();
        }else{
            LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.container_share);
            linearLayout.setVisibility(View.GONE);
        }
    }

}

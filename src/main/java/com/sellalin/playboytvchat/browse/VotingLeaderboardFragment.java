/*
 * Shows this month's voting leaderboard: a list of users under a header with a month title and a
 * countdown to the end of the vote. onCreateView takes the shared VotingThisMonthModel from
 * ApplicationModel, builds the header and requests the leaderboard once, handing that model to a
 * VotingLeaderboardController. onMessage then binds the adapter and starts a one-second
 * CountDownTimer from the model's time left, all on the UI thread. Row clicks and progress events
 * hand a user to the UserListener through onUserLoaded, and failures reach it as onCodeReceived.
 * newInstance stores the listener and arguments and records the newest fragment in a static field.
 */
package com.sellalin.playboytvchat.browse;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.VotingLeaderboardController;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.q.UserListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VotingThisMonthModel;
import com.sellalin.playboytvchat.ui.VoteMonthAdapter;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class VotingLeaderboardFragment extends Fragment implements CallbackListener, ProgressListener{

    /**
     * Only newInstance assigns it and nothing here clears it, so getInstance returns the most
     * recently created fragment, or null before any exists.
     */
    private static VotingLeaderboardFragment instance;
    /**
     * Set by newInstance or setListener. It may be null, and every use checks for that.
     */
    private UserListener listener;
    private ListView listView;
    private VoteMonthAdapter adapter;
    private VotingThisMonthModel votingModel;
    private CountDownTimer countDownTimer;
    /**
     * Guards the first request, so onCreateView, which runs again whenever the view is rebuilt,
     * asks for data only once per fragment. reload and refresh ignore it.
     */
    private boolean dataRequested = false;

    // The fragment argument representing the section number for a
    // fragment.
    private static final String ARG_SECTION_NUMBER = "someInt";
    private String title;

    private TextView daysNumber;
    private TextView daysLabel;
    private TextView hoursNumber;
    private TextView hoursLabel;
    private TextView minutesNumber;
    private TextView minutesLabel;
    private TextView secondsNumber;
    private TextView secondsLabel;


    public static VotingLeaderboardFragment getInstance(){
        return instance;
    }

    /**
     * Requests again without checking dataRequested, and refresh below does the same.
     */
    public void reload(){
        loadLeaderboard();
    }

    public void refresh(){
        loadLeaderboard();
    }

    /**
     * Runs on each response and creates a new adapter over the model's users, so listView must
     * already exist from onCreateView. The countdown starts only when the model has a time left.
     */
    private void bindLeaderboard(){
        adapter = new VoteMonthAdapter(getActivity(), votingModel.getUsers(), votingModel.getPhotosPath(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String debugMessage = "onItemClicked: " + position;

                // For example, the first user row is list position 1 and becomes index 0, while a
                // tap on the header gives -1 and is ignored.
                position = position - 1;        // Adjust for header view

                if(position >= 0 && adapter.getUsers().size() > position) {

                    // get user model
                    UserModel user = adapter.getUsers().get(position);

                    // broadcast event
                    if (listener != null) {
                        listener.onUserLoaded(user, votingModel, false);
                    }
                }
            }
        });

        if(votingModel.getTimeLeft() != null) {
            // Time left is in seconds, and 1000L keeps the product in long arithmetic; 90061
            // seconds becomes 90,061,000 ms. The labels are set at once here, then each second by
            // the timer.
            long millis = votingModel.getTimeLeft() * 1000L;

            formatCountdown(millis);
            startCountdown(millis);
        }
    }

    /**
     * The label is reported before the request is sent.
     */
    private void loadLeaderboard(){
        if(listener != null) {
            listener.onLabelChanged("users/voting_leaderboard?gender=f");
        }
        // A controller of its own, since the pager holds this fragment twice and the shared
        // controller keeps only the listener of the last request.
        ConfigController.createInstance().requestWithContext(getActivity(), this, "users/voting_leaderboard?gender=f", new VotingLeaderboardController(votingModel));
    }

    /**
     * Cancelling the timer stops ticks from writing to the labels of a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // reset adapter
        if(adapter != null){
            adapter.reset();
        }
    }

    /**
     * Each response rebinds the list and restarts the countdown.
     */
    @Override
    public void onMessage(final String xml) {
        String debugMessage = "handleDocumentParsed: " + xml;
        // When getActivity() returns null the response is dropped without binding.
        if(getActivity() == null){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // bind leaderboard
                bindLeaderboard();

                // broadcast the loaded result
                if(listener != null){
                    listener.onQueryResult(xml);
                }
            }
        });
    }

    /**
     * Cancels any running timer first, so only one timer updates the labels. Ticks come every 1000
     * ms, and onFinish leaves the last values shown.
     */
    private void startCountdown(long millis){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                formatCountdown(millisUntilFinished);
            }
            public void onFinish() {
            }
        }.start();
    }

    public void setListener(UserListener listener){
        this.listener = listener;
    }

    /**
     * Arguments must be set, as newInstance does; a fragment created without them throws
     * NullPointerException here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading local argument (int)
        getArguments().getInt(ARG_SECTION_NUMBER, 0);
        // Reading local argument (string)
        title = getArguments().getString("someTitle");
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static VotingLeaderboardFragment newInstance(int sectionNumber, String someTitle, UserListener listener) {
        // Each call replaces the static instance. The listener goes straight into the field, not
        // into the arguments.
        instance = new VotingLeaderboardFragment();
        instance.listener = listener;
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString("someTitle", someTitle);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This shared model is the same object loadLeaderboard hands to its controller and
        // bindLeaderboard later reads.
        votingModel = ApplicationModel.getInstance().getVotingThisMonthModel();

        View root = inflater.inflate(R.layout.fragment_month, container, false);

        listView = (ListView) root.findViewById(R.id.fragment_month_list);

        // Inflated with listView as parent but not attached, then added as a list header below,
        // which shifts row positions by one.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.vote_month_header, listView, false);
        if(header != null){
            TextView title = (TextView) header.findViewById(R.id.vote_month_title);
            TextView body1 = (TextView) header.findViewById(R.id.vote_month_body1);
            TextView body2 = (TextView) header.findViewById(R.id.vote_month_body2);

            daysNumber = (TextView) header.findViewById(R.id.vote_month_counter_day_number);
            daysLabel = (TextView) header.findViewById(R.id.vote_month_counter_day_txt);
            hoursNumber = (TextView) header.findViewById(R.id.vote_month_counter_hour_number);
            hoursLabel = (TextView) header.findViewById(R.id.vote_month_counter_hour_txt);
            minutesNumber = (TextView) header.findViewById(R.id.vote_month_counter_minute_number);
            minutesLabel = (TextView) header.findViewById(R.id.vote_month_counter_minute_txt);
            secondsNumber = (TextView) header.findViewById(R.id.vote_month_counter_second_number);
            secondsLabel = (TextView) header.findViewById(R.id.vote_month_counter_second_txt);

            AppUtils.applyTypeface(getActivity(), daysNumber, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), daysLabel, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), hoursNumber, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), hoursLabel, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), minutesNumber, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), minutesLabel, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), secondsNumber, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), secondsLabel, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), title, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), body1, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), body2, Typeface.BOLD);
            AppUtils.applyTypeface(getActivity(), (TextView) header.findViewById(R.id.vote_month_last_updated), Typeface.NORMAL);

            Calendar c = Calendar.getInstance();
            // "MMMM" gives the full month name in the default locale, which replaces the
            // "--month--" placeholder before the title is upper-cased. Any exception is printed
            // and the title keeps its layout text, while the header is still added.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
            String monthName = null;
            try {
                monthName = sdf.format(c.getTime());
                String titleTxt = getString(R.string.vote_for_title);
                if(titleTxt.contains("--month--")){
                    titleTxt = titleTxt.replace("--month--", monthName);
                }
                title.setText(titleTxt.toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }

            listView.addHeaderView(header);
        }

        // Only the first view creation of this fragment requests data.
        if(!dataRequested) {
            dataRequested = true;
            loadLeaderboard();
        }

        return root;
    }

    /**
     * Updates the header labels and returns a text form. Above one day (86,400,000 ms) it shows
     * days and hours; otherwise it shows hours, minutes and seconds. For example, 90,061,000 ms
     * gives 1 day and 1 hour, and 3,661,000 ms gives 1 hrs 1 mins 1 secs. Exactly 86,400,000 ms
     * falls to the second case as 24 hrs 0 mins 0 secs. The header views must already exist.
     */
    public String formatCountdown(long millis){
        // Convert time to readable format

        StringBuilder sb = new StringBuilder();
        long timeRemaining = 0;

        // The threshold is computed in int arithmetic as 86,400,000, which fits in an int.
        if(millis > 1000 * 60 * 60 * 24){
            // show days and hours
            long days = TimeUnit.MILLISECONDS.toDays(millis);
            millis -= TimeUnit.DAYS.toMillis(days);
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            millis -= TimeUnit.HOURS.toMillis(hours);

            daysNumber.setText(days + "");
            daysLabel.setText("days ");
            hoursNumber.setText(hours + "");
            hoursLabel.setText("hours ");

            daysNumber.setVisibility(View.VISIBLE);
            daysLabel.setVisibility(View.VISIBLE);
            hoursNumber.setVisibility(View.VISIBLE);
            hoursLabel.setVisibility(View.VISIBLE);
            minutesNumber.setVisibility(View.GONE);
            minutesLabel.setVisibility(View.GONE);
            secondsNumber.setVisibility(View.GONE);
            secondsLabel.setVisibility(View.GONE);

            sb.append(days);
            sb.append("days ");
            sb.append(hours);
            sb.append("hours ");

            timeRemaining = millis;
        }else{
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            millis -= TimeUnit.HOURS.toMillis(hours);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
            millis -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);


            // The returned text uses full unit names, unlike the short labels set on the views
            // below.
            sb.append(hours);
            sb.append("hours ");
            sb.append(minutes);
            sb.append("minutes ");
            sb.append(seconds);
            sb.append("seconds");

            hoursNumber.setText(hours + "");
            hoursLabel.setText("hrs ");
            minutesNumber.setText(minutes + "");
            minutesLabel.setText("mins ");
            secondsNumber.setText(seconds + "");
            secondsLabel.setText("secs ");

            daysNumber.setVisibility(View.GONE);
            daysLabel.setVisibility(View.GONE);
            hoursNumber.setVisibility(View.VISIBLE);
            hoursLabel.setVisibility(View.VISIBLE);
            minutesNumber.setVisibility(View.VISIBLE);
            minutesLabel.setVisibility(View.VISIBLE);
            secondsNumber.setVisibility(View.VISIBLE);
            secondsLabel.setVisibility(View.VISIBLE);

            timeRemaining = millis;
        }

        // Time expired
        if(timeRemaining < 0){
            // timeRemaining is what is left after whole units are removed, so only a negative
            // input can make it negative. For example, -5000 ms leaves hours and minutes at 0 with
            // -5000 over, so the labels are reset to 0.
            hoursNumber.setText("0");
            hoursLabel.setText("hrs ");
            minutesNumber.setText("0");
            minutesLabel.setText("mins ");
            secondsNumber.setText("0");
            secondsLabel.setText("secs ");
        }

        return sb.toString();
    }

    /**
     * The message is passed on as onCodeReceived on the UI thread; the exception itself is not
     * forwarded.
     */
    @Override
    public void onFailure(final String message, Exception e) {
        // When getActivity() returns null the failure is dropped without notifying the listener.
        if(getActivity() == null){
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // broadcast the failure
                if(listener != null){
                    listener.onCodeReceived(message);
                }
            }
        });
    }

    /**
     * adapter is set only in bindLeaderboard, so this expects a response to have been bound first;
     * before that, adapter is null.
     */
    @Override
    public void onProgressChanged(int id, int position) {
        // Unlike clicks, this position is used as an adapter index with no header offset. id is
        // not used, and the event is flagged as coming from the flashing button.
        if(position >= 0 && adapter.getUsers().size() > position) {

            // get user model
            UserModel user = adapter.getUsers().get(position);

            // broadcast event
            if (listener != null) {
                listener.onUserLoaded(user, votingModel, true);
            }
        }
    }
}

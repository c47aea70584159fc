/*
 * Shows the winners of one month's vote and lets the user step between months. The calendar field
 * holds the selected month. loadResults stores an empty VotingResultsModel in ApplicationModel
 * under a "month=M&year=Y" key and asks ConfigController to fetch the leaderboard into that same
 * object. onMessage then runs populateResults on the UI thread. populateResults reads the model
 * back by the same key, puts the first user in the list header and the rest in the list, and sets
 * the month label and the visibility of the previous and next buttons. The optional UserListener
 * hears about the request label, results, failures and item taps.
 */
package com.sellalin.playboytvchat.top_rated;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sellalin.common.widget.CachedImageView;
import com.sellalin.playboytvchat.controller.CallbackListener;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.VotingLeaderboardController;
import com.sellalin.playboytvchat.q.UserListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.model.VotingResultsModel;
import com.sellalin.playboytvchat.ui.VoteMonthAdapter;
import com.sellalin.playboytvchat.utils.AppUtils;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VotingResultsFragment extends Fragment implements CallbackListener {

    /**
     * Set only by newInstance. The constructors leave it alone.
     */
    private static VotingResultsFragment instance;
    private ListView monthList;
    private VoteMonthAdapter adapter;
    private TextView monthTitleView;
    private RelativeLayout headerLayout;
    private CachedImageView headerImage;
    private TextView headerProfileName;
    private ImageView forwardButton;
    private ImageView prevButton;
    /**
     * The fragment's page title
     */
    private String title;
    /**
     * Created in onCreate, so loadResults and the month buttons need onCreate to have run first.
     */
    private Calendar calendar;

    /**
     * Null when the no-argument constructor is used, which is why every call on it is guarded.
     */
    private UserListener listener;

    public VotingResultsFragment() {
        super();
    }

    /**
     * A fragment rebuilt by the system uses the no-argument constructor instead, so after
     * recreation the listener is null.
     */
    @SuppressLint("ValidFragment")
    public VotingResultsFragment(UserListener listener) {
        super();
        this.listener = listener;
    }

    private VotingResultsModel getCurrentResults() {
        // Calendar.MONTH counts from 0, hence the +1. A MONTH of 2 produces "month=3". The key
        // must match the one loadResults stored under.
        String key = "month=" + (calendar.get(Calendar.MONTH) + 1) + "&year=" + calendar.get(Calendar.YEAR);
        VotingResultsModel model = ApplicationModel.getInstance().getVotingResult(key);
        return model;
    }

    /**
     * Returns the most recently created instance
     *
     * @return
     */
    public static VotingResultsFragment getInstance() {
        return instance;
    }


    private void populateResults() {

        final VotingResultsModel model = getCurrentResults();
        // A missing or empty result leaves the header and list as they were.
        if (model != null && model.getUsers().size() > 0) {

            // Works on a copy, so removing the winner below does not change the model's own list.
            List<UserModel> resultUsers = new ArrayList<UserModel>(model.getUsers());
            final UserModel profileWinner = resultUsers.get(0);
            headerProfileName.setText("#1" + " " + profileWinner.getProfileName().toUpperCase());
            if (profileWinner.getPhotos().hasXLargePhoto()) {
                headerImage.setImageUrl(model.getPhotosPath() + "/" + profileWinner.getPhotos().getXLarge(), getActivity());
            }


            // The winner moves to the list header, which takes ListView position 0, and the
            // adapter holds only the remaining users.
            resultUsers.remove(0);
            adapter = new VoteMonthAdapter(getActivity(), resultUsers, model.getPhotosPath(), null);
            adapter.setVoteButtonHidden(true);
            monthList.setAdapter(adapter);

            monthList.setOnItemClickListener(new ListView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    String message = "onItemClicked: " + pos;
                    // Position 0 is the header showing the winner.
                    if (pos == 0) {
                        if (listener != null) {
                            listener.onUserLoaded(profileWinner, model, false);
                        }

                    } else {
                        // ListView positions include the header, so position 1 maps to adapter
                        // index 0. The size check ignores positions past the end.
                        pos = pos - 1;
                        if (adapter.getUsers().size() > pos) {
                            UserModel user = adapter.getUsers().get(pos);
                            if (listener != null) {
                                listener.onUserLoaded(user, model, false);
                            }
                        }
                    }
                }


            });


        }

        // The label is taken from a copy moved back one month, so the selected calendar is not
        // changed. With the calendar on MONTH 4 the title reads "APRIL".
        SimpleDateFormat format = new SimpleDateFormat("MMMM");
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calendar.getTimeInMillis());
            cal.add(Calendar.MONTH, -1);
            String label = format.format(cal.getTime());
            monthTitleView.setText(label.toUpperCase());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        forwardButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);

        if (model.getStartTime() != null) {
            // startTime is in seconds. Multiplying by 1000L does the multiplication in long, so
            // large values do not overflow int.
            long millis = model.getStartTime() * 1000L;

            Calendar estCal = Calendar.getInstance();
            estCal.setTimeInMillis(millis);
            String message = "startTime: " + new Date(millis);
            // estCal becomes the month after the start time, which the checks below treat as the
            // earliest month that can be selected.
            estCal.add(Calendar.MONTH, 1);
            Calendar now = Calendar.getInstance();
            // This branch compares now with estCal's year, and the month checks inside it compare
            // MONTH fields only, without the selected year.
            if (now.get(Calendar.YEAR) == estCal.get(Calendar.YEAR)) {
                if (now.get(Calendar.MONTH) == estCal.get(Calendar.MONTH)) {
                    forwardButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.GONE);
                }

                // Forward is hidden when the selected month is at or past the current month.
                if (calendar.get(Calendar.MONTH) >= now.get(Calendar.MONTH)) {
                    forwardButton.setVisibility(View.GONE);
                } else {
                    forwardButton.setVisibility(View.VISIBLE);
                }

                // Previous is hidden when the selected month is at or before the earliest month.
                if (calendar.get(Calendar.MONTH) <= (estCal.get(Calendar.MONTH))) {
                    prevButton.setVisibility(View.GONE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }
            } else if (calendar.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {

                forwardButton.setVisibility(View.VISIBLE);
                if (calendar.get(Calendar.YEAR) == estCal.get(Calendar.YEAR)) {

                    if (calendar.get(Calendar.MONTH) <= (estCal.get(Calendar.MONTH))) {
                        prevButton.setVisibility(View.GONE);
                    } else {
                        prevButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }
            } else if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {

                if (calendar.get(Calendar.MONTH) >= now.get(Calendar.MONTH)) {
                    forwardButton.setVisibility(View.GONE);
                } else {
                    forwardButton.setVisibility(View.VISIBLE);
                }


                if (calendar.get(Calendar.YEAR) == estCal.get(Calendar.YEAR)) {

                    if (calendar.get(Calendar.MONTH) <= (estCal.get(Calendar.MONTH))) {
                        prevButton.setVisibility(View.GONE);
                    } else {
                        prevButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }
            }
        } else {

            // Without a start time, neither direction is offered.
            forwardButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        }
    }

    private void nextMonth() {
        // The day was pinned to 15 in onCreate, so adding a month never clamps the day, and
        // December plus one rolls over into January of the next year.
        calendar.add(Calendar.MONTH, 1);
        loadResults();
    }

    private void previousMonth() {
        calendar.add(Calendar.MONTH, -1);
        loadResults();
    }

    private void loadResults() {
        String key = "month=" + (calendar.get(Calendar.MONTH) + 1) + "&year=" + calendar.get(Calendar.YEAR);
        String restId = "users/voting_leaderboard/winners?gender=f&" + key;
        // A fresh, empty model replaces any cached entry under this key. The same object is handed
        // to VotingLeaderboardController, and getCurrentResults later reads it back by the key.
        VotingResultsModel model = new VotingResultsModel();
        ApplicationModel.getInstance().addVotingResult(key, model);

        if (listener != null) {
            // The listener receives the request path, not a display label.
            listener.onLabelChanged(restId);
        }
        ConfigController.getInstance().requestWithContext(getActivity(), this, restId, new VotingLeaderboardController(ApplicationModel.getInstance().getVotingResult(key)));
    }

    public void refresh() {
        loadResults();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.reset();
        }
    }

    @Override
    public void onMessage(final String message) {
        String command = "handleDocumentParsed: " + message;
        // A fragment detached from its activity drops the result instead of touching views.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fills the views first, then forwards the raw message to the listener.
                populateResults();

                if (listener != null) {
                    listener.onQueryResult(message);
                }
            }
        });
    }

    @Override
    public void onFailure(final String message, Exception ex) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Only the message is forwarded. The exception is not passed on.
                    listener.onCodeReceived(message);
                }
            }
        });
    }

    public static VotingResultsFragment newInstance(int page, String title, UserListener listener) {
        instance = new VotingResultsFragment(listener);
        Bundle args = new Bundle();
        // These argument keys are the ones onCreate reads back.
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calendar = Calendar.getInstance();
        // Day 15 exists in every month, so later month steps keep a valid date.
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        int page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_results, container, false);
        monthList = (ListView) view.findViewById(IdIds.fragment_month_list);
        monthTitleView = (TextView) view.findViewById(IdIds.fragment_month_title);
        AppUtils.applyTypeface(getActivity(), monthTitleView, 1);
        // This local calendar shadows the field, so the initial title shows the current month.
        // populateResults later replaces it with the selected month minus one.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("MMMM");
        try {
            String label = format.format(calendar.getTime());
            monthTitleView.setText(label.toUpperCase());


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The header is inflated against the list for its layout parameters but not attached.
        // addHeaderView then makes it list position 0, which onItemClick in populateResults relies
        // on.
        ViewGroup header = (ViewGroup) inflater.inflate(LayoutIds.vote_result_header, monthList, false);
        if (header != null) {
            headerLayout = (RelativeLayout) header.findViewById(IdIds.vote_results_header);
            headerImage = (CachedImageView) header.findViewById(IdIds.vote_results_header_image);
            headerProfileName = (TextView) header.findViewById(IdIds.vote_results_header_profilename);
            AppUtils.applyTypeface(getActivity(), headerProfileName, 2);

            monthList.addHeaderView(header);
        }

        prevButton = (ImageView) view.findViewById(IdIds.fragment_btn_prev);
        forwardButton = (ImageView) view.findViewById(IdIds.fragment_btn_forward);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousMonth();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });

        return view;
    }
}

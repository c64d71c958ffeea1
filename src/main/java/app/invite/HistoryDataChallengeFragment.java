/*
 * Lists invitation history for a date range and a status filter, loaded page by page as the list
 * is scrolled. The two date fields start at the first of the current month and at today. Editing
 * either field, changing the status or tapping the error view runs validateAndReload, which parses
 * both dates, rejects a reversed range or one longer than 31 days, stores the range and starts a
 * fresh load. loadHistory requests one page and either replaces or appends rows depending on page.
 * The scroll listener calls loadMore when the last row is visible, and loadMore advances only
 * while hasMore is set. A sequence counter lets only the newest request touch the views, and the
 * loading flag blocks overlapping loads except where validateAndReload clears it.
 */
package app.invite;

import android.annotation.SuppressLint;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.melrotor.activity.DataChallengeActivity;
import com.jalrolix.mocha35.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatConversionException;
import java.util.Locale;

import adapter.BaseRecyclerAdapter;
import app.callbacks.DebouncedClickListener;
import app.holder.BaseFragment;
import app.util3.AppUtils;
import app.util3.LogHelper;
import melrotor.adapter.ResultHistoryAdapter;
import melrotor.api.DataCallback;
import melrotor.api.MelroTorApi;
import app.response.CommissionItem;
import app.response.SearchResult;

public class HistoryDataChallengeFragment extends BaseFragment {
    /**
     * Both bounds are parsed from dd/MM/yyyy text, so each is local midnight at the start of its
     * day. They stay 0 until validateAndReload accepts a range.
     */
    private long fromTime = 0;
    private long toTime = 0;
    /**
     * Sent to the provider unchanged. It resets to 0 on a refresh and grows by pageSize in
     * loadMore, giving 0, 20, 40 and so on.
     */
    private int page = 0;
    /**
     * Stays -1 until the status spinner reports a position. Positions 0 to 3 then map to 3, 0, 1
     * and 2.
     */
    private int statusFilter = -1;
    private final int pageSize = 20;
    /**
     * Used both to fill the date fields and to parse them back, so writing and reading always
     * agree on the pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    private ProgressBar loadingView;
    private View emptyView;
    private View errorView;
    private RecyclerView recyclerView;
    private Spinner statusSpinner;
    private EditText startDateEdit;
    private EditText endDateEdit;

    /**
     * Set when a request starts and cleared only in onComplete of the newest request or by
     * validateAndReload.
     */
    private boolean loading;
    /**
     * Each request captures the incremented value, and its callbacks return early once a newer
     * request has bumped it.
     */
    private int requestSeq = 0;
    /**
     * Cleared at the start of every request and in loadMore, and set again only by a result page.
     * This keeps a burst of scroll events from asking for the same next page twice.
     */
    private boolean hasMore;
    private ArrayList<CommissionItem> items;
    private ResultHistoryAdapter adapter;
    private ArrayList<String> stateLabels;
    private ArrayAdapter<String> stateAdapter;
    /**
     * Kept in a field because the scroll listener reads the item count and the last visible
     * position from it.
     */
    private LinearLayoutManager layoutManager;

    private MelroTorApi getDataProvider() {
        if (activity instanceof DataChallengeActivity) {
            return ((DataChallengeActivity) activity).getLoader();
        }
        return new MelroTorApi();
    }

    /**
     * A refresh resets page to 0 and hides the list behind the loading view. A paging call keeps
     * the current rows visible while the next page loads.
     */
    private void loadHistory(boolean isRefresh) {
        if (loading) return;

        if(isRefresh){
            page = 0;
            if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        }

        if (emptyView != null) emptyView.setVisibility(View.GONE);
        if (errorView != null) errorView.setVisibility(View.GONE);

        // Cleared here so that scrolling during the request cannot trigger another page. onResult
        // decides whether more pages follow.
        hasMore = false;
        loading = true;
        final int currentSeq = ++requestSeq;

        getDataProvider().getInvitationHistory(fromTime, toTime, pageSize, page, statusFilter,
                new DataCallback<SearchResult>() {
                    @Override
                    public void onResult(String message, SearchResult result) throws Exception {
                        if (currentSeq != requestSeq) return;
                        if(items==null){
                            items = new ArrayList<>();
                        }
                        // Page 0 replaces the rows; any later page is appended to the rows already
                        // shown.
                        if(page==0){
                            items.clear();
                        }

                        if(AppUtils.isNotEmptyList(result.getItems())){
                            items.addAll(result.getItems());
                            // With pageSize 20, a page of 19 or 20 items sets hasMore true, while
                            // 18 items, or an empty page, leaves it false and paging stops.
                            hasMore = result.getItems().size()>=pageSize - 1;
                        }

                        if(adapter!=null){
                            // The totals are overwritten by every page, including appended ones.
                            adapter.setTotalCommission(result.getTotalCommission());
                            adapter.setTotalRecords(result.getTotalRecords());
                            adapter.notifyDataSetChanged();
                        }
                        if(AppUtils.isListEmpty(items)){
                            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
                            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
                        }else{
                            if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (currentSeq != requestSeq) return;
                        // The only place where the loading view hides and loading resets, so the
                        // next load can start only after this runs.
                        if(loadingView!=null) loadingView.setVisibility(View.GONE);
                        loading = false;
                        isLoaded = true;
                    }

                    @Override
                    public void onError(String message) {
                        if (currentSeq != requestSeq) return;
                        // Errors on a later page are silent because rows are already shown; a
                        // failed refresh shows the rows it hid again.
                        if(AppUtils.isListEmpty(items)){
                            if(errorView!=null) errorView.setVisibility(View.VISIBLE);
                            if(recyclerView!=null) recyclerView.setVisibility(View.GONE);
                        }else{
                            if(recyclerView!=null) recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * The argument bundle is empty; nothing reads from it.
     */
    public static HistoryDataChallengeFragment newInstance() {
        Bundle args = new Bundle();
        HistoryDataChallengeFragment fragment = new HistoryDataChallengeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every scroll event that reaches the last row. Only the first call after a result
     * that set hasMore goes on to request a page.
     */
    private void loadMore() {
        LogHelper.logVerbose(tag, "onLoadMore nao ...");
        if(hasMore){
            hasMore = false;
            // Example: after the first page, page goes from 0 to 20, then to 40 on the next
            // successful call.
            page = page+pageSize;
            loadHistory(false);
        }
    }

    /**
     * Opens a spinner-style date picker that starts on the field's current date, or on today when
     * the text does not parse. The latest date it allows is today.
     */
    private void showDatePicker(EditText editText){
        if(editText==null) return;

        final Calendar c = Calendar.getInstance();
        long time = parseDate(editText.getText().toString());
        // parseDate returns -1 for empty or unparsable text, and the calendar then stays at the
        // current moment.
        if (time > 0) {
            c.setTimeInMillis(time);
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        Calendar limitCalendar = Calendar.getInstance();

        // Falls back to "%s" when a localized format string does not match its argument type
        ContextWrapper wrappedContext = new ContextWrapper(getActivity()) {
            private Resources wrappedResources;

            @Override
            public Resources getResources() {
                Resources r = super.getResources();
                // The wrapped Resources is built once, on the first getResources call, and is then
                // reused for the dialog.
                if (wrappedResources == null) {
                    wrappedResources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                        @Override
                        @NonNull
                        public String getString(int id, Object... formatArgs) throws NotFoundException {
                            try {
                                return super.getString(id, formatArgs);
                            } catch (IllegalFormatConversionException ifce) {
                                LogHelper.logInfo("DatePickerDialogFix", "IllegalFormatConversionException Fixed!", ifce);
                                // Example: if the localized template holds %d but the argument is
                                // a String, the exception reports the conversion 'd'. Every "%d"
                                // is then turned into "%s" and the string is formatted again with
                                // the same arguments.
                                String template = super.getString(id).replaceAll("%" + ifce.getConversion(), "%s");
                                return String.format(getConfiguration().locale, template, formatArgs);
                            }
                        }
                    };
                }
                return wrappedResources;
            }
        };

        // Writing the chosen date with setText fires the field's TextWatcher, which reloads when
        // the text actually changed.
        DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // cal.set keeps the current time of day, but the dd/MM/yyyy format drops it, so
                // only the date reaches the field.
                cal.set(year, monthOfYear, dayOfMonth);
                String dateStr = dateFormat.format(cal.getTime());
                editText.setText(dateStr);
            }
        };


        SpinnerDatePickerDialogBuilder dialog = new SpinnerDatePickerDialogBuilder()
                .context(wrappedContext)
                .callback(callBack)
                .spinnerTheme(R.style.NumberPickerStyle)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(mYear, mMonth, mDay)
                .maxDate(limitCalendar.get(Calendar.YEAR),
                        limitCalendar.get(Calendar.MONTH),
                        limitCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.build().show();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_history_data_challenge;
    }

    /**
     * Returns local midnight of the parsed day in epoch milliseconds, or -1 for empty or
     * unparsable text. A parse exception is caught and also gives -1.
     */
    public long parseDate(String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                Date date = dateFormat.parse(dateStr);
                return date.getTime();
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Formatted as dd/MM/yyyy, the same pattern parseDate reads back.
     */
    public String formatToday(){
        Date date = Calendar.getInstance().getTime();
        return dateFormat.format(date);
    }

    /**
     * Moves the current calendar to day 1 of this month; the time of day is dropped by the format.
     */
    public String formatFirstDayOfMonth(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);
        Date date = cal.getTime();
        return dateFormat.format(date);
    }

    /**
     * With either field empty, the method only focuses that field and returns. It also returns
     * when a date fails to parse. When the layout has no date fields, it reloads with the range
     * already stored.
     */
    public void validateAndReload(boolean showErrorToast){
        if(startDateEdit!=null && endDateEdit !=null){
            String startDateStr = startDateEdit.getText().toString();
            String endDateStr = endDateEdit.getText().toString();
            if(TextUtils.isEmpty(startDateStr)){
                startDateEdit.requestFocus();
                return;
            }
            if(TextUtils.isEmpty(endDateStr)){
                endDateEdit.requestFocus();
                return;
            }
            Date startDate = null;
            Date endDate = null;
            try {
                startDate = dateFormat.parse(startDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                endDate = dateFormat.parse(endDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A failed parse is only printed, and the method returns without changing the range or
            // loading.
            if(startDate==null || endDate ==null) return;
            if(startDate.getTime()>endDate.getTime()){
                if(showErrorToast) activity.showToastOnUi(R.string.msg_error_pick_date_2);
                startDateEdit.requestFocus();
                return;
            }else if((endDate.getTime()-startDate.getTime()) >(31L*24*60*60*1000)) {
                if(showErrorToast) activity.showToastOnUi(R.string.msg_error_pick_date_mvt_dc);
                startDateEdit.requestFocus();
                return;
            }
            // The range is stored only after both checks pass, so a rejected edit keeps the
            // previous range for later loads.
            fromTime = startDate.getTime();
            toTime = endDate.getTime();
        }
        // Clearing loading lets the new range replace an in-flight request. The older request's
        // callbacks are dropped by the requestSeq check.
        loading =false;
        loadHistory(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(startDateEdit!=null){
            // The default text is set before the watcher is attached, so it does not trigger a
            // reload by itself.
            startDateEdit.setText(formatFirstDayOfMonth());
            startDateEdit.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    showDatePicker(startDateEdit);
                }
            });
            startDateEdit.addTextChangedListener(new TextWatcher() {
                // Starts empty. It is updated after every change, so the next edit is compared
                // with the last text the watcher saw.
                private String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The text is trimmed first, so changes that only add or remove surrounding
                    // spaces do not reload.
                    String modifiedText = s != null ?s.toString().trim() : "";
                    if(!modifiedText.equals(previousText)){
                        // When isReady is false, the new text is recorded but nothing loads;
                        // setUserVisibleHint later calls validateAndReload with the fields as they
                        // are.
                        if(isReady){
                            validateAndReload(true);
                        }
                    }
                    previousText = modifiedText;
                }
            });
        }
        if(endDateEdit!=null){
            // Today is set before the watcher below exists, so filling the default causes no load.
            endDateEdit.setText(formatToday());
            endDateEdit.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    showDatePicker(endDateEdit);
                }
            });
            endDateEdit.addTextChangedListener(new TextWatcher() {
                private String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String modifiedText = s != null ? s.toString().trim() : "";
                    // Compared against the last seen text so that picking the same date again does
                    // not reload.
                    if(!modifiedText.equals(previousText)){
                        if(isReady){
                            validateAndReload(true);
                        }
                    }
                    previousText = modifiedText;
                }
            });
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        adapter = new ResultHistoryAdapter(activity);
        adapter.setDetailItems(items);
        // Passed to the recycler setup so the scroll listener below reads from the same manager
        // the list uses.
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, layoutManager, adapter, false);

        if(recyclerView !=null) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 rows and the last visible position at 19, 20 == 19 + 1 and
                // loadMore runs. This repeats on every further scroll event while the bottom is
                // visible.
                if (layoutManager != null && layoutManager.getItemCount() == (layoutManager.findLastVisibleItemPosition() + 1)) {
                    loadMore();
                }
            }
        });

        if(statusSpinner!=null){
            if(stateLabels==null){
                stateLabels = new ArrayList<>();
            }else {
                stateLabels.clear();
            }
            // The label order fixes the spinner positions that the switch in the listener maps to
            // status codes.
            stateLabels.add(activity.getString(R.string.commission_state_3));
            stateLabels.add(activity.getString(R.string.commission_state_0));
            stateLabels.add(activity.getString(R.string.commission_state_1));
            stateLabels.add(activity.getString(R.string.commission_state_2));

            // Both the closed spinner and its dropdown use the platform dropdown row layout.
            stateAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, stateLabels);
            stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            statusSpinner.setAdapter(stateAdapter);

            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner positions follow the label order: state 3, 0, 1, 2
                    int status = -1;
                    switch (position){
                        case 0:
                            status = 3;
                            break;
                        case 1:
                            status = 0;
                            break;
                        case 2:
                            status = 1;
                            break;
                        case 3:
                            status = 2;
                            break;
                        default:
                            status = -1;
                            break;
                    }
                    // On the first selection, statusFilter is -1 and position 0 gives 3, so the
                    // initial selection counts as a change and reloads when ready.
                    if(status != statusFilter){
                        statusFilter = status;
                        if(isReady){
                            validateAndReload(true);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // A retry goes through the same validation as an edit, so an invalid range still shows its
        // toast and loads nothing.
        if(errorView!=null) errorView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                validateAndReload(true);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // If BaseFragment returns null, every view field stays null. onActivityCreated checks most
        // of them before use.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            loadingView = rootView.findViewById(R.id.loading_view);
            emptyView = rootView.findViewById(R.id.layout_empty);
            errorView = rootView.findViewById(R.id.tv_error);
            recyclerView = rootView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
            // The status spinner is looked up under the spinner_datetime id.
            statusSpinner = rootView.findViewById(R.id.spinner_datetime);
            startDateEdit = rootView.findViewById(R.id.edit_start_date);
            endDateEdit = rootView.findViewById(R.id.edit_end_date);
        }
        return rootView;
    }

    @Override
    public String getFragmentName() {
        return "HistoryDataChallengeFragment";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes false so that becoming visible with an invalid range only moves focus and shows
        // no toast.
        if (shouldLoad()) {
            validateAndReload(false);
        }
    }
}

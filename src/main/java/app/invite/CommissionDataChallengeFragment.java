/*
 * Shows commission details for one calendar month, picked from a spinner that lists the last
 * twelve months. onActivityCreated builds the month list, where each entry carries a start and an
 * end bound in epoch milliseconds, and it connects the recycler adapter to the items list. Picking
 * a month copies that month's bounds into fromTime and toTime and calls loadData, which asks the
 * data provider for commission detail over that range. A request counter makes callbacks from a
 * replaced request return early. The loading flag stops a second load while one is pending, and
 * the callbacks switch between the loading, empty, error and list views. The views are looked up
 * in onCreateView, so onActivityCreated depends on it having run first.
 */
package app.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;
import adapter.CountryCodeAdapter;
import app.callbacks.DebouncedClickListener;
import app.holder.BaseFragment;
import app.util3.AppUtils;
import com.jalrolix.mocha.module.melrotor.activity.DataChallengeActivity;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import melrotor.adapter.ResultCommissionAdapter;
import melrotor.api.DataCallback;
import melrotor.api.MelroTorApi;
import app.response.CommissionItem;
import app.response.RegionItem;
import app.response.SearchResult;

public class CommissionDataChallengeFragment extends BaseFragment {
    /**
     * Bounds of the selected month in epoch milliseconds, inclusive at both ends. Both stay 0
     * until a spinner row is chosen, and loadData sends whatever is stored here.
     */
    private long fromTime = 0;
    private long toTime = 0;

    private ProgressBar loadingView;
    private View emptyView;
    private View errorView;
    private RecyclerView recyclerView;
    private Spinner datetimeSpinner;

    /**
     * True from the start of loadData until onComplete of the newest request. The month listener
     * clears it so that a new month can start a request while the old one is still pending.
     */
    private boolean loading;
    /**
     * Incremented once per request. Each callback compares its captured copy against this value,
     * so only the newest request updates items or the views.
     */
    private int requestId;
    /**
     * Handed to the adapter in onActivityCreated. onResult clears and refills this same list
     * instead of assigning a new one.
     */
    private ArrayList<CommissionItem> items;
    private ResultCommissionAdapter adapter;
    /**
     * Spinner position last acted on. It starts at -1 so that the spinner's first report, at
     * position 0, counts as a change.
     */
    private int selectedMonth = -1;
    /**
     * One entry per spinner row, in row order. Index 0 is the current month.
     */
    private ArrayList<RegionItem> months;
    private CountryCodeAdapter<RegionItem> monthAdapter;

    /**
     * Prefers the host activity's shared loader and builds a new MelroTorApi otherwise.
     */
    private MelroTorApi getDataProvider(){
        if(activity instanceof DataChallengeActivity){
            return  ((DataChallengeActivity) activity).getLoader();
        }
        return  new MelroTorApi();
    }

    /**
     * Returns at once while a request is pending. Otherwise it hides everything except the loading
     * view, bumps requestId and requests commission detail between fromTime and toTime.
     */
    private void loadData(){
        if(loading) return;

        if(loadingView!=null) loadingView.setVisibility(View.VISIBLE);
        if(emptyView!=null) emptyView.setVisibility(View.GONE);
        if(errorView!=null) errorView.setVisibility(View.GONE);
        if(recyclerView!=null) recyclerView.setVisibility(View.GONE);


        loading = true;
        // Held in a final local so the anonymous callback can later compare it with the field,
        // which may have moved on.
        final int request = ++requestId;

        getDataProvider().getCommissionDetail(fromTime, toTime, new DataCallback<SearchResult>() {
            @Override
            public void onResult(String message, SearchResult result) throws Exception {
                // A result from a replaced request is dropped here, before items is touched.
                if(request!=requestId) return;
                // items can still be null if a result arrives before onActivityCreated has created
                // the list.
                if(items==null){
                    items = new ArrayList<>();
                }else{
                    items.clear();
                }

                // When the result has no items, the list stays empty after the clear above, and
                // the empty view is shown below.
                if(AppUtils.isNotEmptyList(result.getItems())){
                    items.addAll(result.getItems());
                }

                if(adapter!=null){
                    // The totals are taken from the result even when it carries no rows.
                    adapter.setTotalCommission(result.getTotalCommission());
                    adapter.setTotalRecords(result.getTotalRecords());
                    adapter.notifyDataSetChanged();
                }
                if(AppUtils.isListEmpty(items)){
                    if(emptyView!=null) emptyView.setVisibility(View.VISIBLE);
                    if(recyclerView!=null) recyclerView.setVisibility(View.GONE);
                }else{
                    if(recyclerView!=null) recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
                if(request!=requestId) return;
                // The loading view and the loading flag are reset only here, not in onResult or
                // onError.
                isLoaded =true;
                if(loadingView!=null) loadingView.setVisibility(View.GONE);
                loading =false;
            }

            @Override
            public void onError(String message) {
                // With no rows the error view appears. Rows still held from an earlier month stay
                // on screen, because items is cleared only in onResult.
                if(request!=requestId) return;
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
     * The argument bundle is empty; the fragment reads nothing from it.
     */
    public static CommissionDataChallengeFragment newInstance() {
        Bundle args = new Bundle();
        CommissionDataChallengeFragment fragment = new CommissionDataChallengeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_commission_data_challenge;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (items == null) {
            items = new ArrayList<>();
        }
        // The adapter is created and given items before the spinner listener below can start a
        // load.
        adapter = new ResultCommissionAdapter(activity);
        adapter.setDetailItems(items);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, adapter,false);

        // Without a spinner in the layout, no months are built and fromTime and toTime stay 0.
        if(datetimeSpinner!=null){
            if(months==null){
                months = new ArrayList<>();
            }else{
                months.clear();
            }
            // Months of the current year from the current one back to January, then the rest of last year
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int currentMonth = cal.get(Calendar.MONTH);
            // Example: if the current month is March (MONTH 2), this loop adds March, February and
            // January of this year, and the next loop adds December down to April of last year,
            // giving twelve rows.
            for(int i=currentMonth; i>=0; i--){
                RegionItem item = new RegionItem();
                item.setLabel(activity.getString(R.string.commission_month, i+1, year));
                // DATE is set to 1 right after MONTH and before any read, so a current day such as
                // the 31st cannot roll over into the next month when the target month is shorter.
                cal.set(Calendar.MONTH, i);
                cal.set(Calendar.DATE, 1);
                // Gives month lengths of 28 to 31, with leap years included; the end time is the
                // last millisecond of the month.
                int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                // The start is midnight on the 1st, in the device's default time zone.
                Date startDate = cal.getTime();
                cal.set(Calendar.DATE, day);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);
                Date endDate = cal.getTime();
                item.setStartTime(startDate.getTime());
                item.setEndTime(endDate.getTime());
                months.add(item);
            }

            // In December, this year's loop already fills all twelve rows, so nothing is added
            // from last year.
            if(currentMonth<11){
                for(int i=11; i>currentMonth;i--){
                    RegionItem item = new RegionItem();
                    item.setLabel(activity.getString(R.string.commission_month, i+1, year-1));
                    // The shared calendar still holds this year from the first loop, so the year
                    // is moved back before the month is set.
                    cal.set(Calendar.YEAR, year-1);
                    cal.set(Calendar.MONTH, i);
                    cal.set(Calendar.DATE, 1);
                    int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    Date startDate = cal.getTime();
                    cal.set(Calendar.DATE, day);
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    cal.set(Calendar.MILLISECOND, 999);
                    Date endDate = cal.getTime();
                    item.setStartTime(startDate.getTime());
                    item.setEndTime(endDate.getTime());
                    months.add(item);
                }
            }

            monthAdapter = new CountryCodeAdapter<>(activity, months);
            datetimeSpinner.setAdapter(monthAdapter);
            // Fires once when the adapter is first attached, which is how the current month gets
            // loaded without a tap.
            datetimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing the row that is already selected does nothing.
                    if(position!=selectedMonth){
                        selectedMonth = position;
                        // A position outside the list keeps the previous range but still reloads.
                        if(months!=null && months.size()> position && position>=0){
                            RegionItem month = months.get(position);
                            fromTime = month.getStartTime();
                            toTime = month.getEndTime();
                        }
                        // Clearing the flag lets the new month's request start at once. The
                        // callbacks of any older request are then ignored through the requestId
                        // check.
                        loading =false;
                        // When isReady is false, the new range is only stored, and the next
                        // loadData call uses it.
                        if(isReady) {
                            loadData();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        // Retries with the current range. Taps while a request is pending are ignored by the
        // loading guard in loadData.
        if(errorView!=null) errorView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                loadData();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // BaseFragment does the inflating. If it returns null, every view field stays null, and
        // most later view accesses check for that.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            loadingView = rootView.findViewById(R.id.loading_view);
            emptyView = rootView.findViewById(R.id.layout_empty);
            errorView = rootView.findViewById(R.id.tv_error);
            recyclerView = rootView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
            datetimeSpinner = rootView.findViewById(R.id.spinner_datetime);
        }
        return rootView;
    }

    @Override
    public String getFragmentName() {
        return "CommissionDataChallengeFragment";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility change starts a load only when BaseFragment's shouldLoad allows it.
        if (shouldLoad()) {
            loadData();
        }
    }
}

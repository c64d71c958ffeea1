/*
 * Lets the user pick a country from the list held by the friend manager and returns its index to
 * the caller. The list opens with the incoming "index" extra, or the default country, marked
 * selected. Typing in the search box replaces the adapter's items with the result of
 * filterCountries, which also sets the filtering flag. On a tap, mapToFullListPosition uses that
 * flag to turn the tapped position back into a full-list index, which is sent back as the "data"
 * extra.
 */
package com.jalrolix.mocha.v5.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import listener.ItemClickListener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.CountryCode;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapters.CountryAdapter;

public class SelectCountryActivity extends BaseSlidingFragmentActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.edit_search)
    EditText editSearch;
    @BindView(R.id.button_clear)
    ImageView buttonClear;
    @BindView(R.id.rvCountry)
    RecyclerView rvCountry;
    private ApplicationController app;
    CountryAdapter adapter;
    private int selectedIndex;
    private ArrayList<CountryCode> countries;
    private final String defaultCountryCode = "VN";

    // Cờ nội bộ để biết đang lọc hay không
    private boolean filtering = false;

    /**
     * An empty query returns the full list itself and clears the flag. Otherwise it keeps, in
     * full-list order, every country whose code or name contains the query ignoring case; for
     * example, "vn" keeps a country with code "VN". mapToFullListPosition relies on the flag set
     * here to know whether adapter positions are full-list positions.
     */
    private ArrayList<CountryCode> filterCountries(String query) {
        if (TextUtils.isEmpty(query)) {
            filtering = false;
            return countries;
        } else {
            ArrayList<CountryCode> result = new ArrayList<>();
            for (CountryCode cc : countries) {
                if (cc.getCode().toLowerCase().contains(query.toLowerCase())
                        || cc.getName().toLowerCase().contains(query.toLowerCase())) {
                    result.add(cc);
                }
            }
            filtering = true;
            return result;
        }
    }

    /**
     * Looks up the tapped item in the adapter's current list and returns the first full-list index
     * with the same code, or 0 when none matches. For example, if the filter shows one item that
     * sits at full index 7, position 0 maps to 7.
     */
    private int mapToFullListPosition(int posInFiltered) {
        if (!filtering) return posInFiltered; // đang không lọc -> giữ nguyên
        // Lấy item tương ứng trong filtered rồi tìm index trong full list
        CountryCode selected = adapter.getItems().get(posInFiltered);
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equals(selected.getCode())) { // so khớp theo code
                return i;
            }
        }
        return 0; // fallback
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarMocha();
        setContentView(R.layout.activity_select_country);
        ButterKnife.bind(this);

        app = (ApplicationController) getApplication();

        // Without an "index" extra the value is -1, and the default country's index from the
        // friend manager is used instead. That index goes straight into countries.get, so it has
        // to fall inside the list.
        selectedIndex = getIntent().getIntExtra("index", -1);
        rvCountry.setLayoutManager(new LinearLayoutManager(app));

        countries = app.getFriendManager().getCountryCodes();

        if (selectedIndex < 0) {
            int defaultIndex = app.getFriendManager().indexOfCountryCode(defaultCountryCode);
            selectedIndex = defaultIndex;
        }

        countries.get(selectedIndex).setSelected(true);
        adapter = new CountryAdapter(countries, SelectCountryActivity.this, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object object) {
                // Nothing is returned while the filter leaves the list empty.
                if (adapter.getItems() == null || adapter.getItems().isEmpty()) return;
                // Map từ vị trí trong danh sách đang hiển thị về vị trí thật ở full list
                int realIndex = mapToFullListPosition(position);
                Intent intent = new Intent();
                // The caller receives a full-list index, whatever was on screen when tapped.
                intent.putExtra("data", realIndex);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemLongClick(View v, int position, Object object) {
            }
        });
        rvCountry.setAdapter(adapter);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            // Always filters from the full list, so deleting characters widens the results again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lọc trên danh sách gốc, KHÔNG đụng vào danh sách gốc
                adapter.setItems(filterCountries(editSearch.getText().toString()));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });
    }

    @OnClick({R.id.ivBack})
    public void onViewClicked() {
        onBackPressed();
    }
}

/*
 * Lets the user edit an alias for a phone number and saves it through
 * ContactBusiness.updateNicknameAsync. The number and starting alias come from the intent or saved
 * state, and existingAlias is the contact name ContactBusiness returns for that number.
 * updateViews runs once at setup and again after every edit with the trimmed text. It sets the
 * clear button, the save button, the contact-name label, the use-contact-name link and the
 * save-to-contact checkbox from the current text and existingAlias. onCreate must read arguments
 * before binding views, because the label is filled from existingAlias, and must bind views before
 * adding listeners.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.helper.MoneyFormatter;
import app.message.ContactBusiness;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

public class AliasNameActivity extends BaseSlidingFragmentActivity {

    private EditText aliasInput;
    private ImageView clearButton;
    private TextView counterText;
    private AppCompatTextView backText;
    private AppCompatTextView saveText;
    private CheckBox saveContactCheckBox;
    private TextView useContactNameText;
    private TextView checkboxText;
    TextView contactNameText;

    private ContactBusiness contactBusiness;
    private String phoneNumber;
    /**
     * Never updated from the input, so onSaveInstanceState stores this starting value rather than
     * the current text.
     */
    private String aliasName;
    /**
     * Null when no contact name is found for the number; most branches in updateViews turn on
     * this.
     */
    private String existingAlias;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ColorCursor);
        setContentView(R.layout.activity_alias_name);

        readArguments(savedInstanceState);

        bindViews();
        initContactBusiness();
        setListeners();

    }

    /**
     * Receives trimmed input from afterTextChanged, and the raw input once from setListeners.
     */
    private void updateViews(String text) {
        int count;
        // Empty text disables save and tints it red; any other text enables it in the main color.
        if (TextUtils.isEmpty(text)) {
            clearButton.setVisibility(View.INVISIBLE);
            saveText.setEnabled(false);
            saveText.setTextColor(ContextCompat.getColor(this, R.color.v5_red_40));
            count = 0;
        } else {
            count = text.length();
            clearButton.setVisibility(View.VISIBLE);
            saveText.setEnabled(true);
            saveText.setTextColor(ContextCompat.getColor(this, R.color.v5_main_color));
        }

        // Example with contact name "Anna": text "Ann" shows the label and the link to restore it.
        // Text "Anna" shows only the label. With no contact name, both are hidden.
        if (existingAlias != null && !existingAlias.equals(text)) {
            useContactNameText.setVisibility(View.VISIBLE);
            contactNameText.setVisibility(View.VISIBLE);
        } else if (existingAlias != null) {
            useContactNameText.setVisibility(View.GONE);
            contactNameText.setVisibility(View.VISIBLE);
        } else {
            contactNameText.setVisibility(View.GONE);
            useContactNameText.setVisibility(View.GONE);
        }

        // The save-to-contact checkbox appears only when a contact name exists and the non-empty
        // text differs from it.
        if (existingAlias != null && text.length() > 0 && !existingAlias.equals(text)) {
            saveContactCheckBox.setVisibility(View.VISIBLE);
            checkboxText.setVisibility(View.VISIBLE);
        } else {
            saveContactCheckBox.setVisibility(View.GONE);
            checkboxText.setVisibility(View.GONE);
        }

        String checkboxTitle = getString(R.string.title_checkbox_alias_name, text);
        checkboxText.setText(MoneyFormatter.fromHtml(checkboxTitle));

        // The count is shown against a fixed maximum of 40 through the status_counter format
        // string.
        counterText.setText(String.format(getString(R.string.status_counter), count, 40));
    }

    private void initContactBusiness() {
        ApplicationController application = (ApplicationController) getApplicationContext();
        contactBusiness = application.getContactManager();
    }

    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("param_phone_number");
            aliasName = savedInstanceState.getString("param_name");
        } else {
            Intent intent = getIntent();
            phoneNumber = intent.getStringExtra("param_phone_number");
            aliasName = intent.getStringExtra("param_name");
        }
        // Looked up again on every creation, recreation included, instead of being saved in the
        // bundle.
        existingAlias = ContactBusiness.getContactNameByNumber(this, phoneNumber);
    }

    private void bindViews() {
        backText = findViewById(R.id.tvBackAliasName);
        saveText = findViewById(R.id.tvSaveAliasName);
        clearButton = findViewById(R.id.ivClearText);
        aliasInput = findViewById(R.id.aliasNameValue);
        counterText = findViewById(R.id.counterText);
        contactNameText = findViewById(R.id.tvNameContact);
        checkboxText = findViewById(R.id.tvCheckbox);
        useContactNameText = findViewById(R.id.tvUseNameContact);
        saveContactCheckBox = findViewById(R.id.cbSaveContact);

        // When existingAlias is null the label is still formatted, but updateViews hides it.
        contactNameText.setText(MoneyFormatter.fromHtml(getString(R.string.name_in_contact, existingAlias)));

        // Set before the TextWatcher is attached, so this does not trigger updateViews;
        // setListeners calls it once directly.
        aliasInput.setText(aliasName);
        aliasInput.requestFocus();
    }

    private void clearAliasInput(View v) {
        aliasInput.setText("");
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Setting the contact name fires the TextWatcher, which then hides the link and the checkbox
     * again.
     */
    private void restoreContactName(View view) {
        aliasInput.setText(existingAlias);
    }

    /**
     * Saves the input as typed, including surrounding spaces that updateViews trims away. The
     * checkbox state is passed as the third argument. The screen closes right after the
     * asynchronous update starts.
     */
    private void onSaveClicked(View view) {
        String aliasName = aliasInput.getText().toString();
        if (!aliasName.isEmpty()) {
            contactBusiness.updateNicknameAsync(phoneNumber, aliasName, saveContactCheckBox.isChecked());
            onBackPressed();
        }
    }

    private void setListeners() {
        clearButton.setOnClickListener(this::clearAliasInput);
        backText.setOnClickListener(this::onBackClicked);
        updateViews(aliasInput.getText().toString());
        useContactNameText.setOnClickListener(this::restoreContactName);
        saveText.setOnClickListener(this::onSaveClicked);
        aliasInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String aliasName = aliasInput.getText().toString().trim();
                updateViews(aliasName);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys match those read in readArguments.
        outState.putString("param_phone_number", phoneNumber);
        outState.putString("param_name", aliasName);
        super.onSaveInstanceState(outState);
    }
}

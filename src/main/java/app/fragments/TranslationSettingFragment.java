/*
 * Lets the user choose the translation target language from a list built from a JSON string
 * resource. The choice is saved in shared preferences and marked in the list. On attach, the saved
 * language is read, falling back to the account's default language. On view creation, the list is
 * parsed and the stored choice is located and flagged. After that, selectLanguage moves the flag,
 * saves the code and redraws. The description text is HTML whose links are rewritten to open
 * through the app's deep link handler.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.CountryCode;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.LanguageAdapter;

import app.util3.LogHelper;

import app.callbacks.DebouncedClickListener;

import app.helper.DeepLinkHandler;

public class TranslationSettingFragment extends Fragment {
	private static final String TAG = "TranslationSettingFragment";
	/**
	 * Single list that is refilled on each load and handed to the adapter. The selected flags on
	 * its items drive what the adapter marks.
	 */
	private final ArrayList<CountryCode> languages = new ArrayList<>();
	private ApplicationController appContext;
	private SettingActivity settingActivity;
	private ListView languageList;
	private LanguageAdapter languageAdapter;
	private Resources resources;
	private SharedPreferences sharedPrefs;
	/**
	 * Language code held in preferences, read in onAttach and updated by selectLanguage.
	 */
	private String selectedLanguage;
	/**
	 * Index of the selected code in languages, or -1 when the code is not in the list.
	 */
	private int selectedPosition;
	private View backView;

	/**
	 * Linear search on language code. For example, with codes [a, b] and "b", it returns 1. With
	 * no match, including a null code, it returns -1.
	 */
	private int indexOfLanguage(String language) {
		int n = languages.size();
		for (int i = 0; i<n; i++) {
			if (languages.get(i).getLanguage().equals(language)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Ignores a tap on the row that is already selected. Otherwise it clears the old flag, sets
	 * the new one, saves the code and redraws the list.
	 */
	private void selectLanguage(int position) {
		if (position != selectedPosition) {
			LogHelper.logVerbose(TAG, "setOnItemClickListener: " + position);
			// The old index can be -1 when the saved code was not in the list, so there is nothing
			// to clear.
			if (selectedPosition >= 0) {
				languages.get(selectedPosition).setSelected(false);
			}
			selectedLanguage = languages.get(position).getLanguage();
			languages.get(position).setSelected(true);
			selectedPosition = position;
			sharedPrefs.edit().putString("PREF_LANGUAGE_TRANSLATE_SELECTED", selectedLanguage).apply();
			languageAdapter.notifyDataSetChanged();
		}
	}

	private void initViews(View view) {
		languageList = view.findViewById(R.id.list_language);
		TextView tvDesTranslate = view.findViewById(R.id.tvDesTranslate);
		// Link movement is needed for the clickable spans added by setHtmlText to receive taps.
		tvDesTranslate.setMovementMethod(LinkMovementMethod.getInstance());

		String description = resources.getString(R.string.des_translate);
		setHtmlText(tvDesTranslate, description);
	}

	private void setupAdapter() {
		// Found each time the adapter is built, so the saved language shows as selected.
		selectedPosition = indexOfLanguage(selectedLanguage);
		if (selectedPosition >= 0) {
			languages.get(selectedPosition).setSelected(true);
		}
		LanguageAdapter.LanguageListener listener = this::selectLanguage;
		languageAdapter = new LanguageAdapter(settingActivity, languages, listener);
		languageList.setAdapter(languageAdapter);
	}

	/**
	 * Replaces a URLSpan with a clickable span that opens its URL through DeepLinkHandler, plus a
	 * color span over the same range. The start, end and flags are read first because they are no
	 * longer available once the original span is removed.
	 */
	private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				String link = span.getURL();
				DeepLinkHandler.getInstance().tryOpenLink(settingActivity, link);
			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.bg_mocha)), start, end, flags);
		strBuilder.removeSpan(span);
	}

	public static TranslationSettingFragment newInstance() {
		TranslationSettingFragment fragment = new TranslationSettingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Parses the HTML and rewrites every link span before setting the text.
	 */
	private void setHtmlText(TextView tv, String html) {
		CharSequence sequence = Html.fromHtml(html);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		for (URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
		}
		tv.setText(strBuilder);
	}

	/**
	 * Expects the resource to hold an object with data.languages, an array of objects with
	 * language and name. Each complete entry adds one item. A missing data or languages key leaves
	 * the list empty with no adapter, and a parse error is only logged.
	 */
	public void loadLanguages() {
		languages.clear();
		String response = resources.getString(R.string.list_language_translate);
		LogHelper.logDebug(TAG, "response : " + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("data")) {
				jsonObject = jsonObject.getJSONObject("data");
				if (jsonObject.has("languages")) {
					JSONArray jsonArray = jsonObject.getJSONArray("languages");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i<jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							// Entries missing either field are skipped silently.
							if (item.has("language") && item.has("name")) {
								String language = item.getString("language");
								String name = item.getString("name");
								languages.add(new CountryCode(language, name));
							}
						}
					}
					// Runs whenever the languages key is present, even with an empty array. It
					// builds a new adapter on each call.
					setupAdapter();
				}
			}
		} catch (Exception e) {
			LogHelper.logInfo(TAG, "JSONException", e);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// backView is set in onCreateView, which runs before onActivityCreated, so it is non-null
		// here.
		backView.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				if(settingActivity != null) {
					settingActivity.onBackPressed();
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a SettingActivity, or this cast throws.
		settingActivity = (SettingActivity) activity;
		appContext = (ApplicationController) settingActivity.getApplicationContext();
		resources = appContext.getResources();
		sharedPrefs = settingActivity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
		// The saved language wins. The account's default language is used only when nothing has
		// been saved yet.
		selectedLanguage = sharedPrefs.getString("PREF_LANGUAGE_TRANSLATE_SELECTED", appContext.getAccountManager().getDefaultLanguage());
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting_translation, container, false);
		backView = rootView.findViewById(R.id.iv_back);
		initViews(rootView);
		loadLanguages();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}

/*
 * Shows the About settings screen: the app version, whether a newer version is available, and rows
 * that open the help and privacy pages through the host activity's AboutListener. setupView fills
 * in the version text first and then wires the click listeners, because the icon listener needs
 * the appIcon view found during the version setup. The listener is set in onAttach and cleared in
 * onDetach, so the click handlers depend on the fragment being attached. Tapping the app icon
 * seven times opens a code prompt whose entries toggle debug logging, show connection details or
 * switch the account between dev and production servers.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.helper.ActivityNavigator;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.dialog.MessageDialog;
import app.dialog.DialogEditText;
import app.util3.AppUtils;
import app.util3.LogHelper;

import app.report.ErrorReporter;

public class AboutFragment extends BaseSettingFragment {

    private static final String TAG = AboutFragment.class.getSimpleName();

    /**
     * The annotated views below are assigned from this fragment's layout by
     * AboutFragment_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.setting_help_view)
    LinearLayoutCompat mViewHelp;
    @BindView(R.id.setting_privacy_view)
    LinearLayoutCompat mViewPrivacy;
    @BindView(R.id.viewGroupAppInfor)
    ConstraintLayout viewAppVersion;

    @BindView(R.id.tvVersionApp)
    AppCompatTextView tvVersion;

    @BindView(R.id.tvVersionDes)
    AppCompatTextView tvVersionDes;

    @BindView(R.id.btnUpdate)
    RoundTextView btnUpdate;

    @BindView(R.id.ivCircleRed)
    View ivCircleRed;

    /**
     * Not bound by annotation: setupVersionInfo looks it up by id, so it stays null until
     * setupView has run.
     */
    private ImageView appIcon;

    /**
     * Counts icon taps for the code prompt and lives as long as this fragment instance.
     */
    private int iconClickCount = 0;

    /**
     * The host activity, cast in onAttach and cleared in onDetach.
     */
    private AboutListener listener;

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        // Gives the fragment an empty arguments Bundle so that getArguments() is non-null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_about_app_v5;
    }

    @Override
    protected void setupView(View view) {
        // The order matters: setupVersionInfo assigns appIcon, and setupIconClick inside
        // setupListeners calls a method on it.
        setupVersionInfo(view);
        setupListeners();
        setTitle(R.string.setting_about);
    }

    private void setupVersionInfo(View view) {
        appIcon = view.findViewById(R.id.imgIconApp);
        try {
            // The shown version comes from this literal, not from package info, and fills the
            // placeholder of the version_name format string.
            String versionCode = "1.0.44";
            tvVersion.setText(String.format(getString(R.string.version_name), versionCode));
            // Only when an update is known are the update button and red dot made visible;
            // otherwise they keep the visibility set in the layout.
            if (app.getConfigBusiness().hasNewVersion()) {
                tvVersionDes.setText(R.string.has_new_version);
                btnUpdate.setVisibility(View.VISIBLE);
                ivCircleRed.setVisibility(View.VISIBLE);
            } else {
                tvVersionDes.setText(R.string.update_status);
            }

        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    private void setupListeners() {
        setupHelpClick();
        setupPrivacyClick();
        setupUpdateClick();
        setupIconClick();
    }

    private void setupHelpClick() {
        mViewHelp.setOnClickListener(this::openHelp);
    }

    private void setupIconClick() {
        appIcon.setOnClickListener(this::onIconClicked);
    }

    private void setupPrivacyClick() {
        mViewPrivacy.setOnClickListener(this::openPrivacy);
    }

    private void setupUpdateClick() {
        // The same hasNewVersion check as in setupVersionInfo, so the update button only gets a
        // handler in the case where it is shown.
        if (app.getConfigBusiness().hasNewVersion()){
            btnUpdate.setOnClickListener(this::openAppStore);
        }
    }

    private void openHelp(View view) {
        // Delegates to the host through the listener set in onAttach, passing the URL and a title
        // resource.
        listener.openWebPage(getString(R.string.help_link), R.string.setting_help);
    }

    private void openPrivacy(View view) {
        // The privacy page is loaded from a bundled asset file rather than from a string resource.
        listener.openWebPage("file:///android_asset/privacy.html", R.string.setting_privacy);
    }

    private void openAppStore(View view) {
        // Opens the store listing for the package name given here.
        ActivityNavigator.openMarketApp(activity, "com.jalrolix.mocha35");
    }

    // Seven taps on the app icon open a prompt for debug codes.
    private void onIconClicked(View view){
        // Taps one to six only increment the count. On the seventh it resets to 0 and the prompt
        // opens, so the fourteenth tap opens it again.
        iconClickCount++;
        if (iconClickCount == 7){
            iconClickCount = 0;

            DialogEditText dialog = new DialogEditText(activity, false);
            dialog.setTitleText("Enter code");
            dialog.setNegativeText(getString(R.string.exit));
            dialog.setPositiveText(getString(R.string.ok));
            // The text typed into the dialog is passed to handleDebugCode when it is confirmed.
            dialog.setConfirmCallback(this::handleDebugCode);
            dialog.show();

        }

    }

    /**
     * Compares the whole code by exact string equality. A code that matches nothing, including
     * null, does nothing, because equals on a literal returns false for null.
     */
    private void handleDebugCode(String code){
        if ("*098#".equals(code)) {
            Toast.makeText(app, "Enable log debug", Toast.LENGTH_SHORT).show();
            ErrorReporter.getInstance(app).setLogDebug(true);
        } else if ("*097#".equals(code)) {
            app.getDebugManager().setEnabled(true);
        } else if ("*096#".equals(code)) {
            Toast.makeText(app, "Disable log debug", Toast.LENGTH_SHORT).show();
            ErrorReporter.getInstance(app).setLogDebug(false);
        } else if ("*101#".equals(code)) {
            Toast.makeText(app, "REVISION: " + AppConstants.REVISION, Toast.LENGTH_SHORT).show();
        } else if ("#MC#0*".equals(code)) {
            showDebugInfo();
        } else if ("#MC#dev*".equals(code)) {
            switchServer(true);
        } else if ("#MC#prod*".equals(code)) {
            switchServer(false);
        }
    }

    private void showDebugInfo() {
        // Builds one multi-line text of account, device and domain values and shows it in a
        // message dialog with a single OK button.
        MessageDialog dialog = new MessageDialog(activity, true);

        String msisdn = app.getAccountBusiness().getMsisdn();

        // The last four characters of the token are left out.
        String tokenRaw = app.getAccountBusiness().getToken();
        String token;
        int len = tokenRaw.length();
        // For example, a 10-character token is shown as its first 6 characters.
        token = tokenRaw.substring(0, len - 4);

        String uuid = AppUtils.getAndroidId();
        // Shows -1 when this preference has never been stored.
        int sslMode = app.getPref().getInt("PREF_MOCHA_ENABLE_SSL", -1);
        String text = "Msisdn: " + msisdn
                + "\nuuid: " + uuid
                + "\nToken: " + token
                + "\nSSL: " + sslMode
                + "\nisDev: " + app.getAccountBusiness().isDev()
                + "\nOTP: " + DomainConfig.getInstance(app).getOtpDomain()
                + "\nFileV1: " + DomainConfig.getInstance(app).getFileDomainV1()
                + "\nMessage: " + DomainConfig.getInstance(app).getMessageDomainHost()
                + "\nImageV1: " + DomainConfig.getInstance(app).getImageDomainV1()
                + "\nOnMediaV1: " + DomainConfig.getInstance(app).getOnMediaDomainV1()
                + "\nMochaVideo: " + DomainConfig.getInstance(app).getMcVideoDomain()
                + "\nKeengMusic: " + DomainConfig.getInstance(app).getKmusicDomain()
                + "\nKeengMusicSearch: " + DomainConfig.getInstance(app).getKmusicSearchDomain()
                + "\nKeengMovies: " + DomainConfig.getInstance(app).getKmoviesDomain()
                + "\nNetNews: " + DomainConfig.getInstance(app).getNetnewsDomain()
                + "\nTiin: " + DomainConfig.getInstance(app).getTiinDomain()
                + "\nServiceKeeng: " + DomainConfig.getInstance(app).getKeengServiceDomain()
                + "\nMediaKeeng: " + DomainConfig.getInstance(app).getKeengMediaDomain()
                + "\nImageKeeng: " + DomainConfig.getInstance(app).getKeengImageDomain()
                + "\ndomainGameIQ: " + app.getConfigBusiness().getConfig("domain.game.iq")
                + "\n--------------------"
                + "\n\nFileOld: " + DomainConfig.getInstance(app).getDefaultFileDomain()
                + "\nImageOld: " + DomainConfig.getInstance(app).getImageDomain()
                + "\nOnMediaOld: " + DomainConfig.getInstance(app).getOnMediaDomain();
        dialog.setConfirmMessage(text);
        dialog.setButtonText("OK");
        dialog.show();
    }

    private void switchServer(boolean useDev) {
        // The dev flag is stored before reloadServer is called, and a toast reports the chosen
        // server.
        app.getAccountBusiness().setDev(useDev);
        String message = "Switch to server " + (useDev ? "dev" : "product") + " success";
        Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
        app.getAccountBusiness().reloadServer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Requires the host activity to implement AboutListener; if the cast fails, the error
            // is logged and rethrown with a message naming the context.
            listener = (AboutListener) context;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentSettingListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the fragment keeps no reference to the activity after detaching.
        listener = null;
    }

    @Override
    public String getScreenName() {
        // This screen reports an empty screen name.
        return "";
    }

    /**
     * Implemented by the host activity to show a web page given its URL and a title string
     * resource.
     */
    public interface AboutListener {
        void openWebPage(String url, int title);
    }
}

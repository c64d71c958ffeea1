/*
 * Shows a policy bottom sheet that can't be cancelled, so the user must accept it or leave. The
 * policy HTML is rendered with every link turned into an in-app clickable span that reports to the
 * ActionDialog.ButtonListener given through setListener. Confirming stores an agree_policy flag in
 * the app preferences and dismisses the sheet, while declining or closing finishes the host
 * activity.
 */
package app.personalinfo;

import databinding.BottomSheetAgreePolicyBinding;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.dialog.ActionDialog;

public class PolicyDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private BottomSheetAgreePolicyBinding binding;
    private ActionDialog.ButtonListener listener;

    public static PolicyDialogFragment newInstance() {
        // Carries no arguments; the bundle is empty.
        Bundle args = new Bundle();
        PolicyDialogFragment fragment = new PolicyDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setPolicyText(TextView textView, String htmlString) {
        // Parsed HTML is copied into a mutable builder so link spans can be swapped in place.
        Spanned html = Html.fromHtml(htmlString);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(html);
        // Each link found in the parsed text is replaced in turn.
        URLSpan[] urlSpans = stringBuilder.getSpans(0, html.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            replaceUrlSpan(stringBuilder, urlSpan);
        }
        textView.setText(stringBuilder);
    }

    private void replaceUrlSpan(SpannableStringBuilder stringBuilder, URLSpan urlSpan) {
        int start = stringBuilder.getSpanStart(urlSpan);
        int end = stringBuilder.getSpanEnd(urlSpan);
        int flags = stringBuilder.getSpanFlags(urlSpan);

        // The replacement keeps the link's range and flags but calls the listener instead of
        // opening the URL.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Every link reports the same code 1, so the listener can't tell which link was
                // tapped; setListener must have been called before a tap.
                listener.onConfirm(1);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default underline; the colour comes from the separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };
        stringBuilder.setSpan(clickableSpan, start, end, flags);
        stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.bg_mocha)), start, end, flags);
        // The URLSpan is removed so only the in-app click handler reacts to the tap.
        stringBuilder.removeSpan(urlSpan);
    }

    public void setListener(ActionDialog.ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Confirm saves agreement to preferences before dismissing, so the choice is stored even
        // if the sheet closes.
        if (view.getId() == R.id.btnConfirm) {
            ((ApplicationController) getActivity().getApplication())
                    .getPreferences()
                    .edit()
                    .putBoolean("agree_policy", true)
                    .apply();
            dismiss();
        } else if (view.getId() == R.id.btnDecline || view.getId() == R.id.icClose) {
            // Declining or closing finishes the whole host activity, not just the sheet.
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(1, R.style.BottomSheetTransparentDialogTheme);
        // Not cancelable, so back presses and outside taps don't close the sheet; only its buttons
        // do.
        this.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = BottomSheetAgreePolicyBinding.inflate(inflater, container, false);
        // LinkMovementMethod is needed for the ClickableSpans in tvContent to receive taps.
        binding.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        setPolicyText(binding.tvContent, getString(R.string.agree_policy_content));
        binding.btnConfirm.setOnClickListener(this);
        binding.btnDecline.setOnClickListener(this);
        binding.icClose.setOnClickListener(this);
        return binding.getRoot();
    }
}

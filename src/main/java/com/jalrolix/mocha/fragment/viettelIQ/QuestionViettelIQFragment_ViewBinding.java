/*
 * Wires the question screen: the status icon, the answer and next-question countdown texts, the
 * question text, and the text, selected-count text and clickable container for each of three
 * answers. All three containers share one handler, onViewClicked(View), which receives the clicked
 * container so the fragment can tell the answers apart by the view passed in. The container views
 * are also kept here, so unbind can remove their listeners after nulling every fragment field.
 * Binding must happen on the UI thread, and unbind may run only once per instance.
 */
package com.jalrolix.mocha.fragment.viettelIQ;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.roundview.RoundLinearLayout;
import com.jalrolix.mocha35.R;

public class QuestionViettelIQFragment_ViewBinding implements Unbinder {
  private QuestionViettelIQFragment target;

  /**
   * Holds the same object as rootAnswer1, typed as View, so its listener can still be removed once
   * the fragment's field is cleared.
   */
  private View answer1View;

  private View answer2View;

  private View answer3View;

  @UiThread
  public QuestionViettelIQFragment_ViewBinding(final QuestionViettelIQFragment target,
      View source) {
    this.target = target;

    View view;
    // Any missing id or mismatched type throws at bind time with the field name, so the layout
    // must contain all fourteen views.
    target.ivStatusQuestion = Utils.findRequiredViewAsType(source, R.id.iv_status_question, "field 'ivStatusQuestion'", ImageView.class);
    target.tvCountDownAnswer = Utils.findRequiredViewAsType(source, R.id.tv_count_down_answer, "field 'tvCountDownAnswer'", TextView.class);
    target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", TextView.class);
    target.tvAnswer1 = Utils.findRequiredViewAsType(source, R.id.tv_answer_1, "field 'tvAnswer1'", TextView.class);
    target.tvNumberPlayerSelected1 = Utils.findRequiredViewAsType(source, R.id.tv_number_player_selected_1, "field 'tvNumberPlayerSelected1'", TextView.class);
    // One lookup serves both the rootAnswer1 field and the click wiring, and the error text names
    // both uses.
    view = Utils.findRequiredView(source, R.id.root_answer_1, "field 'rootAnswer1' and method 'onViewClicked'");
    target.rootAnswer1 = Utils.castView(view, R.id.root_answer_1, "field 'rootAnswer1'", RoundLinearLayout.class);
    answer1View = view;
    // Debouncing drops a second tap on any debounced view until the main thread has handled the
    // first, so a quick double tap on an answer is delivered once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the tapped container, which lets one fragment method handle all three answers.
        target.onViewClicked(p0);
      }
    });
    target.tvAnswer2 = Utils.findRequiredViewAsType(source, R.id.tv_answer_2, "field 'tvAnswer2'", TextView.class);
    target.tvNumberPlayerSelected2 = Utils.findRequiredViewAsType(source, R.id.tv_number_player_selected_2, "field 'tvNumberPlayerSelected2'", TextView.class);
    // Same pattern as the first answer: the container is stored both in the fragment field and in
    // answer2View.
    view = Utils.findRequiredView(source, R.id.root_answer_2, "field 'rootAnswer2' and method 'onViewClicked'");
    target.rootAnswer2 = Utils.castView(view, R.id.root_answer_2, "field 'rootAnswer2'", RoundLinearLayout.class);
    answer2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvAnswer3 = Utils.findRequiredViewAsType(source, R.id.tv_answer_3, "field 'tvAnswer3'", TextView.class);
    target.tvNumberPlayerSelected3 = Utils.findRequiredViewAsType(source, R.id.tv_number_player_selected_3, "field 'tvNumberPlayerSelected3'", TextView.class);
    // Same pattern for the third answer; the three listeners differ only in the container they are
    // set on.
    view = Utils.findRequiredView(source, R.id.root_answer_3, "field 'rootAnswer3' and method 'onViewClicked'");
    target.rootAnswer3 = Utils.castView(view, R.id.root_answer_3, "field 'rootAnswer3'", RoundLinearLayout.class);
    answer3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvCountDownNextQuestion = Utils.findRequiredViewAsType(source, R.id.tv_count_down_next_question, "field 'tvCountDownNextQuestion'", TextView.class);
    target.tvStatusPlayer = Utils.findRequiredViewAsType(source, R.id.tv_status_player, "field 'tvStatusPlayer'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionViettelIQFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing makes a second call throw instead of running again.
    this.target = null;

    // After this, fragment code that touches these fields must expect null.
    target.ivStatusQuestion = null;
    target.tvCountDownAnswer = null;
    target.tvQuestion = null;
    target.tvAnswer1 = null;
    target.tvNumberPlayerSelected1 = null;
    target.rootAnswer1 = null;
    target.tvAnswer2 = null;
    target.tvNumberPlayerSelected2 = null;
    target.rootAnswer2 = null;
    target.tvAnswer3 = null;
    target.tvNumberPlayerSelected3 = null;
    target.rootAnswer3 = null;
    target.tvCountDownNextQuestion = null;
    target.tvStatusPlayer = null;

    // Detaching the listeners stops the containers from calling into the fragment and releases
    // their references to it.
    answer1View.setOnClickListener(null);
    answer1View = null;
    answer2View.setOnClickListener(null);
    answer2View = null;
    answer3View.setOnClickListener(null);
    answer3View = null;
  }
}

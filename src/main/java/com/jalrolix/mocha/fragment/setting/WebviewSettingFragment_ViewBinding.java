/*
 * Binds the WebView of WebviewSettingFragment after the base binding and clears it on unbind; a
 * second unbind throws IllegalStateException.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class WebviewSettingFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
  private WebviewSettingFragment target;

  @UiThread
  public WebviewSettingFragment_ViewBinding(WebviewSettingFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no webView id or that view is not a WebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebviewSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    super.unbind();
  }
}

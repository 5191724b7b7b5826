/*
 * WebView subclass that passes each of its constructors unchanged to WebView and adds a static
 * helper that builds a context from a new, default Configuration.
 */
package com.ss.union.game.sdk.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class FixedWebView extends WebView {
  public FixedWebView(Context context) {
    super(context);
  }

  public FixedWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The four-argument WebView constructor exists only from API 21, so this one must not be called
   * on older devices.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public FixedWebView(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public FixedWebView(
      Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
    super(context, attrs, defStyleAttr, privateBrowsing);
  }

  // Returns a context built with an empty (default) configuration.
  public static Context createDefaultConfigContext(Context context) {
    // The given context is left as it is; a new context carrying the default configuration is
    // returned.
    return context.createConfigurationContext(new Configuration());
  }
}

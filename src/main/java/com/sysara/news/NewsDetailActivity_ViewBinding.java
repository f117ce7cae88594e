/*
 * Binds and unbinds the WebView field of NewsDetailActivity: a constructor finds the required
 * news_details view under the given root, or under the activity's decor view, and assigns it;
 * unbind clears that field and the stored target, throwing if bindings were already cleared.
 */
package com.sysara.news;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class NewsDetailActivity_ViewBinding implements Unbinder {
  private NewsDetailActivity target;

  @UiThread
  public NewsDetailActivity_ViewBinding(NewsDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewsDetailActivity_ViewBinding(NewsDetailActivity target, View source) {
    this.target = target;

    target.mViewNewsDetails = Utils.findRequiredViewAsType(source, R.id.news_details, "field 'mViewNewsDetails'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewNewsDetails = null;
  }
}

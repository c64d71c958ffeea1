/*
 * Appends URL-encoded name=value pairs to a base URL, joining them with '&' after a single '?'.
 */
package com.jalrolix.mocha.restful;

import android.net.Uri;

public class QueryStringBuilder {
  private StringBuilder builder;

  public QueryStringBuilder(String url) {
    if (!url.endsWith("?")) {
      builder = new StringBuilder(url).append("?");
    } else {
      builder = new StringBuilder(url);
    }
  }

  public void addParam(String paramName, Object paramValue) {
    if (paramValue == null) {
      paramValue = "";
    }
    // Each value is trimmed and passed through Uri.encode, and null becomes empty: base "list"
    // with q=" a b " and n=2 gives "list?q=a%20b&n=2".
    builder.append(paramName).append("=").append(Uri.encode(paramValue.toString().trim())).append("&");
  }

  @Override
  public String toString() {
    // Drops the trailing '&' (or the '?' when no parameter was added)
    return builder.toString().substring(0,builder.length() - 1);
  }
}

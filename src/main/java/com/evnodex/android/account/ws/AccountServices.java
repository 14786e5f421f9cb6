/*
 * Factory that returns a ComboAccountService built from the given context, HTTP client and config,
 * so callers depend only on the AccountService interface.
 */
package com.evnodex.android.account.ws;

import android.content.Context;

import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.ws.impl.ComboAccountService;

import org.apache.http.client.HttpClient;

public class AccountServices {
  public static AccountService remoteAccountService(Context context, HttpClient httpClient, Config config) {
    return new ComboAccountService(context, httpClient, config);
  }
}

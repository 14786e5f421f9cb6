/*
 * Marker interface with no members, passed to serverFailure as the error detail.
 */
package com.evnodex.android.account.ws;

public interface AccountServiceError {
}

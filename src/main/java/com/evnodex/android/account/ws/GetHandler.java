/*
 * The handler type for get calls; it adds nothing to ResponseObjectHandler.
 */
package com.evnodex.android.account.ws;

public interface GetHandler<T>  extends ResponseObjectHandler<T> {
}

/*
 * The handler type for post calls; it adds nothing to ResponseObjectHandler.
 */
package com.evnodex.android.account.ws;

public interface PostHandler<T> extends ResponseObjectHandler<T> {
}

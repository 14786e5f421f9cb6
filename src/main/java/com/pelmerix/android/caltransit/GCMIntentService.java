/*
 * Adds nothing of its own and inherits all behavior from the same-named account-package service.
 */
package com.pelmerix.android.caltransit;

public class GCMIntentService extends com.evnodex.android.account.GCMIntentService {

}

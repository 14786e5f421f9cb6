/*
 * Activity with no members of its own; all behavior comes from TabbedAccountActivity.
 */
package com.pelmerix.android.caltransit;

import com.evnodex.android.account.TabbedAccountActivity;

public class MainActivity extends TabbedAccountActivity {

}

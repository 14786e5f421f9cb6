/*
 * Robolectric shadows that let the real framework code run for tabs. The empty TabHost, TabSpec,
 * TabActivity and ViewAnimator shadows replace Robolectric's recording ones. The
 * LocalActivityManager shadow builds each tab's activity with an ActivityController and keeps it
 * by tab id. startActivity must run for an id before getActivity can return anything for it.
 */
package com.evnodex.android.account;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost, TabSpec and TabActivity shadows only record tab
 * specs (and hand out a detached TabHost), so these empty shadows take their place and let the
 * real TabHost build its tab indicators. Robolectric cannot launch an embedded activity through
 * ActivityThread, so the LocalActivityManager shadow starts each tab's activity the way the host
 * does any other: created, started and resumed, its window handed back to the TabHost.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    /**
     * Robolectric's ViewAnimator shadow keeps its own displayed child, so the real switchers'
     * next view never moves: this empty one lets the real ViewAnimator run.
     */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class TabActivityManager {
        /**
         * Holds one controller per tab id. Starting a different intent under the same id replaces
         * the entry, and the earlier controller gets no further lifecycle calls. Entries are never
         * removed.
         */
        private final Map<String, ActivityController<Activity>> started = new HashMap<String, ActivityController<Activity>>();

        /**
         * As the real one: the same id and intent give back the running activity's window.
         */
        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<Activity> controller = started.get(id);
            // filterEquals ignores extras, so an intent that differs only in its extras reuses the
            // running activity.
            if (controller == null || !controller.getIntent().filterEquals(intent)) {
                // The intent must name an explicit component, because the class is loaded from it.
                Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                // postCreate(null) runs between start and resume, as in a platform launch, so
                // setup done in onPostCreate is in place before onResume.
                controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
                started.put(id, controller);
            }
            return controller.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<Activity> controller = started.get(id);
            // Null for an id that was never started.
            return controller == null ? null : controller.get();
        }
    }
}

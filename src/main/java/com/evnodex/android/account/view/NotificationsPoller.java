/*
 * Polls notification lists on a timer and reports a total count to each registered listener. Each
 * listener is stored with its list of url templates. UpdateTask runs every 30 seconds on the Timer
 * and once more whenever a listener is added. It expands each template with the account config and
 * the current identity, requests the notifications through AccountService, and sums the list
 * lengths per listener in a NotificationHandler. No request is made while the shared identity has
 * no user id.
 */
package com.evnodex.android.account.view;

import android.util.Log;

import com.pelmerix.models.ModelsHelper;
import com.pelmerix.models.Notification;
import com.evnodex.android.account.TabbedAccountActivity;
import com.evnodex.android.account.model.Identity;
import com.evnodex.android.account.ws.AccountService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.IdentityService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationsPoller {
    private static final String TAG = "NotificationsPoller";
    
    public interface Listener {
        public void onNotificationsUpdate(int count);
    }
    
    /**
     * Binds one listener to the urls whose counts are added together for it.
     */
    private class ListenerPair {
        private List<String> urls;
        private Listener listener;
        
        public ListenerPair(List<String> urls, Listener listener) {
            setUrls(urls);
            setListener(listener);
        }

        public List<String> getUrls() {
            return urls;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }

        public Listener getListener() {
            return listener;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }
    }
    
    private AccountService accountService;
    // The timer's thread reads the pairs while listeners are added on the UI thread.
    private List<ListenerPair> listenerPairs = new CopyOnWriteArrayList<ListenerPair>();
    private Timer timer;
	private UpdateTask updateTask;
    
    public NotificationsPoller(AccountService accountService) {
        // Timer runs its tasks on its own background thread, so listener callbacks can arrive off
        // the main thread.
        setTimer(new Timer());
        setAccountService(accountService);
        // The task is created before it is scheduled. The zero delay makes the first poll start at
        // once, and later polls follow at a fixed 30000 ms rate.
        setUpdateTask(new UpdateTask());

        // Poll for notifications every 30 seconds
        getTimer().scheduleAtFixedRate(getUpdateTask(), 0, 30000);
    }
    
    /**
     * Builds the deals url from the shared identity's install and user ids, so an identity must
     * already exist when this is called.
     */
    public void addDealsListener(Listener listener) {
        IdentityService identityService = IdentityService.sharedIdentityService();
        Identity identity = identityService.getIdentity();
        
        String resourcePath = TabbedAccountActivity.dealNotificationsUrl(identity.getInstallId(), 
                                                                         identity.getUserId());
        addListener(Collections.singletonList(resourcePath), listener);
    }
    
    public static String alertsNotificationsUrl(String installId, String userId) {
        // With installId i1 and userId u1 this gives
        // /alerts/installs/id/i1/users/id/u1/notifications.
        return "/alerts/installs/id/" + installId + 
                "/users/id/" + userId + 
                "/notifications";
    }
    
    public void addAlertsListener(Listener listener) {
        IdentityService identityService = IdentityService.sharedIdentityService();
        Identity identity = identityService.getIdentity();
        
        String resourcePath = alertsNotificationsUrl(identity.getInstallId(), 
                                                             identity.getUserId());
        addListener(Collections.singletonList(resourcePath), listener);
    }
    
    public class NotificationHandler extends BasicFailureHandler implements GetHandler<Notification[]> {
        private Listener listener;
        /**
         * Counts are kept by resource path for one poll of one listener. A fresh handler per pair
         * per run keeps counts from older runs out.
         */
        private Map<String, Integer> countMap = new HashMap<String, Integer>();

        public NotificationHandler(Listener listener) {
            setListener(listener);
        }

        @Override
        public void success(String resourcePath, Notification[] result) {
            // result.length is the count for this url. The same path reported again replaces its
            // value rather than adding to it.
            getCountMap().put(resourcePath, result.length);
            
            // Total over all urls of this listener
            int count = 0;
            // The listener is called after each response with the sum so far. Urls returning 2 and
            // 3 notifications give 2 first, then 5.
            for (Map.Entry<String, Integer> entity : getCountMap().entrySet()) {
                count += entity.getValue();
                Log.i(TAG, "Count: " + entity.getKey() + " " + count);
            }
            getListener().onNotificationsUpdate(count);
        }

        public Listener getListener() {
            return listener;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public Map<String, Integer> getCountMap() {
            return countMap;
        }

        public void setCountMap(Map<String, Integer> countMap) {
            this.countMap = countMap;
        }
    }
    
    public class UpdateTask extends TimerTask {

        @Override
        public void run() {
            // Iterating the copy-on-write list walks a snapshot, so a pair added during a run is
            // picked up on the next one.
            for (ListenerPair pair : getListenerPairs()) {
                IdentityService identityService = IdentityService.sharedIdentityService();
                // The identity is read again on every run, so a user id that appears between runs
                // is used on the next poll.
                Identity identity = identityService.getIdentity();
                
                // Without an identity or a user id, the pair is skipped and its listener hears
                // nothing.
                if (identity != null && identity.getUserId() != null) {
                
                    NotificationHandler notificationHandler = new NotificationHandler(pair.getListener());
                    
                    for (String url : pair.getUrls()) {
                        // The stored url is expanded against a namespace built from the configured
                        // base url plus "/api/v1", the account id, the user id and the install id.
                        String processedUrl = ModelsHelper.processUrl(url, ModelsHelper.baseNamespace(getAccountService().getConfig().getBaseUrl() + "/api/v1", 
                                                                                                      getAccountService().getConfig().getAccountId(),
                                                                                                      identity.getUserId(), 
                                                                                                      identity.getInstallId()));
                      
                        // Each url's response goes to the same handler, which adds them up.
                        getAccountService().get(processedUrl, Notification[].class, notificationHandler);
                    }
                }
            }
        }
        
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public List<ListenerPair> getListenerPairs() {
        return listenerPairs;
    }

    public void setListenerPairs(List<ListenerPair> listenerPairs) {
        this.listenerPairs = listenerPairs;
    }

    public void addListener(List<String> urls, Listener listener) {
        getListenerPairs().add(new ListenerPair(urls, listener));
        // Runs the task at once on the caller's thread, polling every pair and not only the new
        // one, so the new listener gets a count without waiting for the timer.
        getUpdateTask().run();
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public UpdateTask getUpdateTask() {
        return updateTask;
    }

    public void setUpdateTask(UpdateTask updateTask) {
        this.updateTask = updateTask;
    }

}

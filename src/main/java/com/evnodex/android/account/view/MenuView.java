/*
 * Renders a Menu as a vertical table of sections and item rows. The menu is either given directly
 * or fetched by asset path, in which case MenuHandler fills it in when the fetch succeeds. setMenu
 * always rebuilds through update(), which layers the menu and section styles, skips weather and
 * game items, and turns login items into a LoginItemRow that fetches its own Login asset and shows
 * signed-in state from the IdentityService. Deals items, alerts items and items with notification
 * urls register a NotificationHandler with this view's NotificationsPoller; its callbacks post to
 * the main thread to append a count to the row title.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pelmerix.models.Item;
import com.pelmerix.models.Login;
import com.pelmerix.models.Menu;
import com.pelmerix.models.Section;
import com.pelmerix.models.Style;
import com.pelmerix.models.StyleStack;
import com.evnodex.android.account.R;
import com.evnodex.android.account.model.Identity;
import com.evnodex.android.account.model.StyleHelper;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.IdentityService;

public class MenuView extends TableView {
    static final String TAG = "MenuView";

    static final String WEATHER = "weather";
    static final String LOGIN = "login";
    static final String GAME = "game";
    
    private Menu menu;
    private String asset;
    private IdentityService identityService;
    private NotificationsPoller notificationsPoller;
    
    private MenuView(Context context) {
        super(context);
    }

    /**
     * Each MenuView creates its own poller, which starts polling at once. The menu arrives later
     * through MenuHandler, so the table stays empty until then.
     */
    public MenuView(Context context, AssetService assetService, IdentityService identityService, String asset, Style style) {
        super(context, assetService, style);
        setNotificationsPoller(new NotificationsPoller(getAssetService().getAccountService()));
        setIdentityService(identityService);
        setAsset(asset);
        getAssetService().get(getAsset(), Menu.class, new MenuHandler());
    }

    public MenuView(Context context, AssetService assetService, IdentityService identityService, Menu menu, Style style) {
        super(context, assetService, style);
        setNotificationsPoller(new NotificationsPoller(getAssetService().getAccountService()));
        setIdentityService(identityService);
        // setMenu runs update() here, so the identity service and poller must already be set
        // before this line.
        setMenu(menu);
    }
    
    public void update() {
        // Clears rows from any earlier build. The stored menu must be non-null here.
        getLinearLayout().removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        StyleStack styleStack = getStyleStack();
        // The menu style is layered over the view's base style. Each section below pushes its own
        // style onto this menu-level stack.
        styleStack = styleStack.push(getMenu().getStyle());

        setBackgroundColor(StyleHelper.color(styleStack.style().getBackgroundColor()));
        
        if (getMenu().getImage() != null) {
            AspectRatioImageView imageView = new AspectRatioImageView(getContext());
            imageView.setImageResource(R.drawable.dot);
            imageView.setAdjustViewBounds(false);
            getAssetService().get(getMenu().getImage(), byte[].class, new ImageHandler(imageView));

            getLinearLayout().addView(imageView, params);
        }

        if (getMenu().getSections() != null) {
            for (Section section : getMenu().getSections()) {
                // A divider comes before every section, including the first.
                getLinearLayout().addView(newDivider(), params);
    
                StyleStack sectionStyleStack = styleStack.push(section.getStyle());
                
                if (section.getTitle() != null) {
                    SectionTableRow sectionTableRow = new SectionTableRow(getContext(), 
                                                                          section.getTitle(), 
                                                                          sectionStyleStack.style());
                    sectionTableRow.setLayoutParams(params);
                    getLinearLayout().addView(sectionTableRow);
                }
                
                if (section.getItems() != null) {
                    boolean first = true;
                    // Weather and game items are not shown in the menu
                    for (Item item : section.getItems()) {
                        String type = item.getType();
                        // A missing type is treated as empty, so the item becomes a plain ItemRow.
                        if (type == null) {
                            type = "";
                        }
                        if (type.equals(WEATHER) ||
                                type.equals(GAME)) {
                            continue;
                        }
                        // Dividers go only between shown rows. For items weather, A, B, the only
                        // divider comes before B, because a skipped item doesn't clear first.
                        if (first) {
                            first = false;
                        } else {
                            getLinearLayout().addView(newDivider(), params);
                        }
                        
                        ItemRow itemRow = null;
                        
                        if (type.equals(LOGIN)) {
                            // A login item's content is the path of a Login asset, which the row
                            // fetches itself.
                            itemRow = new LoginItemRow(getContext(), item.getContent(), sectionStyleStack);
                        } else {
                            itemRow = new ItemRow(getContext(), item, sectionStyleStack);
                        }
                        
                        // Deals items show the deal notification count
                        if (type.equals("deals")) {
                            NotificationHandler notificationHandler = new NotificationHandler(item.getTitle(), itemRow);
                            getNotificationsPoller().addDealsListener(notificationHandler);
                        }
                        
                        // Alerts items show the alert notification count
                        if (type.equals("alerts")) {
                            NotificationHandler notificationHandler = new NotificationHandler(item.getTitle(), itemRow);
                            getNotificationsPoller().addAlertsListener(notificationHandler);
                        }
                        
                        // Items with their own notification urls show their count
                        if (item.getNotifications() != null) {
                            NotificationHandler notificationHandler = new NotificationHandler(item.getTitle(), itemRow);
                            getNotificationsPoller().addListener(item.getNotifications(), notificationHandler);
                        }
                        
                        getLinearLayout().addView(itemRow);
                    }
                }
            }
        }
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
        // Every call rebuilds the table and adds notification listeners for the rows it creates.
        update();
    }
    
    class LoginItemRow extends ItemRow {
        private Login login;
        private String asset;
        
        public LoginItemRow(Context context, String asset, StyleStack styleStack) {
            // The row starts with a null item and is filled in only after LoginHandler delivers
            // the Login asset.
            super(context, null, styleStack);
            setAsset(asset);
            getAssetService().get(getAsset(), Login.class, new LoginHandler());
        }

        public String getAsset() {
            return asset;
        }

        public void setAsset(String asset) {
            this.asset = asset;
        }
        
        public class LoginHandler extends BasicFailureHandler implements GetHandler<Login> {

            @Override
            public void success(String resourcePath, Login asset) {
                setLogin(asset);
            }
        }

        public Login getLogin() {
            return login;
        }

        public void setLogin(Login login) {
            this.login = login;
            // A null login leaves the row as it is. Signed in, the title is the login's logged-in
            // text and the description is the user slug. Signed out, the description and icon come
            // from the not-logged-in fields and no title is set.
            if (login != null) {
                Item item = new Item();
                
                // Without an identity service or an identity, the row stays empty apart from the
                // logged message.
                if (getIdentityService() == null) {
                    Log.e(TAG, "Identity service is null!");
                } else {
                    Identity identity = getIdentityService().getIdentity();
                    if (identity == null) {
                        Log.w(TAG, "Identity is null!");
                    } else {
                        // The item keeps type login and the asset path as content, the same shape
                        // MenuView reads for login items.
                        item.setType(LOGIN);
                        item.setContent(getAsset());
                        if (identity.getUserSlug() != null) {
                            item.setTitle(getLogin().getLoggedIn());
                            item.setDescription(identity.getUserSlug());
                        } else {
                            item.setDescription(getLogin().getNotLoggedIn());
                            item.setIcon(getLogin().getNotLoggedInIcon());
                        }
                        
                        setItem(item);
                        update();
                    }
                }
            }
        }
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public class MenuHandler extends BasicFailureHandler implements GetHandler<Menu> {

        @Override
        public void success(String resourcePath, Menu menu) {
            // A fetched menu replaces the current one and rebuilds the table.
            setMenu(menu);
        }
    }

    public IdentityService getIdentityService() {
        return identityService;
    }

    public void setIdentityService(IdentityService identityService) {
        this.identityService = identityService;
    }

    public NotificationsPoller getNotificationsPoller() {
        return notificationsPoller;
    }

    public void setNotificationsPoller(NotificationsPoller notificationsPoller) {
        this.notificationsPoller = notificationsPoller;
    }
    public class NotificationHandler implements NotificationsPoller.Listener {
        private ItemRow itemRow;
        private String title;
        private int count;
        
        public NotificationHandler(String title, ItemRow itemRow) {
            setItemRow(itemRow);
            setTitle(title);
        }

        @Override
        public void onNotificationsUpdate(int newCount) {
            // onNotificationsUpdate can run on the poller's timer thread or on the thread that
            // added a listener. Views may only be touched on the main thread, so the title change
            // is posted to the main looper.
            Handler handler = new Handler(getContext().getMainLooper());
            // The count is stored before posting, and the runnable reads it when it runs, so the
            // latest count is shown even if several updates queue up.
            setCount(newCount);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The title is always rebuilt from the plain title, so counts don't pile up.
                    // Title Deals with count 3 shows Deals (3), then Deals (5), never Deals (3)
                    // (5).
                    String title = getTitle();
                    title += " (" + getCount() + ")";
                    Log.i(TAG, "Updating item row: " + title);
                    getItemRow().getTitleView().setText(title);
                }
            });
        }

        public ItemRow getItemRow() {
            return itemRow;
        }

        public void setItemRow(ItemRow itemRow) {
            this.itemRow = itemRow;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
        
    }
}

/*
 * Lists a set of tabs as table rows, one per tab that is not of type "game". The constructor asks
 * the asset service for the Tabs asset; when it arrives TabsHandler calls setTabs, which stores it
 * and rebuilds the list through update().
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pelmerix.models.Item;
import com.pelmerix.models.Style;
import com.pelmerix.models.StyleStack;
import com.pelmerix.models.Tab;
import com.pelmerix.models.Tabs;
import com.evnodex.android.account.model.StyleHelper;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;

public class TabsView extends TableView {

    private static final String GAME = "game";

    private String asset;

    private Tabs tabs;

    public TabsView(Context context, AssetService assetService, String asset, Style style) {
        super(context, assetService, style);
        setAsset(asset);
        getAssetService().get(getAsset(), Tabs.class, new TabsHandler());
    }

    /**
     * Needs tabs to be set, so it runs from setTabs. It clears earlier rows first, so a repeated
     * result replaces the list rather than appending to it.
     */
    public void update() {
        getLinearLayout().removeAllViews();
        // The tabs' own style is layered over the view's base style, and each row layers its
        // item's style over this.
        StyleStack styleStack = getStyleStack().push(getTabs().getStyle());
        setBackgroundColor(StyleHelper.color(styleStack.style().getBackgroundColor()));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        for (Tab tab : getTabs().getTabs()) {

            // Game tabs get no row
            if (tab.getType().equals(GAME)) continue;

            // A divider goes before each row, so the list starts with one and the last row has
            // none below it.
            getLinearLayout().addView(newDivider(), params);

            // Wrap the tab in an item
            Item item = new Item();
            item.setContent(tab.getContent());
            item.setIcon(tab.getIcon());
            item.setTitle(tab.getTitle());
            item.setType(tab.getType());
            ItemRow itemRow = new ItemRow(getContext(), item, styleStack);
            getLinearLayout().addView(itemRow);
        }
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public Tabs getTabs() {
        return tabs;
    }

    public void setTabs(Tabs tabs) {
        this.tabs = tabs;
        update();
    }

    public class TabsHandler extends BasicFailureHandler implements GetHandler<Tabs> {

        @Override
        public void success(String resourcePath, Tabs tabs) {
            setTabs(tabs);
        }
    }
}

/*
 * One tab: the title and icon shown for it, and the type and content pair that Item and
 * AccountInfo.View also carry. Unlike Item, it is not Styled.
 */
package com.pelmerix.models;

public class Tab {
    private String title;
    private String type;
    private String content;
    private String icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

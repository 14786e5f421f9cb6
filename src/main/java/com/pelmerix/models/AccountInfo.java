/*
 * Account-wide data: a name, the style inherited from Styled, and the nested View naming the first
 * screen. No field is checked, so a missing view simply stays null.
 */
package com.pelmerix.models;

public class AccountInfo extends Styled {
    private String name;
    private View view;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * The first screen: its type ("tabs") and the asset it shows.
     */
    public static class View {
        private String type;
        /**
         * content is a string naming what the screen shows, not the loaded asset itself.
         */
        private String content;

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
    }
}

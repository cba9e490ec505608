/*
 * Holds a flat set of string, int and boolean settings, plus a nested TabbarImages holder with
 * eight more strings and two ints. Each value is a private field read and written through a plain
 * getter and setter pair. No method checks, converts or defaults a value. An unset String or
 * TabbarImages therefore reads back as null, and an unset int or boolean reads back as 0 or false.
 * Callers reach the nested holder through getTabbar_image, which returns null until
 * setTabbar_image has stored one.
 */
package com.valrenia.www.model;

public class AppConfig {

    private TabbarImages tabbar_image;
    private String tkl_string;
    /**
     * Kept as an int rather than a boolean, like replace_clip_board and
     * TabbarImages.tabbar_image_enable, so callers compare it against a number; any int value is
     * accepted unchanged.
     */
    private int search_clip_board;
    private boolean is_activity_time;
    private int replace_clip_board;
    /**
     * Held as a String, not a number, so a caller that needs a count must parse it itself and
     * handle null or non-numeric text.
     */
    private String message_num;
    /**
     * The malls whose goods open in the external browser, split on the full-width comma "，".
     */
    private String foreign_malls;

    /**
     * Returns the raw string as stored; any splitting on the separator happens in the caller, and
     * the result is null until the setter runs.
     */
    public String getForeign_malls() {
        return foreign_malls;
    }

    public void setForeign_malls(String foreign_malls) {
        this.foreign_malls = foreign_malls;
    }

    public String getMessage_num() {
        return message_num;
    }

    public void setMessage_num(String message_num) {
        this.message_num = message_num;
    }

    public int getReplace_clip_board() {
        return replace_clip_board;
    }

    public void setReplace_clip_board(int replace_clip_board) {
        this.replace_clip_board = replace_clip_board;
    }

    /**
     * The doubled is prefix comes from keeping the whole field name after the usual boolean-getter
     * is.
     */
    public boolean isIs_activity_time() {
        return is_activity_time;
    }

    public void setIs_activity_time(boolean is_activity_time) {
        this.is_activity_time = is_activity_time;
    }

    public int getSearch_clip_board() {
        return search_clip_board;
    }

    public void setSearch_clip_board(int search_clip_board) {
        this.search_clip_board = search_clip_board;
    }

    public String getTkl_string() {
        return tkl_string;
    }

    public void setTkl_string(String tkl_string) {
        this.tkl_string = tkl_string;
    }

    public TabbarImages getTabbar_image() {
        return tabbar_image;
    }

    /**
     * Stores the reference as given, so later changes made through the caller's TabbarImages
     * object also show through getTabbar_image.
     */
    public void setTabbar_image(TabbarImages tabbar_image) {
        this.tabbar_image = tabbar_image;
    }


    /**
     * Static, so a TabbarImages can be created and filled on its own and only then attached to an
     * AppConfig; its home, mine and member strings each come in a plain and a _select pair.
     */
    public static class TabbarImages {
        private String tabbar_background_image;
        private String tabbar_image_url;
        private String tabbar_home;
        private String tabbar_home_select;
        private String tabbar_mine;
        private String tabbar_mine_select;
        private String tabbar_member;
        private String tabbar_member_select;
        /**
         * Both int fields are stored without a range check, like the outer flags.
         */
        private int tabbar_image_enable;
        private int tabbar_image_version;

        public String getTabbar_background_image() {
            return tabbar_background_image;
        }

        public void setTabbar_background_image(String tabbar_background_image) {
            this.tabbar_background_image = tabbar_background_image;
        }

        public String getTabbar_image_url() {
            return tabbar_image_url;
        }

        public void setTabbar_image_url(String tabbar_image_url) {
            this.tabbar_image_url = tabbar_image_url;
        }

        public String getTabbar_home() {
            return tabbar_home;
        }

        public void setTabbar_home(String tabbar_home) {
            this.tabbar_home = tabbar_home;
        }

        public String getTabbar_home_select() {
            return tabbar_home_select;
        }

        public void setTabbar_home_select(String tabbar_home_select) {
            this.tabbar_home_select = tabbar_home_select;
        }

        public String getTabbar_mine() {
            return tabbar_mine;
        }

        public void setTabbar_mine(String tabbar_mine) {
            this.tabbar_mine = tabbar_mine;
        }

        public String getTabbar_mine_select() {
            return tabbar_mine_select;
        }

        public void setTabbar_mine_select(String tabbar_mine_select) {
            this.tabbar_mine_select = tabbar_mine_select;
        }

        public String getTabbar_member() {
            return tabbar_member;
        }

        public void setTabbar_member(String tabbar_member) {
            this.tabbar_member = tabbar_member;
        }

        public String getTabbar_member_select() {
            return tabbar_member_select;
        }

        public void setTabbar_member_select(String tabbar_member_select) {
            this.tabbar_member_select = tabbar_member_select;
        }

        public int getTabbar_image_enable() {
            return tabbar_image_enable;
        }

        public void setTabbar_image_enable(int tabbar_image_enable) {
            this.tabbar_image_enable = tabbar_image_enable;
        }

        public int getTabbar_image_version() {
            return tabbar_image_version;
        }

        public void setTabbar_image_version(int tabbar_image_version) {
            this.tabbar_image_version = tabbar_image_version;
        }
    }
}

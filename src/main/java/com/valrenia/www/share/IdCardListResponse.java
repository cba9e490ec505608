/*
 * Holds the user's ID cards as a plain list with no logic of its own. data stays null until
 * setData runs, so callers must check for null before iterating. Each entry carries an int id, a
 * name and a card_id string.
 */
package com.valrenia.www.share;

import java.io.Serializable;
import java.util.List;

/**
 * The user's ID cards for customs.
 */
public class IdCardListResponse {
    private List<IdCardBean> data;

    public List<IdCardBean> getData() {
        return data;
    }

    public void setData(List<IdCardBean> data) {
        this.data = data;
    }

    /**
     * Only the entries implement Serializable, so one entry can be passed on by Java serialization
     * while the wrapping response cannot.
     */
    public static class IdCardBean implements Serializable {
        private int id;
        private String name;
        private String card_id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCard_id() {
            return card_id;
        }

        public void setCard_id(String card_id) {
            this.card_id = card_id;
        }
    }
}

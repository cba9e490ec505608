/*
 * Serializable wrapper around a list of EarnModule entries, each a private-field record reached
 * only through getter and setter pairs that store and return values unchanged. EarnModule is
 * itself Serializable, so the outer object and its entries can be serialized together.
 */
package com.valrenia.www.home;

import java.io.Serializable;
import java.util.List;

public class EarnDetail implements Serializable {

    private List<EarnModule> earn_detail;


    /**
     * Returns the stored list itself, so changes made through it affect this object, and it is
     * null until setEarn_detail is called.
     */
    public List<EarnModule> getEarn_detail() {
        return earn_detail;
    }

    public void setEarn_detail(List<EarnModule> earn_detail) {
        this.earn_detail = earn_detail;
    }

    /**
     * The int fields id, status and m_type default to 0 when never set, so 0 cannot be told apart
     * from a missing value.
     */
    public static class EarnModule implements Serializable {

        private int id;
        private String module_name;
        private String icon;
        private String url_native;
        private String url_h5;
        private String url_app;
        private int status;
        /**
         * Typed as Object, so any value type can be stored here; callers must check the runtime
         * type before casting.
         */
        private Object last_time;
        private int m_type;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getModule_name() {
            return module_name;
        }

        public void setModule_name(String module_name) {
            this.module_name = module_name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl_native() {
            return url_native;
        }

        public void setUrl_native(String url_native) {
            this.url_native = url_native;
        }

        public String getUrl_h5() {
            return url_h5;
        }

        public void setUrl_h5(String url_h5) {
            this.url_h5 = url_h5;
        }

        public String getUrl_app() {
            return url_app;
        }

        public void setUrl_app(String url_app) {
            this.url_app = url_app;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Returns whatever object was stored, which may be null or of any class.
         */
        public Object getLast_time() {
            return last_time;
        }

        public void setLast_time(Object last_time) {
            this.last_time = last_time;
        }

        public int getM_type() {
            return m_type;
        }

        public void setM_type(int m_type) {
            this.m_type = m_type;
        }
    }
}

/*
 * Holds a list of FoodModule, each a title and a list of FoodItem entries of title and image URL,
 * all stored and returned by plain accessors with no checks or copies.
 */
package com.valrenia.www.model;

import java.util.List;

/**
 * Category modules of the home test screen, each with a title and its items.
 */
public class ModuleResponse {
    private List<FoodModule> data;

    public List<FoodModule> getData() {
        return data;
    }

    public void setData(List<FoodModule> data) {
        this.data = data;
    }

    public static class FoodModule {
        private String moduleTitle;
        /**
         * An unset list stays null, so callers iterating the items of a module must check for null
         * first.
         */
        private List<FoodItem> dataList;

        public String getModuleTitle() {
            return moduleTitle;
        }

        public void setModuleTitle(String moduleTitle) {
            this.moduleTitle = moduleTitle;
        }

        public List<FoodItem> getDataList() {
            return dataList;
        }

        public void setDataList(List<FoodItem> dataList) {
            this.dataList = dataList;
        }

        public static class FoodItem {
            private String title;
            /**
             * The field keeps this exact spelling with a capital URL, and its accessors are
             * getImgURL and setImgURL.
             */
            private String imgURL;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getImgURL() {
                return imgURL;
            }

            public void setImgURL(String imgURL) {
                this.imgURL = imgURL;
            }
        }
    }
}

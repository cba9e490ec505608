/*
 * Holds the express tracking reply as nested objects, read top-down: getData() gives Data, its
 * getContent() gives Content, and Content.getData() gives the list of LogisticsNode steps, each
 * with its time and context text. Nothing here fills or checks the tree, so every level is null
 * until its setter runs, and each getter along the path can return null.
 */
package com.valrenia.www.model;

import java.util.List;

/**
 * Express tracking of an order: data.content holds the company (com), the tracking number (nu) and
 * the tracking steps (data).
 */
public class OrderFlowResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The nested types are static, so each can be created on its own without an enclosing
     * OrderFlowResponse instance.
     */
    public static class Data {
        private Content content;

        public Content getContent() {
            return content;
        }

        public void setContent(Content content) {
            this.content = content;
        }

        public static class Content {
            private String com;
            private String nu;
            /**
             * Named data like the outer field, but holds the step list; a null list and an empty
             * list are different states that a reader has to handle.
             */
            private List<Logistics.LogisticsNode> data;

            public String getCom() {
                return com;
            }

            public void setCom(String com) {
                this.com = com;
            }

            public String getNu() {
                return nu;
            }

            public void setNu(String nu) {
                this.nu = nu;
            }

            public List<Logistics.LogisticsNode> getData() {
                return data;
            }

            public void setData(List<Logistics.LogisticsNode> data) {
                this.data = data;
            }
        }

        /**
         * Logistics has no fields or methods; it only groups LogisticsNode under the Logistics
         * name.
         */
        public static class Logistics {
            public static class LogisticsNode {
                /**
                 * time and context are kept as raw text; no parsing or ordering of steps happens
                 * here.
                 */
                private String time;
                private String context;

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public String getContext() {
                    return context;
                }

                public void setContext(String context) {
                    this.context = context;
                }
            }
        }
    }
}

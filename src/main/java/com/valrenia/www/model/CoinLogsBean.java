/*
 * Holds one page of the gold-coin log: a paging mark and a list of CoinLog entries. Each entry is
 * an amount, a type text and a date text, read and written by plain accessors with no checks.
 */
package com.valrenia.www.model;

import java.util.List;

/**
 * One page of gold-coin logs. page_mark is sent back to fetch the next page.
 */
public class CoinLogsBean {
    /**
     * An int that reads as 0 when never set, so a page filled without it sends 0 back.
     */
    private int page_mark;
    private List<CoinLog> coin_logs;

    public int getPage_mark() {
        return page_mark;
    }

    public void setPage_mark(int page_mark) {
        this.page_mark = page_mark;
    }

    public List<CoinLog> getCoin_logs() {
        return coin_logs;
    }

    public void setCoin_logs(List<CoinLog> coin_logs) {
        this.coin_logs = coin_logs;
    }

    public static class CoinLog {
        /**
         * A signed int; nothing here limits its sign or range.
         */
        private int coin;
        private String type;
        /**
         * The date is kept as text in whatever form it arrives; nothing here parses it.
         */
        private String date;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}

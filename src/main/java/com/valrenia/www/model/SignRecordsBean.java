package com.valrenia.www.model;

import java.util.List;

/**
 * Sign-in record of one month. Each entry of sign_records is a date text whose characters 8 and 9
 * are the day of the month.
 */
public class SignRecordsBean {
    private int total_sign_days;
    private int coin;
    private int year;
    private int month;
    private List<String> sign_records;

    public int getTotal_sign_days() {
        return total_sign_days;
    }

    public void setTotal_sign_days(int total_sign_days) {
        this.total_sign_days = total_sign_days;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public List<String> getSign_records() {
        return sign_records;
    }

    public void setSign_records(List<String> sign_records) {
        this.sign_records = sign_records;
    }
}

package com.valrenia.www.share;

import java.io.Serializable;

/**
 * Points of the user usable on an order; useableScoreToMoney is both the number of points and
 * the money they are worth in cents.
 */
public class Score implements Serializable {
    private String useableScoreToMoney;

    public String getUseableScoreToMoney() {
        return useableScoreToMoney;
    }

    public void setUseableScoreToMoney(String useableScoreToMoney) {
        this.useableScoreToMoney = useableScoreToMoney;
    }
}

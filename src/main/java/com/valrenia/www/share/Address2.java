package com.valrenia.www.share;

import java.io.Serializable;

/**
 * Primary delivery address of the user together with the ID card chosen for it
 * (default_id_card: card id, 0 = none yet, -1 = not uploading).
 */
public class Address2 implements Serializable {
    private int id;
    private String userName;
    private String telNumber;
    private String provinceName;
    private String cityName;
    private String countryName;
    private String detailInfo;
    private int default_id_card;
    private String full_name;
    private String card_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTelNumber() {
        return telNumber;
    }

    public void setTelNumber(String telNumber) {
        this.telNumber = telNumber;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public int getDefault_id_card() {
        return default_id_card;
    }

    public void setDefault_id_card(int default_id_card) {
        this.default_id_card = default_id_card;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }
}

/*
 * Plain holder of one shipping address: its id, the contact name and phone, the province, city and
 * country names, the street detail, the postal code and a primary flag. Every field is an int or a
 * String, both serializable, so the whole object can go into an Intent extra as it is. The names
 * are camelCase, unlike the snake_case AddressBean inside OrderDetailBean, so the two types are
 * not interchangeable and moving data between them takes a field-by-field copy.
 */
package com.valrenia.www.model.coupon;

import java.io.Serializable;

/**
 * A shipping address of the user. is_primary is 1 for the default address. Serializable, as the
 * address pickers hand it back in an Intent extra.
 */
public class Address implements Serializable {
    /**
     * The class declares no serialVersionUID, so Java computes one from the class shape; adding,
     * removing or retyping a field changes that value.
     */
    private int id;
    private String userName;
    private String telNumber;
    private String provinceName;
    private String cityName;
    private String countryName;
    private String detailInfo;
    private String postalCode;
    /**
     * 1 marks the default address; a field that was never set holds 0.
     */
    private int is_primary;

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

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getIs_primary() {
        return is_primary;
    }

    public void setIs_primary(int is_primary) {
        this.is_primary = is_primary;
    }
}

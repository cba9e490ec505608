package com.valrenia.www.model.coupon;

/**
 * A district of the area data, with its postal code.
 */
public class District {
    private String name;
    private String zipcode;

    public District(String name, String zipcode) {
        this.name = name;
        this.zipcode = zipcode;
    }

    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }
}

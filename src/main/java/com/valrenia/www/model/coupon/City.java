/*
 * Pairs a city name with its list of District entries; each District gets its name and zipcode
 * through its constructor and has no setters.
 */
package com.valrenia.www.model.coupon;

import java.util.List;

/**
 * A city of the area data, with its districts.
 */
public class City {
    private String name;
    /**
     * Null until setDistrictList runs.
     */
    private List<District> districtList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<District> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<District> districtList) {
        this.districtList = districtList;
    }
}

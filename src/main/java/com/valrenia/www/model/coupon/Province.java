package com.valrenia.www.model.coupon;

import java.util.List;

/**
 * A province of the area data, with its cities.
 */
public class Province {
    private String name;
    private List<City> cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<City> getCityList() {
        return cityList;
    }

    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
    }
}

/*
 * Builds a province, city and district tree from SAX events. startElement creates the current
 * object for a province, city or district from its name attribute (and zipcode for a district),
 * and gives provinces and cities an empty child list. endElement appends the finished object to
 * the current parent held in the fields, so the XML nesting decides which parent receives it. The
 * three fields are shared by both callbacks and always hold the most recently opened element of
 * each kind.
 */
package com.valrenia.www.util;

import com.valrenia.www.model.coupon.City;
import com.valrenia.www.model.coupon.District;
import com.valrenia.www.model.coupon.Province;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the asset province_data.xml:
 * {@code <root><province name=".."><city name=".."><district name=".." zipcode=".."/></city></province></root>}.
 * Each element is added to its parent when it closes, in document order.
 */
public class AreaXmlHandler extends DefaultHandler {

    private List<Province> provinceList = new ArrayList<>();
    private Province province;
    private City city;
    private District district;

    public List<Province> getDataList() {
        return provinceList;
    }

    @Override
    public void startDocument() throws SAXException {
        // A new list for each parse means getDataList must be read after parsing ends; a list
        // returned by an earlier parse keeps its entries.
        provinceList = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("province")) {
            province = new Province();
            province.setName(attributes.getValue("name"));
            province.setCityList(new ArrayList<City>());
        } else if (qName.equals("city")) {
            city = new City();
            city.setName(attributes.getValue("name"));
            city.setDistrictList(new ArrayList<District>());
        } else if (qName.equals("district")) {
            district = new District(attributes.getValue("name"), attributes.getValue("zipcode"));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("district")) {
            // Relies on each district being nested in a city, and each city in a province, so the
            // parent field is already set.
            city.getDistrictList().add(district);
        } else if (qName.equals("city")) {
            province.getCityList().add(city);
        } else if (qName.equals("province")) {
            provinceList.add(province);
        }
    }
}

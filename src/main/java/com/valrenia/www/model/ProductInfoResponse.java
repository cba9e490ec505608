package com.valrenia.www.model;

/**
 * Product info read from a pasted buy link. price is numeric text.
 */
public class ProductInfoResponse {
    private String title;
    private String brand;
    private String price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

/*
 * Stand-in for the location picked in the Baidu-map location picker (com.baidu.map.LocationBean):
 * province, city, district and coordinates of the chosen place.
 */
package com.baidu.map;

import java.io.Serializable;

public class LocationBean implements Serializable {

    private String province;
    private String city;
    private String district;
    private double latitude;
    private double longitude;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LocationBean [province=" + province + ", city=" + city + ", district=" + district
                + ", latitude=" + latitude + ", longitude=" + longitude + "]";
    }
}

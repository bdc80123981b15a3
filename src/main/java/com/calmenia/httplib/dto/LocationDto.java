/*
 * Holds a place as four separate strings, region, country, province and city, each with a getter
 * and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * Where an idea was written.
 */
public class LocationDto extends BaseDto {
    /**
     * The fields are independent: setting city does not check or fill province or country, so
     * partial locations with some fields null are possible.
     */
    private String region;
    private String country;
    private String province;
    private String city;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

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
}

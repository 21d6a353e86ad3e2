/*
 * Flattens a province, city and district tree into three parallel lists for a three-level picker.
 * Index i of the province list matches index i of the city list, and index j inside that matches
 * index j of the district list, so a picker can find children by position. Missing lists at any
 * level still produce an entry, which keeps these indexes aligned.
 */
package com.oblania.utils;

import com.oblania.bean.ProvincialCity;
import com.oblania.bean.Region;
import com.oblania.bean.RegionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 把省市区数据整理成地址选择器用的三级名称列表。
 */
public class RegionDataUtils {

    private static RegionDataUtils instance;

    public static RegionDataUtils getInstance() {
        if (instance == null) {
            instance = new RegionDataUtils();
        }
        return instance;
    }

    /**
     * 省名列表、每个省的市名列表、每个市的区名列表。市下没有区时，区列表只有市名本身。
     */
    public RegionBean initDatas(List<ProvincialCity> provincialCityList) {
        ArrayList<String> mListProvince = new ArrayList<String>();
        ArrayList<ArrayList<String>> mListCiry = new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<ArrayList<String>>> mListArea = new ArrayList<ArrayList<ArrayList<String>>>();
        // A null input gives a bean with three empty lists.
        if (provincialCityList != null) {
            for (ProvincialCity province : provincialCityList) {
                mListProvince.add(province.getName());
                ArrayList<String> cities = new ArrayList<String>();
                ArrayList<ArrayList<String>> cityAreas = new ArrayList<ArrayList<String>>();
                // A province with no city list still gets an empty city list and an empty district
                // list, so the province indexes stay in step.
                if (province.getList() != null) {
                    for (ProvincialCity.RegionList city : province.getList()) {
                        cities.add(city.getName());
                        ArrayList<String> areas = new ArrayList<String>();
                        if (city.getList() != null) {
                            for (Region area : city.getList()) {
                                areas.add(area.getName());
                            }
                        }
                        // For example, a city with no districts gets a district list holding only
                        // its own name, so the third column is never empty.
                        if (areas.isEmpty()) {
                            areas.add(city.getName());
                        }
                        cityAreas.add(areas);
                    }
                }
                mListCiry.add(cities);
                mListArea.add(cityAreas);
            }
        }
        RegionBean bean = new RegionBean();
        bean.setmListProvince(mListProvince);
        bean.setmListCiry(mListCiry);
        bean.setmListArea(mListArea);
        return bean;
    }
}

/*
 * Stand-in for the Baidu-map location picker screen (com.baidu.map.LocationActivity). There is no
 * map here: province, city, district, detailed address, latitude and longitude are typed, and the
 * confirm button returns them as the picker does: RESULT_OK with "location" (the detailed
 * address) and "locationBean" (a LocationBean).
 */
package com.baidu.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblania.businesshandgo.R;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;

public class LocationActivity extends Activity {

    private EditText province;
    private EditText city;
    private EditText district;
    private EditText address;
    private EditText latitude;
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview_location_poi);
        province = (EditText) findViewById(R.id.options1);
        city = (EditText) findViewById(R.id.options2);
        district = (EditText) findViewById(R.id.options3);
        address = (EditText) findViewById(R.id.et_detailed_address);
        latitude = (EditText) findViewById(R.id.vertical);
        longitude = (EditText) findViewById(R.id.horizontal);
        TopBar topBar = (TopBar) findViewById(R.id.location_tbr);
        topBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        if (TextUtils.isEmpty(text(province)) || TextUtils.isEmpty(text(city))
                || TextUtils.isEmpty(text(district)) || TextUtils.isEmpty(text(address))) {
            Toast.makeText(this, "请填写完整的位置", Toast.LENGTH_SHORT).show();
            return;
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(text(latitude));
            lng = Double.parseDouble(text(longitude));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请填写经纬度", Toast.LENGTH_SHORT).show();
            return;
        }
        LocationBean bean = new LocationBean();
        bean.setProvince(text(province));
        bean.setCity(text(city));
        bean.setDistrict(text(district));
        bean.setLatitude(lat);
        bean.setLongitude(lng);
        Intent data = new Intent();
        data.putExtra("location", text(address));
        data.putExtra("locationBean", bean);
        setResult(RESULT_OK, data);
        finish();
    }

    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }
}

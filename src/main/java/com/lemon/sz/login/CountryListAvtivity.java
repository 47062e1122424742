/*
 * Reads the countries string array once into two parallel lists, names and codes. It builds the
 * display rows at the same indexes, so a clicked row's position picks both values directly. Back
 * finishes without setting a result.
 */
package com.lemon.sz.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择接收短信验证码的国家或地区：点一项即以 "country"（名称）和 "country_code"（不带 "+"
 * 的区号）返回。
 */
public class CountryListAvtivity extends BaseActivity {

	ImageView iv_back;
	TextView tv_title;
	ListView list;
	List<String> names, codes;

	@Override
	public void initData() {
		names = new ArrayList<String>();
		codes = new ArrayList<String>();
		// 每项是 "名称,区号"
		for (String item : getResources().getStringArray(R.array.countries)) {
			// Each entry must contain a comma, or parts[1] throws. Text after a second comma is
			// ignored.
			String[] parts = item.split(",");
			names.add(parts[0]);
			codes.add(parts[1]);
		}
	}

	@Override
	public void initWidget() {
		setContentView(R.layout.countrylist);
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择国家和地区");

		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++) {
			// Example: the entry "X,86" shows as "X  +86" and returns a country_code of "86".
			rows.add(names.get(i) + "  +" + codes.get(i));
		}
		list = (ListView) findViewById(R.id.countrylist_list);
		list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes names and codes directly because the row list has no header
				// row.
				intent.putExtra("country", names.get(position));
				intent.putExtra("country_code", codes.get(position));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void widgetOnClick(View v) {
		if (v == iv_back) {
			finish();
		}
	}
}

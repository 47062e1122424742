/*
 * Lists addresses saved in AddressTable and lets the user pick one for a post. Tapping an entry
 * writes its coordinates into the global Constant.Longitude and Constant.Latitude and returns its
 * address as "tag" with ActivityAddTags.TAG_RESULTCODE. The back button returns an empty tag with
 * the same code, so the caller checks for an empty string.
 */
package com.lemon.sz.showpicture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.adapter.AddressAdapter;
import com.lemon.sz.database.AddressTable;
import com.lemon.sz.util.Constant;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.List;

public class AddressRecordActivity extends BaseActivity {
    List<PoiInfo> poiInfoList;
    ListView list;
    ImageView iv_back,iv_location_loading;
    TextView tv_title;
    AddressAdapter adapter;
    @Override
    public void initData() {
        // Loaded in initData because initWidget builds the adapter on this same list.
        poiInfoList = new ArrayList<PoiInfo>();
        AddressTable addressTable = new AddressTable(mContext);
        poiInfoList.addAll(addressTable.searchAll());

    }

    @Override
    public void initWidget() {
        setContentView(R.layout.addressrecord);
        iv_back=(ImageView)findViewById(R.id.img_back);
        iv_back.setOnClickListener(this);
        tv_title =(TextView)findViewById(R.id.tv_title);
        tv_title.setText(mContext.getResources().getString(R.string.history_address));
        list = (ListView)findViewById(R.id.address_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                // The list position indexes poiInfoList directly because the adapter is built over
                // the same list. These globals become the LONGITUDE and LATITUDE sent by
                // ActivityTagsShow.postData.
                Constant.Longitude = poiInfoList.get(index).location.longitude;
                Constant.Latitude = poiInfoList.get(index).location.latitude;
                String tag =poiInfoList.get(index).address;
                System.out.println("纬度Constant.Latitude="+Constant.Latitude+"          经度 Constant.Longitude="+Constant.Longitude);
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString("tag", tag);
                intent.putExtras(b);
                setResult(ActivityAddTags.TAG_RESULTCODE, intent);
                finish();
            }
        });
        adapter=new AddressAdapter(mContext, poiInfoList);
        list.setAdapter(adapter);
    }

    @Override
    public void widgetOnClick(View v) {
        if (v == iv_back) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            // An empty tag with the normal result code signals that no address was chosen.
            b.putString("tag", "");
            intent.putExtras(b);
            setResult(ActivityAddTags.TAG_RESULTCODE, intent);
            finish();
        }
    }

}

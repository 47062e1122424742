package com.lemon.sz.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lemon.sz.FeedScreens;
import com.lemon.sz.MainTabActivity;
import com.lemon.sz.util.Constant;
import com.lemon.sz.view.MerchantInformationDialog;
import com.prilalor.LemonFood.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The food map around where the user is, and a shop's details from its marker. */
@RunWith(RobolectricTestRunner.class)
public class FoodMapTest extends FeedScreens {

	@After
	public void noFix() {
		// The location fix is static, so it is cleared after each test.
		LocationClient.setLocation(null);
	}

	/**
	 * The first marker at exactly that latitude, or null. The positions must match these literals
	 * exactly.
	 */
	private static Marker at(BaiduMap map, double latitude) {
		for (Marker m : map.getMarkers()) {
			if (m.getPosition().latitude == latitude) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void theMapShowsTheShopsNearbyAndAMarkersShop() throws Exception {
		// No fix yet: the map asks for one.
		Constant.Latitude = 0;
		Constant.Longitude = 0;
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		click(tab, R.id.recommend_food_map);
		FoodMapActivity map = open(FoodMapActivity.class, started(tab, FoodMapActivity.class));
		assertEquals("美食地图", text(map, R.id.foodmap_title));
		final BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();

		// At 海岸城: its hot-pot shop and the restaurant 3 km off, not the tea shop 15 km off nor 香港's.
		LocationClient.setLocation(new BDLocation(22.5170, 113.9360, 30));
		waitFor(() -> baidu.getMarkers().size() == 2 && at(baidu, 22.5405) != null);
		// The fix is kept in Constant.Latitude.
		assertEquals(22.5170, Constant.Latitude, 0);

		// A marker opens its shop, with its recommendation.
		baidu.performMarkerClick(at(baidu, 22.5405));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MerchantInformationDialog);
		Dialog shop = ShadowDialog.getLatestDialog();
		assertEquals("柠檬西餐厅", ((TextView) shop.findViewById(R.id.merchant_information_name)).getText().toString());
		assertEquals(1, ((ViewGroup) shop.findViewById(R.id.merchant_information_related_articles_lilyt)).getChildCount());

		// A tap away from the markers puts the chosen one back as it was, once.
		baidu.performMapClick(new LatLng(22.6, 114.0));
		// A second tap away from the markers must leave the markers as the first tap did.
		baidu.performMapClick(new LatLng(22.6, 114.0));
		assertEquals(2, baidu.getMarkers().size());
		assertTrue(at(baidu, 22.5170) != null);
	}
}

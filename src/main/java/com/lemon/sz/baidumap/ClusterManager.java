/*
 * Items only accumulate in mItems. Nothing is drawn until a finished map move arrives with a zoom
 * different from the last one drawn. Every redraw first removes all previously added overlays,
 * then regroups every item from scratch at the new zoom.
 */
package com.lemon.sz.baidumap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.prilalor.LemonFood.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 把店铺画成地图标注，挨得近的聚成一个。地图停下时若级别变了（只移动不重画）就按新级别重画：
 * 单独的店用它自己的图标，聚在一起的画成带店数的圆点，放在其中第一家的位置。随后把级别记入
 * FoodMapActivity.Zoom，并发出 "action.broadcast.map" 广播。
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener {

	/** 相距不到这么多像素的店聚在一起。 */
	private static final int CLUSTER_PX = 100;

	private final Context mContext;
	private final BaiduMap mBaiduMap;
	/**
	 * These are all the shops known to the manager. clearItems empties it, but markers already on
	 * the map stay until the next redraw.
	 */
	private final List<T> mItems = new ArrayList<T>();
	/** 上次画的标注，重画前先移除。 */
	private final List<Overlay> mMarkers = new ArrayList<Overlay>();
	/** 上次重画时的级别。 */
	private float mZoom = -1;

	public ClusterManager(Context context, BaiduMap map) {
		mContext = context;
		mBaiduMap = map;
	}

	/** 加入的店在地图下次缩放停下时画出（FoodMapActivity 为此把级别挪动 0.01）。 */
	public void addItems(Collection<T> items) {
		mItems.addAll(items);
	}

	public void clearItems() {
		mItems.clear();
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
	}

	@Override
	public void onMapStatusChange(MapStatus status) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		// The zoom is recorded on every finished change, including pans that skip the redraw.
		FoodMapActivity.Zoom = status.zoom;
		// The comparison is an exact float match. mZoom starts at -1, which no map zoom equals, so
		// the first finished change always draws.
		if (status.zoom != mZoom) {
			mZoom = status.zoom;
			cluster(status.zoom);
		}
		mContext.sendBroadcast(new Intent("action.broadcast.map"));
	}

	private void cluster(float zoom) {
		// The old overlays must be removed from the map first. Otherwise each redraw would stack
		// new markers on top of the old ones.
		for (Overlay marker : mMarkers) {
			marker.remove();
		}
		mMarkers.clear();
		// 百度地图 18 级时一像素约一米，每小一级翻一倍；一度约 111 公里
		double span = CLUSTER_PX * Math.pow(2, 18 - zoom) / 111000;
		// Example spans: at zoom 18, span = 100 / 111000 ≈ 0.0009 degrees. At zoom 16 it is 100 ×
		// 4 / 111000 ≈ 0.0036 degrees, so lower zooms merge more.
		List<List<T>> clusters = new ArrayList<List<T>>();
		for (T item : mItems) {
			List<T> near = null;
			// An item joins the first cluster whose first member lies within span on both latitude
			// and longitude, a square test. The result depends on the order of mItems, and two
			// members of one cluster may be up to twice span apart.
			for (List<T> c : clusters) {
				LatLng first = c.get(0).getPosition();
				if (Math.abs(first.latitude - item.getPosition().latitude) < span
						&& Math.abs(first.longitude - item.getPosition().longitude) < span) {
					near = c;
					break;
				}
			}
			if (near == null) {
				near = new ArrayList<T>();
				clusters.add(near);
			}
			near.add(item);
		}
		for (List<T> c : clusters) {
			// A new count bitmap is built for every multi-shop cluster on every redraw.
			BitmapDescriptor icon = c.size() == 1 ? c.get(0).getBitmapDescriptor()
					: BitmapDescriptorFactory.fromBitmap(countBitmap(c.size()));
			mMarkers.add(mBaiduMap.addOverlay(new MarkerOptions().position(c.get(0).getPosition()).icon(icon)));
		}
	}

	/** 聚合标注：橙色圆点上写店数。 */
	private Bitmap countBitmap(int count) {
		// The circle is 40 dp across. At density 3 that is 120 px, with a text size of 48 px.
		int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mContext.getResources().getColor(R.color.tvcolor_orange));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size / 2.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of descent plus ascent from the centre line
		// centres the digits vertically in the circle.
		canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		return bitmap;
	}
}

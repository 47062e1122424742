/*
 * Holds app-wide constants: a server base URL, third-party app identifiers and keys, storage
 * directories and action name strings. The directory paths are computed once when the class loads,
 * all from ROOT_DIR, which getSDPath sets to external storage or the data directory. Because
 * static fields initialize in textual order, ROOT_DIR has to stay above the paths built from it,
 * or they would start with "null". For example, a mounted card at /storage/emulated/0 puts
 * SD_DIR_HEAD at /storage/emulated/0/lemonfood/head/.
 */
package com.lemon.sz.util;

import android.os.Environment;

/**
 * 存放静态数据的类
 */
public class Statics {
	/**
	 * Server root, ending in a slash so relative paths can be appended directly.
	 */
	public static final String HTTP_URL = "http://192.168.1.177/";
	
	
	

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
	
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID";

    public static final String API_KEY = "YOUR_API_KEY";
    public static final String AppSecret = "YOUR_APP_SECRET";
	
	
	/** sd root path */
	public static final String ROOT_DIR = getSDPath();
	/** DCIM root path */
	public static final String DIMC_DIR = ROOT_DIR + "/DCIM/";
	/** DCIM camera root path */
	public static final String DIMC_CAMERA_DIR = DIMC_DIR + "/Camera/";

	/** SD download image root path */
	public static final String SD_DIR = ROOT_DIR + "/lemonfood/";
	/** SD cache root path */
	public static final String SD_DIR_CACHE = SD_DIR + "cache/";
	/** SD head image root path */
	public static final String SD_DIR_HEAD = SD_DIR + "head/";
	/** SD camera root path*/
	public static final String SD_DIR_CAMARE = SD_DIR + "camare/";
	/** SD download file root path*/
	public static final String SD_DIR_DOWNLOAD = SD_DIR + "download/";
	/** SD data file root path*/
	public static final String SD_DIR_DATA= SD_DIR + "data/";
	/** SD apk file root path*/
	public static final String SD_DIR_APK= SD_DIR + "apk/";
	/**
	 * Unlike the other keys, the two MOBSMS values are not final and can be reassigned at runtime.
	 */
	public static String MOBSMS_APPKEY = "YOUR_MOBSMS_APPKEY";
	public static String MOBSMS_APPSECRET = "YOUR_MOBSMS_APPSECRET";

	
	/**
	 * Action names are compared as exact strings. Every value below is distinct, and a sender and
	 * a receiver must use the same constant to match.
	 */
	public static final String ACTION_USERCENTER_USER="action.usercenter.user";
	public static final String ACTION_USERCENTER_REGIST="action.usercenter.regist";
	public static final String ACTION_USERCENTER_SHARE="action.usercenter.share";
	public static final String ACTION_BROADCAST_CIRCLE_SHARE ="action.broadcast.circle.share";
	
	public static final String ACTION_BROADCAST_LOGIN = "action.broadcast.login";
	public static final String ACTION_BROADCAST_LOGOUT = "action.broadcast.logout";
	public static final String ACTION_BROADCAST_MAP = "action.broadcast.map";
	public static final String ACTION_BROADCAST_OPENMENU = "action.broadcast.openmenu";

	public static final String ACTION_BROADCAST_TALENT = "action.broadcast.talent";
	public static final String ACTION_BROADCAST_QUESTION = "action.broadcast.question";
	public static final String ACTION_BROADCAST_RECOMMEND = "action.broadcast.recommend";
	public static final String ACTION_BROADCAST_COUPON = "action.broadcast.coupon";
	public static final String ACTION_BROADCAST_CHECKIMAGE_FINISH= "action.broadcast.checkimage.finish";
	
	
	public static final String ACTION_BROADCAST_PAYRESULT = "action.broadcast.payresult";
	/**
	 * This value contains "circle" although the constant's name does not, so refer to it through
	 * the constant rather than retyping the string.
	 */
	public static final String ACTION_BROADCAST_ORDER = "action.broadcast.circle.order";
	public static final String ACTION_BROADCAST_PANICBUYINGLIST = "action.broadcast.panicbuyinglist";
	public static final String ACTION_BROADCAST_CIRCLE_SHOP_SHARE ="action.broadcast.circle.shop.share";
	
	public static final String ACTION_BROADCAST_JPUSH_REDPACKET = "action.broadcast.jpush.redpacket";
	public static final String ACTION_BROADCAST_JPUSH_MEDAL ="action.broadcast.jpush.medal";
	public static final String ACTION_BROADCAST_JPUSH_LUCKDRAW= "action.broadcast.jpush.luckdraw";
	
	
	/**
	 * 获取SD卡路径
	 * 
	 * @return
	 */
	public static String getSDPath() {
		// Reads the storage state at call time; when it is not mounted, the internal data
		// directory path is used instead. ROOT_DIR keeps the first result, so storage mounted
		// later does not change the directory constants.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		String sdDir = "";
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();// 获取根目录
		} else {
			sdDir = Environment.getDataDirectory().getPath();
		}

		return sdDir.toString();
	}

}

/*
 * Lets a user choose a quantity of a panic-buying service, shows the running total and submits an
 * order through WebServiceHelper.Xml. initData reads the service name, unit price, ids and
 * per-person cap from the launching Intent, and initWidget binds the views and calls setdata to
 * render price, quantity controls and phone. Confirming resolves user id, phone, name and sex from
 * shared preferences or the cached account, checks the cap, then getData sends an InsertOrders
 * request on a worker thread. The worker stores the parsed reply in fields and signals mHandler,
 * which opens the payment screen or shows a tips dialog.
 */
package com.lemon.sz.panicbuying;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sz.BaseActivity;
import com.lemon.sz.database.UserTable;
import com.lemon.sz.entity.PanicBuyingDetilsEntity;
import com.lemon.sz.entity.UserEntity;
import com.lemon.sz.listener.DialogOnClickInterface;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.view.TipsDialog2;
import com.lemon.sz.webservice.WebServiceHelper;
import com.prilalor.LemonFood.R;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrdersActivity extends BaseActivity
{
	ImageView iv_back, iv_count_minus, iv_count_plus;
	TextView tv_title, tv_confirm_order;
	TextView tv_count, tv_name, tv_total_pricre, tv_price, tv_phone;

	PanicBuyingDetilsEntity mPanicBuyingEntity;

	/* 本应用提供的对话框 */
	private LoadingDialog loadDialog;
	TipsDialog2 tipsDialog;

	/**
	 * total_price is price times count, rounded to two decimals before display and before being
	 * passed on to the payment screen.
	 */
	double price = 0, total_price = 0;
	/**
	 * limit_count 0 means no cap on quantity; 1 hides the plus and minus buttons; any other value
	 * is the largest count allowed.
	 */
	int count = 1, limit_count = 1;

	/**
	 * RETURNVALUE holds the server status code: "0" means the order was created, and "3" is
	 * checked later by the dialog callback.
	 */
	String RETURNVALUE = "", SERVICENAME = "", _price = "", SHOPID = "", SERVICEID = "";

	/**
	 * Written by the worker thread in getData and read by mHandler once the message arrives.
	 */
	String RETURNMESSAGE = "", PERSONCOUNT = "";
	String ORDERID = "", USERID = "", NAME = "", SEX = "", MOBILE = "";
	String total_money = "";

	@Override
	public void initData()
	{
		SERVICENAME = getIntent().getStringExtra("SERVICENAME");
		price = getIntent().getDoubleExtra("price", 0);
		SERVICEID = getIntent().getStringExtra("SERVICEID");
		PERSONCOUNT = getIntent().getStringExtra("PERSONCOUNT");
		SHOPID = getIntent().getStringExtra("SHOPID");
		// Without a PERSONCOUNT extra limit_count stays 1, so the quantity is fixed at one.
		if (PERSONCOUNT != null && !"".equals(PERSONCOUNT))
		{
			// Parsed as a decimal integer, so "0" turns off the cap and "5" allows up to five.
			limit_count = Integer.parseInt(PERSONCOUNT);
		}
	}

	@Override
	public void initWidget()
	{
		setContentView(R.layout.submitorders);

		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mContext.getResources().getString(R.string.submit_order));
		tv_confirm_order = (TextView) findViewById(R.id.submitorders_confirm_order);
		tv_confirm_order.setOnClickListener(this);

		tv_name = (TextView) findViewById(R.id.submitorders_name);
		tv_price = (TextView) findViewById(R.id.submitorders_price);
		tv_total_pricre = (TextView) findViewById(R.id.submitorders_total_price);
		tv_phone = (TextView) findViewById(R.id.submitorders_phone);

		tv_count = (TextView) findViewById(R.id.submitorders_count);
		iv_count_minus = (ImageView) findViewById(R.id.submitorders_count_minus);
		iv_count_minus.setOnClickListener(this);
		iv_count_plus = (ImageView) findViewById(R.id.submitorders_count_plus);
		iv_count_plus.setOnClickListener(this);

		// Needs the views found above, so it must run after every findViewById call.
		setdata();
	}

	private void setdata()
	{
		tv_name.setText(SERVICENAME);
		// The product can carry binary floating-point noise, e.g. 0.1 × 3 gives
		// 0.30000000000000004. Rounding half-up to two places makes it 0.3, shown as "￥0.3"
		// because doubleValue drops trailing zeros.
		total_price = price * count;
		BigDecimal db = new BigDecimal(total_price);
		total_price = db.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		tv_price.setText("￥" + price);
		tv_total_pricre.setText("￥" + total_price);
		// With a cap of one the stepper is hidden and the count is shown as fixed text with the
		// unit "份".
		if (limit_count == 1)
		{
			iv_count_minus.setVisibility(View.GONE);
			iv_count_plus.setVisibility(View.GONE);
			tv_count.setText(count + " 份");
			tv_count.setBackgroundColor(getResources().getColor(com.photoselector.R.color.transparent));
		}
		else
		{
			iv_count_minus.setVisibility(View.VISIBLE);
			iv_count_plus.setVisibility(View.VISIBLE);
			tv_count.setText(count + "");
		}

		// The phone comes from the "phone" preference first, then from the cached account's
		// MOBILE, and is left blank if neither exists.
		mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
		if (mSharedPreferencesUtils != null)
		{
			MOBILE = mSharedPreferencesUtils.getString("phone", "");
			if (!"".equals(MOBILE))
			{
				tv_phone.setText(MOBILE);
			}
			else
			{
				if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity))
				{
					MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
					tv_phone.setText(MOBILE);
				}
				else
				{
					tv_phone.setText("");
				}
			}
		}
		else
		{
			if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity))
			{
				MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
				tv_phone.setText(MOBILE);
			}
			else
			{
				tv_phone.setText("");
			}
		}

	}

	@Override
	public void widgetOnClick(View v)
	{
		if (v == iv_back)
		{
			finish();
		}
		else if (v == tv_confirm_order)
		{
			// Preference values win for id and phone. Name and sex always come from the cached
			// account, which is rebuilt from UserTable by the stored uid when it is missing.
			mSharedPreferencesUtils = GlobalInfo.getInstance().getSharePreferenceUtil();
			if (mSharedPreferencesUtils != null)
			{
				USERID = mSharedPreferencesUtils.getString("uid", "");
				MOBILE = mSharedPreferencesUtils.getString("phone", "");

				if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity))
				{
					SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
					NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
					if (NAME == null || "".equals(NAME) || "null".equals(NAME))
					{
						// If NAME is empty or the text "null", GREETING is used as the display
						// name instead.
						NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
					}
				}
				else
				{
					GlobalInfo.AccountInfo mInfo = new GlobalInfo.AccountInfo();
					UserTable table = UserTable.getInstence(mContext);
					UserEntity entity = new UserEntity();
					entity = table.search(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
					mInfo.userEntity = entity;
					// The stored uid is parsed as an integer for the account record.
					mInfo.USERID = Integer.parseInt(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
					GlobalInfo.getInstance().mAccountInfo = mInfo;

					SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
					NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
					if (NAME == null || "".equals(NAME) || "null".equals(NAME))
					{
						NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
					}
				}
			}
			else
			{
				if (GlobalInfo.getInstance().mAccountInfo != null && GlobalInfo.getInstance().mAccountInfo.userEntity != null && !"".equals(GlobalInfo.getInstance().mAccountInfo.userEntity))
				{
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;

					SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
					NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
					if (NAME == null || "".equals(NAME) || "null".equals(NAME))
					{
						NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
					}
				}
				else
				{
					GlobalInfo.AccountInfo mInfo = new GlobalInfo.AccountInfo();
					UserTable table = UserTable.getInstence(mContext);
					UserEntity entity = new UserEntity();
					entity = table.search(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
					mInfo.userEntity = entity;
					mInfo.USERID = Integer.parseInt(GlobalInfo.getInstance().getSharePreferenceUtil().getString("uid", ""));
					USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
					MOBILE = GlobalInfo.getInstance().mAccountInfo.userEntity.MOBILE;
					GlobalInfo.getInstance().mAccountInfo = mInfo;

					SEX = GlobalInfo.getInstance().mAccountInfo.userEntity.SEX;
					NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.NAME;
					if (NAME == null || "".equals(NAME) || "null".equals(NAME))
					{
						NAME = GlobalInfo.getInstance().mAccountInfo.userEntity.GREETING;
					}
				}
			}

			// Normalises null or the literal "null" to empty so the request never carries those
			// values.
			if (NAME == null || "".equals(NAME) || "null".equals(NAME))
			{
				NAME = "";
			}
			if (SEX == null || "".equals(SEX) || "null".equals(SEX))
			{
				SEX = "";
			}
			// An order is only sent when both a user id and a phone were found; otherwise the user
			// is asked to log in again.
			if (!"".equals(USERID) && !"".equals(MOBILE))
			{
				// The loading dialog is created once and reused on later submits; mHandler
				// dismisses it.
				if (loadDialog == null)
				{
					loadDialog = new LoadingDialog(mContext);
					loadDialog.setMsg("提交订单中...");
				}

				// The cap is checked again here, since count is what gets sent as NUM.
				if (limit_count == 0)
				{
					loadDialog.show();
					getData();
				}
				else
				{
					if (count > limit_count)
					{
						MyToast.makeText(mContext, "您已经超出最大购买数量哦！", 2000).show();
					}
					else
					{
						loadDialog.show();
						getData();
					}
				}
			}
			else
			{
				MyToast.makeText(mContext, "无法获取您的个人信息，请重新登录", 2000).show();
			}
		}
		else if (v == iv_count_minus)
		{
			// Count never drops below one.
			if (count > 1)
			{
				count--;
				total_price = price * count;
				tv_count.setText(count + "");
				// total_money keeps the unrounded product as text, taken before the rounding
				// below.
				total_money = total_price + "";
				BigDecimal df = new BigDecimal(total_price);
				total_price = df.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
				tv_total_pricre.setText("￥" + total_price);
			}
		}

		else if (v == iv_count_plus)
		{
			if (limit_count == 0)
			{
				count++;
			}
			else
			{
				// With cap 3 and count 3, a press shows the toast and leaves count at 3. The total
				// below is still recomputed from the unchanged count.
				if ((count + 1) > limit_count)
				{
					MyToast.makeText(mContext, "您已经超出最大购买数量哦！", 2000).show();
				}
				else
				{
					count++;
				}
			}
			total_price = price * count;
			tv_count.setText(count + "");
			total_money = total_price + "";
			BigDecimal df = new BigDecimal(total_price);
			total_price = df.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			tv_total_pricre.setText("￥" + total_price);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 0 matches the payment screen started from mHandler.
		if (requestCode == 0)
		{
			if (data != null)
			{
				Bundle b = data.getExtras();
				String tag = b.getString("tag");
				// When payment reports "finish", the same extras are passed back with result code
				// 1 so the caller can close too.
				if ("finish".equals(tag))
				{
					Intent intent = new Intent();
					b.putString("tag", "finish");
					intent.putExtras(b);
					setResult(1, intent);
					finish();
				}
			}
		}
	}

	/* 转义XML特殊字符，null 原样返回 */
	private static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private void getData()
	{
		// Runs off the main thread and reports back only through mHandler: 0 for any failure, 1
		// for success.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String type = "InsertOrders";
				StringBuffer content = new StringBuffer();
				// ORDERID is left empty because this is an Insert; the server returns the new id.
				content.append("<ORDERID></ORDERID>");
				content.append("<MOBILE>" + escapeXml(MOBILE) + "</MOBILE>");
				content.append("<NAME>" + escapeXml(NAME) + "</NAME>");
				content.append("<SEX>" + escapeXml(SEX) + "</SEX>");
				content.append("<SOURCE>Android</SOURCE>");
				content.append("<USERID>" + escapeXml(USERID) + "</USERID>");
				content.append("<SHOPID>" + escapeXml(SHOPID) + "</SHOPID>");
				content.append("<SERVICEID>" + escapeXml(SERVICEID) + "</SERVICEID>");
				content.append("<NUM>" + count + "</NUM>");
				content.append("<CONSUME></CONSUME>");
				content.append("<PERSONS>1</PERSONS>");
				content.append("<DEMANDS></DEMANDS>");
				content.append("<OperateType>Insert</OperateType>");
				content.append("<ORDERTYPE>1</ORDERTYPE>");

				// A null or empty reply is treated the same as a malformed one and reported as
				// "返回数据异常".
				String result = WebServiceHelper.Xml(type, content.toString());

				if (result == null || "".equals(result))
				{
					RETURNMESSAGE = "返回数据异常";
					mHandler.sendEmptyMessage(0);
				}
				else
				{
					try
					{
						JSONObject object = new JSONObject(result);
						RETURNVALUE = object.get("RETURNVALUE").toString();
						if ("0".equals(RETURNVALUE))
						{
							ORDERID = object.get("ORDERID").toString();
							mHandler.sendEmptyMessage(1);
						}
						else
						{
							// For status "3" the server can also return an existing ORDERID, which
							// the dialog callback uses to open that order.
							if ("3".equals(RETURNVALUE) && object.get("ORDERID") != null)
							{
								ORDERID = object.get("ORDERID").toString();
							}
							RETURNMESSAGE = object.get("RETURNMESSAGE").toString();
							mHandler.sendEmptyMessage(0);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						RETURNMESSAGE = "返回数据异常";
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity, and UI work
	 * happens there.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
					loadDialog.dismiss();
					// Shows the server or local error text; mDialogOnClick decides what confirming
					// it does.
					tipsDialog = new TipsDialog2(mContext, mDialogOnClick, RETURNMESSAGE);
					tipsDialog.show();
					break;
				case 1:
					loadDialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("SERVICENAME", SERVICENAME);
					intent.putExtra("count", count + "");
					// Passes the rounded total as a double, not the string shown on screen.
					intent.putExtra("total_price", total_price);
					intent.putExtra("SERVICEID", SERVICEID);
					intent.putExtra("SHOPID", SHOPID);
					intent.putExtra("ORDERID", ORDERID);
					intent.setClass(mContext, PaymentOrderActivity.class);
					startActivityForResult(intent, 0);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Acts only when the last reply had status "3": with a known ORDERID it opens that order's
	 * details and closes this screen, otherwise it points the user to their order list.
	 */
	private DialogOnClickInterface mDialogOnClick = new DialogOnClickInterface()
	{

		@Override
		public void onConfirmClick(String result)
		{
			System.out.println("ORDERID=" + ORDERID);
			if ("3".equals(RETURNVALUE))
			{
				if (!"".equals(ORDERID))
				{
					Intent intent = new Intent();
					intent.putExtra("ORDERID", ORDERID);
					intent.setClass(mContext, OrderDeatilsActivity.class);
					mContext.startActivity(intent);
					SubmitOrdersActivity.this.finish();
				}
				else
				{
					MyToast.makeText(mContext, "请到我的查看订单！", 2000).show();
				}
			}
		}
	};
}

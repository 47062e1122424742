/*
 * Screen where the user writes text for a food share, optionally with one image and the photo
 * tags, and posts it to the server. initData reads the launching intent, and initWidget then shows
 * or hides the image view from the isShareImage flag it set. Tapping the right title button copies
 * the tags held in LocalStatic into a JSON array, and postData sends it with the text as a
 * multipart or plain POST. The Volley callbacks store a message in RETURNMESSAGE and signal
 * mHandler. mHandler shows a toast, and on success it clears the shared tags, broadcasts, returns
 * a "finish" result and closes the screen.
 */
package com.lemon.sz.showpicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lemon.sz.BaseActivity;
import com.lemon.sz.CircleFregment;
import com.lemon.sz.usercenter.ImageShower;
import com.lemon.sz.util.Constant;
import com.lemon.sz.util.GlobalInfo;
import com.lemon.sz.util.MyToast;
import com.lemon.sz.view.LoadingDialog;
import com.lemon.sz.volley.BaseCommDataParser;
import com.lemon.sz.volley.VolleyPostJsonInfo;
import com.prilalor.LemonFood.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both Volley listener interfaces so postData can pass this activity as both the
 * success and the error callback.
 */
public class ActivityTagsShow extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener {
    private ImageView iv_back,  iv_img, iv_qqzone, iv_sina, iv_weixin;
    private TextView tv_title, tv_right, tv_address, tv_textcount;
    private EditText et_content;
    private LoadingDialog loadDialog;
    private TagsView tagsView;
    /**
     * Decoded from the intent's byte extra, shown in iv_img, re-encoded when the image is tapped
     * and recycled on back press.
     */
    public Bitmap bitmap;
    /**
     * Starts true but is always overwritten in initData from the intent's "type" extra.
     */
    Boolean isShareImage = true;
    /**
     * Share-target toggles: each icon click flips its flag and swaps between the checked and
     * unchecked drawables.
     */
    Boolean isShareQQ = false;
    Boolean isShare_Sina = false;
    Boolean is_Share_Weixin = false;
    /**
     * Written by the response callbacks just before they signal mHandler, which reads it for the
     * toast.
     */
    String RETURNMESSAGE = "";
    /**
     * CATEGORY and ID are reassigned on every postData call; KEYWORDS holds the JSON array of tags
     * built on send.
     */
    String CONTENT = "", ADDRESS = "", KEYWORDS = "", CATEGORY="3", ID="0",USERID="";
    ArrayList<TagInfoModel> tagInfoModels;
    /**
     * An empty path makes postData send a plain POST instead of a multipart upload.
     */
    String imagePath = "";

    @Override
    public void initData() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // Only the "image" type reads the extras, and it expects the "bitmap" byte array to be
        // present.
        if ("image".equals(type)){
            imagePath = intent.getStringExtra("imagePath");
            byte[] bis = intent.getByteArrayExtra("bitmap");
            bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
            isShareImage = true;
        }else {
            isShareImage = false;
        }
        tagInfoModels = new ArrayList<TagInfoModel>();
    }

    @Override
    public void initWidget() {

        setContentView(R.layout.activity_tags_show);
        iv_back = (ImageView) findViewById(R.id.img_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_title.setText("美食分享");
        tv_right.setText("分享");
        tv_textcount = (TextView) findViewById(R.id.tags_show_textcount);
        tv_address = (TextView) findViewById(R.id.tags_show_address);
        et_content = (EditText) findViewById(R.id.tags_show_et);
        iv_qqzone = (ImageView) findViewById(R.id.tags_show_qqzone);
        iv_sina = (ImageView) findViewById(R.id.tags_show_sina);
        iv_weixin = (ImageView) findViewById(R.id.tags_show_weixin);
        iv_qqzone.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_img = (ImageView) findViewById(R.id.tags_show_img);
        iv_img.setOnClickListener(this);
        if (isShareImage){
            iv_img.setImageBitmap(bitmap);
            iv_img.setVisibility(View.VISIBLE);
        }else {
            iv_img.setVisibility(View.GONE);
        }
        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = et_content.getText().toString();
                // Shows the current length against 1000, for example 12 typed characters give
                // "12/1000".
                tv_textcount.setText(content.length() + "/" + 1000);

            }
        });
    }

    @Override
    public void widgetOnClick(View v) {
        if (v == iv_back) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            // Back returns "unfinish" with result code 1, while a successful share returns
            // "finish" with the same code, so the caller tells them apart by the tag.
            b.putString("tag", "unfinish");
            intent.putExtras(b);
            setResult(1, intent);
            finish();
        } else if (v == tv_right) {
            // Trimmed first, so text made only of whitespace counts as empty and gives the prompt
            // toast.
            CONTENT = et_content.getText().toString().trim();
            if (!"".equals(CONTENT)){
                // Disabled so repeated taps do not send duplicate posts; onResponse and
                // onErrorResponse enable it again.
                tv_right.setClickable(false);
                // The dialog is created once and reused on later attempts.
                if (loadDialog == null) {
                    loadDialog = new LoadingDialog(mContext);
                    loadDialog.setMsg("正在分享...");
                }
                loadDialog.show();
                if (tagInfoModels == null){
                    tagInfoModels = new ArrayList<TagInfoModel>();
                } else {
                    tagInfoModels.clear();
                }
                // Takes a fresh copy of the shared tag list on every send, so a retry picks up the
                // tags as they are now.
                tagInfoModels.addAll(LocalStatic.tagInfoModels);
                JSONArray jsonArray = new JSONArray();
                for (TagInfoModel tagInfoModel : tagInfoModels){
                    if (tagInfoModels != null) {
                        jsonArray.put(createTagInfo(tagInfoModel));
                    }
                }
                // With no tags this is "[]".
                KEYWORDS = jsonArray.toString();
                postData();
            }else {
                MyToast.makeText(mContext, "请输入分享内容", 3500L).show();
            }

        } else if (v == iv_qqzone) {
            if (!isShareQQ) {
                isShareQQ = true;
                iv_qqzone.setImageResource(R.drawable.qqzone);
            } else {
                isShareQQ = false;
                iv_qqzone.setImageResource(R.drawable.qqzone_unchecked);
            }
        } else if (v == iv_sina) {
            if (!isShare_Sina) {
                isShare_Sina = true;
                iv_sina.setImageResource(R.drawable.sina);
            } else {
                isShare_Sina = false;
                iv_sina.setImageResource(R.drawable.sina_unchecked);
            }
        } else if (v == iv_weixin) {
            if (!is_Share_Weixin) {
                is_Share_Weixin = true;
                iv_weixin.setImageResource(R.drawable.weixin);
            } else {
                is_Share_Weixin = false;
                iv_weixin.setImageResource(R.drawable.weixin_unchecked);
            }
        } else if (v == iv_img) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 50 so the image fits in an intent extra for the
            // full-view screen.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] bitmapByte = baos.toByteArray();
            Intent intent = new Intent();
            intent.putExtra("bitmap", bitmapByte);
            intent.setClass(this, ImageShower.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The isRecycled check keeps a second back press from recycling the bitmap twice.
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }

        super.onBackPressed();
    }

    private JSONObject createTagInfo(TagInfoModel tagInfoModel){
        JSONObject tagInfo = new JSONObject();
        try {
            tagInfo.put("KeyIsRight",tagInfoModel.tag_isRight);
            tagInfo.put("KeyLabelType", tagInfoModel.tag_type);
            // Rectangle string in nested-brace form, for example x=10, y=20, w=100, h=30 gives
            // "{{10,20},{100,30}}".
            String KeyRect = "{{" + tagInfoModel.x + "," + tagInfoModel.y + "},{"+tagInfoModel.w + "," + tagInfoModel.h +"}}";
            tagInfo.put("KeyRect",KeyRect);
            // Photo size in the same brace form, for example "{640,480}".
            String KeyPhotoSize = "{" + tagInfoModel.pic_w + "," + tagInfoModel.pic_h + "}";
            tagInfo.put("KeyPhotoSize",KeyPhotoSize);
            tagInfo.put("KeyTitle",tagInfoModel.tag_name);
        } catch (JSONException e1) {
            // On a JSONException the partly filled object is still returned and added to the
            // array.
            e1.printStackTrace();
        }
        return tagInfo;
    }
    private void postData() {

        // A topic share posts under category 4 with the topic id as parent; any other share uses
        // category 3 and parent "0".
        if ("topic".equals(GlobalInfo.shareType)){
            CATEGORY = "4";
            ID = GlobalInfo.topicId ;
        }else {
            CATEGORY = "3";
            ID = "0" ;
        }
        // The logged-in account's id is used when present, otherwise the stored "uid" preference,
        // which can be "".
        if (GlobalInfo.getInstance().mAccountInfo != null) {
            USERID = GlobalInfo.getInstance().mAccountInfo.USERID + "";
        }else {
            USERID = GlobalInfo.getInstance().getSharePreferenceUtil().getString(
                    "uid", "");
        }
        String Comefrom = "1";
        int length = 0;
        String Userid = USERID;
        // left-pad the user id with zeros to 10 digits
        if (USERID.length() < 10){
            // For example "12345" needs 5 zeros and becomes "0000012345"; ids of 10 or more
            // characters are left unchanged.
            length = 10 - USERID.length();
            for (int i = 0; i < length; i++) {
                Userid = "0" + Userid;
            }
        }
        // Whole seconds since the epoch.
        Long tsLong = System.currentTimeMillis() / 1000;
        String Time = tsLong.toString();
        // Built as the padded user id, then the seconds value, then Comefrom "1".
        String TIMESTAMP = Userid + Time + Comefrom;
        String url;
        Map<String, String> params;
        File file;
        // Both branches build the same parameter map, so a new field must be added to each; the
        // image branch also attaches the file as part "FILE0".
        if (!"".equals(imagePath)){
            url = "Ajax/MobileFile.ashx";
            params = new HashMap<String, String>();
            params.put("TYPE", "InsertRaiders");
            params.put("OperateType", "Insert");
            params.put("USERID", USERID);
            params.put("CONTENT", CONTENT);
            params.put("KEYLABEL", KEYWORDS);
            params.put("ID", "");
            params.put("DL0", "");
            params.put("DL1", "");
            params.put("DL2", "");
            params.put("DL3", "");
            params.put("DL4", "");
            params.put("DL5", "");
            params.put("ADDRESS", ADDRESS);
            params.put("PHONEVERSION", Constant.VERSION_RELEASE);
            params.put("PHONEMODEL", Constant.MODEL);
            params.put("COUNT", "1");
            params.put("LONGITUDE", Constant.Longitude+"");
            params.put("LATITUDE", Constant.Latitude+"");
            params.put("PARENTID", ID);
            params.put("CATEGORY", CATEGORY);
            params.put("TIMESTAMP", TIMESTAMP);
            params.put("APPVERSION", Constant.LOCAL_VERSION+"");
            params.put("CHAINED ", GlobalInfo.brandId);
            String filePartName = "FILE0";
            file = new File(imagePath);
            VolleyPostJsonInfo.volleyPostMultiPartRequest(mContext, url, filePartName, file, params, this, this);
        } else {
            url = "Ajax/MobileFile.ashx";
            params = new HashMap<String, String>();
            params.put("TYPE", "InsertRaiders");
            params.put("OperateType", "Insert");
            params.put("USERID", USERID);
            params.put("CONTENT", CONTENT);
            params.put("KEYLABEL", KEYWORDS);
            params.put("ID", "");
            params.put("DL0", "");
            params.put("DL1", "");
            params.put("DL2", "");
            params.put("DL3", "");
            params.put("DL4", "");
            params.put("DL5", "");
            params.put("ADDRESS", ADDRESS);
            params.put("PHONEVERSION", Constant.VERSION_RELEASE);
            params.put("PHONEMODEL", Constant.MODEL);
            params.put("COUNT", "1");
            params.put("LONGITUDE", Constant.Longitude+"");
            params.put("LATITUDE", Constant.Latitude+"");
            params.put("PARENTID", ID);
            params.put("CATEGORY", CATEGORY);
            params.put("TIMESTAMP", TIMESTAMP);
            params.put("APPVERSION", Constant.LOCAL_VERSION+"");
            params.put("CHAINED ", GlobalInfo.brandId);
            VolleyPostJsonInfo.volleyPostRequest(mContext, 1, url, params, this, this);

        }

    }

    @Override
    public void onResponse(JSONObject response) {
        // Any server response re-enables the send button, whether the share succeeded or failed.
        tv_right.setClickable(true);
        try {
            BaseCommDataParser baseParser = new BaseCommDataParser();
            // A nonzero parse result is a server-side failure and uses the parser's message;
            // otherwise RETURNVALUE "0" means success.
            if (baseParser.parse(response) != 0) {
                RETURNMESSAGE = baseParser.getMessage();
                mHandler.sendEmptyMessage(0);
            } else {
                String RETURNVALUE = response.get("RETURNVALUE").toString();
                if ("0".equals(RETURNVALUE)) {
                    RETURNMESSAGE = "分享成功";
                    mHandler.sendEmptyMessage(1);
                } else {
                    RETURNMESSAGE = "分享失败";
                    mHandler.sendEmptyMessage(0);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing RETURNVALUE, is reported as a failed share.
            e.printStackTrace();
            RETURNMESSAGE = "分享失败";
            mHandler.sendEmptyMessage(0);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        RETURNMESSAGE = "分享失败";
        mHandler.sendEmptyMessage(0);
        // Re-enables the send button so the user can retry.
        tv_right.setClickable(true);
    }
    /**
     * Callbacks only set RETURNMESSAGE and send a code: 0 shows the failure toast, 1 runs the
     * success path.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
                    loadDialog.dismiss();
                    break;
                case 1:
                    // Clears the shared tags on success so the next share starts with none.
                    if (LocalStatic.tagInfoModels != null) {
                        LocalStatic.tagInfoModels.clear();
                    }
                    MyToast.makeText(mContext, RETURNMESSAGE, 2000L).show();
                    loadDialog.dismiss();
                    // Sets the circle screen's preselect value and broadcasts the share action
                    // before the screen closes.
                    CircleFregment.preSelect = 2;
                    Intent mIntent = new Intent("action.broadcast.circle.share");
                    sendBroadcast(mIntent);
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putString("tag", "finish");
                    intent.putExtras(b);
                    // Returns "finish" with the same result code 1 used by the back button.
                    setResult(1, intent);
                    ActivityTagsShow.this.finish();
                    break;
            }
        }
    };
}

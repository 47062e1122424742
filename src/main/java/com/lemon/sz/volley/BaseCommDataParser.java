/*
 * Reads the server's common reply envelope: parse(JSONObject) turns the RETURNVALUE field into an
 * int status, 0 meaning success, and keeps RETURNMESSAGE for getMessage(). The ReaderEvent
 * overload does nothing and returns 0.
 */
package com.lemon.sz.volley;

import org.json.JSONObject;

public class BaseCommDataParser extends DataParser
{
    private String                  mMessage  = null;
    public JSONObject        mJsonData = null;
    public static final String TOKEN_INVALID = "TOKEN_INVALID";

    public String getMessage()
    {
        return mMessage;
    }

    public int parse(JSONObject jo) throws Exception
    {
        int ret = 0;
        String returnvalue = jo.get("RETURNVALUE").toString();
        if (jo.has("RETURNMESSAGE"))
            mMessage = jo.getString("RETURNMESSAGE");
        // Any RETURNVALUE other than "0" is parsed as the code, so "3" gives 3; an empty string
        // leaves 1, and a non-numeric one throws out of parse.
        if ("0".equals(returnvalue))
        {
            ret = 0;
        } else
        {
            ret = 1;
            if (jo.has("RETURNMESSAGE"))
                mMessage = jo.getString("RETURNMESSAGE");
            else
                mMessage = "操作失败！";
            if (!"".equals(returnvalue))
                ret = Integer.parseInt(returnvalue);
        }
        return ret;
    }

    @Override
    protected int parse(ReaderEvent reader)
    {
        return 0;
    }
}

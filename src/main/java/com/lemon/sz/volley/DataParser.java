/*
 * Abstract base for parsers that tracks a load status, starting at InfoStatus_Null, and declares
 * parse(ReaderEvent) for InfoReaderListener to call.
 */
package com.lemon.sz.volley;

public abstract class DataParser
{
    public static final int InfoStatus_OK     = 0;
    public static final int InfoStatus_Null   = 1;
    public static final int InfoStatus_Loaded = 2;

    protected int           mInfoStaus        = InfoStatus_Null;

    public int getInfoStatus()
    {
        return mInfoStaus;
    }

    public void setInfoStatus(int status)
    {
        mInfoStaus = status;
    }

    boolean statusVarify()
    {
        return true;
    }

    protected abstract int parse(ReaderEvent event);

}

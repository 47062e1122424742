/*
 * Receives ReaderEvents from a PageInfoReader and runs them through its DataParser. On a zero
 * parse result it marks the parser loaded and hands it to the subclass's updateUIInfo.
 */
package com.lemon.sz.volley;

public abstract class InfoReaderListener
{
    protected PageInfoReader mReader = null;
    protected DataParser     mDataParser = null;
    
    public InfoReaderListener(PageInfoReader r, DataParser p)
    {
        mReader = r;
        mDataParser = p;
    }
    
    public int notify(ReaderEvent event)
    {
        int result =0;
        switch(event.getStatus())
        {
        case Status_OK:
            result = mDataParser.parse(event);
            
            // A nonzero parse result returns InfoStatus_Loaded (2) at once, leaving the parser's
            // status and the UI untouched; every other path returns 0.
            if ( result !=0 )
                return DataParser.InfoStatus_Loaded;
            
            mDataParser.setInfoStatus(DataParser.InfoStatus_Loaded);
            updateUIInfo(mDataParser);
            break;
        case Status_Failure:
            break;
        }
        return 0;
    }

    public abstract int updateUIInfo(DataParser p);

    public void setReader(PageInfoReader reader)
    {
        mReader = reader;
    }
    
    public void setParser(DataParser parser)
    {
        mDataParser = parser;
    }
}

package com.torbedor.iReader.ui.fetcher;

/**
 * One operation float item: the image shown by OperateFloatView and whether the image sits inside
 * padding.
 */
public class OperateData
{

    private final String imageUrl;
    private final boolean needPadding;

    public OperateData(String imageUrl, boolean needPadding)
    {
        this.imageUrl = imageUrl;
        this.needPadding = needPadding;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public boolean needPadding()
    {
        return needPadding;
    }
}

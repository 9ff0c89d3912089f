package com.braderio.t9ikandian.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One home-screen tab: its name, type, page url and image list. Passed to tab fragments in a
 * Bundle, hence Serializable.
 */
public class HomeTabInfo implements Serializable {

    private String tabName;
    /**
     * Picks the page in HomeTabAdapter: 0 QR code, 1 web page, 2 settings, 3 image list, any other
     * tools.
     */
    private int type;
    private String url;
    private List<String> imgList;

    public String getTabName() {
        return tabName;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImgList() {
        return imgList;
    }
}

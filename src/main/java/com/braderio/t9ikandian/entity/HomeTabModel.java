package com.braderio.t9ikandian.entity;

import java.util.List;

/**
 * Response of the home menu request: the list of home-screen tabs.
 */
public class HomeTabModel {

    /**
     * There is no setter, so the list stays null until the response fills it.
     */
    private List<HomeTabInfo> list;

    public List<HomeTabInfo> getList() {
        return list;
    }
}

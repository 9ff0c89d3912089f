package com.braderio.t9ikandian.model;

/**
 * A size split for display into a number and a unit, for example "12.5" and "MB".
 */
public class CacheSummary {

    /**
     * Both parts are text ready to show; nothing here parses or checks them.
     */
    private String number;
    private String unit;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

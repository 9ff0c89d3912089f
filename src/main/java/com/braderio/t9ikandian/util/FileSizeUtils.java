package com.braderio.t9ikandian.util;

import com.braderio.t9ikandian.model.CacheSummary;

import java.util.Locale;

/**
 * Turns a byte count into a number and a unit for display.
 */
public class FileSizeUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * e.g. 1536 gives "1.5" and "KB"; a negative size gives null.
     */
    public static CacheSummary getFileSize(long size) {
        if (size < 0) {
            return null;
        }
        double value = size;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        CacheSummary summary = new CacheSummary();
        // Bytes stay whole numbers. Other units get one decimal with a dot in every locale, e.g.
        // 1536 gives 1.5.
        summary.setNumber(unit == 0 ? String.valueOf(size) : String.format(Locale.US, "%.1f", value));
        summary.setUnit(UNITS[unit]);
        return summary;
    }
}

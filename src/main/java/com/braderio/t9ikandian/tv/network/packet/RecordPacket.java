/*
 * Negotiates screen recording with the phone. decode reads the phone's request: output size, dpi,
 * an order code, a number, and the requested refresh and quality. encode answers with this side's
 * state: whether recording is possible, idle status, current and screen sizes, the maxima from the
 * RecordProxy singleton and two fixed grade values. width and height are used in both directions,
 * so a decoded size is echoed back unless setWidth or setHeight change it.
 */
package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.config.RecordProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功                能：屏幕录制Service包
 */

public class RecordPacket extends BaseDealPacket {
    //视频宽高
    private int width;
    private int height;
    private int dpi;
    public static final int ORDER_STOP = 0;
    public static final int ORDER_START = 1;
    public static final int ORDER_REFERSH = 2;
    public static final int ORDER_CLARIGY = 3;
    /**
     * Holds one of ORDER_STOP, ORDER_START, ORDER_REFERSH or ORDER_CLARIGY; a body missing "order"
     * decodes as 0, which equals ORDER_STOP.
     */
    private int order;
    private int number;
    private boolean canRecord;
    private boolean isIdle;
    //最大录制帧数
    private int maxRecordRefresh;
    //最大录制清晰度
    private int maxRecordQuality;
    //录制时候的帧数
    private int recordRefresh;
    //录制时候的清晰度
    private int recordQuality;
    //设备的初始宽高
    private int screenWidth;
    private int screenHeight;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean canRecord() {
        return canRecord;
    }

    public void setCanRecord(boolean canRecord) {
        this.canRecord = canRecord;
    }

    public boolean isIdle() {
        return isIdle;
    }

    public void setIdle(boolean idle) {
        isIdle = idle;
    }

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        this.phoneVersionCode = phoneVersionCode;
        return preEncode(msg, status, cmd);
    }

    @Override
    void decode(int header, int cmd, String data) {
        try {
            // If the body fails to parse, every field keeps its previous value, because the
            // exception is raised before any assignment.
            JSONObject jsonObject = new JSONObject(data);

            width = jsonObject.optInt("width");
            height = jsonObject.optInt("height");
            dpi = jsonObject.optInt("dpi");
            order = jsonObject.optInt("order");
            number = jsonObject.optInt("number");
            // recordRefresh and recordQuality are read here and exposed only through getters;
            // encode does not send them back.
            recordRefresh = jsonObject.optInt("recordRefresh");
            recordQuality = jsonObject.optInt("recordQuality");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void encode(JSONObject jsonObject) {
        try {
            jsonObject.put("canRecord", canRecord);
            jsonObject.put("isIdle", isIdle);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            // screenWidth and screenHeight are set only through setters, never by decode.
            jsonObject.put("screenWidth", screenWidth);
            jsonObject.put("screenHeight", screenHeight);
            // The maxima come from RecordProxy at encode time rather than from the
            // maxRecordRefresh and maxRecordQuality fields, which nothing here assigns.
            jsonObject.put("maxRecordRefresh", RecordProxy.Companion.getInstance().getMaxRecordRefresh());
            jsonObject.put("maxRecordQuality", RecordProxy.Companion.getInstance().getMaxRecordQuality());
            // refreshGrade and qualityGrade are constant literals, sent unchanged whatever this
            // packet holds.
            jsonObject.put("refreshGrade", 5);
            jsonObject.put("qualityGrade", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRecordRefresh() {
        return recordRefresh;
    }

    public int getRecordQuality() {
        return recordQuality;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}

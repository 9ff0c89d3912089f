/*
 * Inbound playlist command from the phone: decode parses the JSON into a temporary PlayListPack
 * through GsonHelper and takes its list of NewPlayPacket entries, its action, its target package
 * and its play mode. Nothing is sent back, because dealEncode returns an empty array and encode
 * adds nothing.
 */
package com.braderio.t9ikandian.tv.network.packet;

import com.braderio.t9ikandian.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功                能：播放列表
 */

public class PlayListPack extends BaseDealPacket {


    /**
     * ACTION_CONN_AUTO_PLAY and USER_PLAY_ASSIGN are both 1 but belong to different fields, action
     * and userPlayCtrl, so compare each only with its own field.
     */
    public static final int ACTION_CONN_AUTO_PLAY = 1; //连接后自动播放
    public static final int USER_PLAY_ASSIGN = 1;//用户指定播放
    public static final int USER_PLAY_NORMAL = 0;//普通播放


    private int action;//手机端设置播放的action
    private List<NewPlayPacket> playList;//播放列表
    private String playPackageName;//指定播放包名的apk
    private int userPlayCtrl;//用户播放方式设置


    public PlayListPack() {
        // Starts empty so getPlayList returns a list before any decode; decode then replaces it
        // with the parsed list.
        this.playList = new ArrayList<>();
    }

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        this.phoneVersionCode = phoneVersionCode;
        return new byte[0];
    }

    @Override
    void decode(int header, int cmd, String data) {
        PlayListPack pack = GsonHelper.fromJson(data, PlayListPack.class);
        playList = pack.getPlayList();
        action = pack.getAction();
        playPackageName = pack.getPlayPackageName();
        userPlayCtrl = pack.getUserPlayCtrl();
    }

    @Override
    void encode(JSONObject jsonObject) {

    }

    public List<NewPlayPacket> getPlayList() {
        return playList;
    }

    public String getPlayPackageName() {
        return playPackageName;
    }

    public void setPlayPackageName(String playPackageName) {
        this.playPackageName = playPackageName;
    }

    public int getUserPlayCtrl() {
        return userPlayCtrl;
    }

    public void setUserPlayCtrl(int userPlayCtrl) {
        this.userPlayCtrl = userPlayCtrl;
    }

    public int getAction() {
        return action;
    }

}

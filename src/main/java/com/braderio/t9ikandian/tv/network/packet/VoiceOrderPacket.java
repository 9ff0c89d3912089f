/*
 * Acts on a voice command. decode reads key, type and keyWord, and then dealOrder acts on type and
 * sets the title and keyWord texts that a caller can show. The help type is forwarded as a
 * broadcast, volume commands go through VolumeManager, and dealOrder reports whether text should
 * be displayed. Nothing is encoded.
 */
package com.braderio.t9ikandian.tv.network.packet;

import android.content.Context;
import android.content.Intent;

import com.braderio.t9ikandian.audio.VolumeManager;
import com.braderio.t9ikandian.tv.common.VoiceBroadcastKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceOrderPacket extends BaseDealPacket {
    public static final int VOICE_TYPE_CONTROL = 0;// 执行遥控器的命令
    public static final int VOICE_TYPE_ERROR = 1;// 出错时
    public static final int VOICE_TYPE_UNKNOWN = 2;// 听不清楚时
    public static final int VOICE_TYPE_SEARCH = 3;// 执行了搜索
    public static final int VOICE_TYPE_HELP = 4;// 提示帮助界面

    public static final int VOICE_MUTE = 5;

    private int key;
    private int type;
    private String keyWord;

    private String title;

    @Override
    public void dealDecode(int header, int cmd, String data) {
        preDecode(header, cmd, data);
    }

    @Override
    public byte[] dealEncode(String msg, int status, int cmd, int phoneVersionCode) {
        // Returns an empty array without touching phoneVersionCode.
        return new byte[0];
    }

    /**
     * Call this after decode, since it switches on the decoded type and key. It returns false for
     * the help type and for unlisted types, and true otherwise. It also rewrites title and
     * keyWord, so getTitle and getKeyWord hold display text only after this call.
     */
    public boolean dealOrder(Context context) {
        boolean needShowText = true;
        switch (type) {
            case VOICE_TYPE_HELP:
                needShowText = false;
                Intent intent = new Intent(VoiceBroadcastKeys.ACTION);
                intent.putExtra(VoiceBroadcastKeys.EXTRA_TYPE, VoiceBroadcastKeys.TYPE_VALUE);
                intent.putExtra(VoiceBroadcastKeys.EXTRA_KEY, key);
                context.sendBroadcast(intent);
                break;
            case VOICE_TYPE_CONTROL:
                title = "执行命令操作";
                if (key == 0) {

                } else if (key == 1) {

                } else if (key == 2) {

                } else if (key == 3) {

                } else if (key == 7) {
                    int volume = VolumeManager.getInstance(context).getVolume();
                    // The step is a third of the current volume, at least 1: volume 9 gives step 3
                    // and a new volume of 12, while volume 2 gives step 0, raised to 1, and a new
                    // volume of 3.
                    int step = volume / 3;
                    step = step <= 1 ? 1 : step;
                    VolumeManager.getInstance(context).setVolume(volume + step);
                } else if (key == 8) {
                    int volume = VolumeManager.getInstance(context).getVolume();
                    int step = volume / 3;
                    step = step <= 1 ? 1 : step;
                    VolumeManager.getInstance(context).setVolume(volume - step);
                } else if (key == 10) {

                } else if (key == 6) {

                } else if (key == 5) {

                } else if (key == 4) {

                }
                break;
            case VOICE_TYPE_ERROR:
                title = "你可以使用语音功能了";
                keyWord = "试试说\n\"调小声音\"\n\"中央台\"";
                break;
            case VOICE_TYPE_UNKNOWN:
                title = "抱歉，我没听清楚，你可以说";
                keyWord = "试试说\n\"调小声音\"\n\"湖南台\"";
                break;
            case VOICE_TYPE_SEARCH:
                // Order matters: the title is built from the keyWord that decode read, before
                // keyWord is replaced by a fixed message. An empty keyWord gives a title of two
                // quote marks.
                title = "\"" + keyWord + "\"";
                keyWord = "已在手机上搜索到您的内容";
                break;
            case VOICE_MUTE:
                title = "执行命令操作";
                VolumeManager.getInstance(context).setVolume(0);
                break;
            default:
                needShowText = false;
                break;
        }
        return needShowText;
    }

    @Override
    void decode(int header, int cmd, String data) {
        try {
            JSONObject json = new JSONObject(data);
            this.key = json.optInt("key");
            // optInt returns 0 for a missing key, so a body without type is handled as
            // VOICE_TYPE_CONTROL, and a body without key is handled as key 0.
            this.type = json.optInt("type");
            this.keyWord = json.optString("keyWord");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    void encode(JSONObject contentJson) {

    }

    public int getKey() {
        return key;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}

/*
 * Tab entry decoded by Gson from the "guitars" reply and cached in Preferences. It is Serializable
 * so it can travel as the "bean_key" intent extra to GuitarScrollActivity.
 */
package com.sylalio.guitar.data.bean;

import java.io.Serializable;

/**
 * 吉他谱信息：图片地址（相对CDN）、每个标记点的节拍时长（毫秒）、刷新版本和是否已下载
 */
public class GuitarInfo implements Serializable {
    private String guitarName;
    private String guitarSrc;
    private int guitarBeat;
    private int guitarRefreshVersion;
    private boolean download;

    public String getGuitarName() {
        return guitarName;
    }

    public String getGuitarSrc() {
        return guitarSrc;
    }

    public int getGuitarBeat() {
        return guitarBeat;
    }

    public int getGuitarRefreshVersion() {
        return guitarRefreshVersion;
    }

    public boolean isDownload() {
        return download;
    }
}

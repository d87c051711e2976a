/*
 * Holds the gameId, gameKey, channelId and refer that MyApplication reads from the assets config.
 * Every field defaults to "", so readers get "" rather than null when the config is missing or a
 * key is absent.
 */
package com.norbenix.unih5link.bean;

/**
 * 游戏配置:游戏id、游戏key、渠道id、refer
 */
public class H5UniConfigBean {
    private String gameId = "";
    private String gameKey = "";
    private String channelId = "";
    private String refer = "";

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }
}

/*
 * Describes one HTTP request: its URL, string parameters, a per-request AES key created on first
 * use, and the creation time used to measure duration. Parameters are serialized either through
 * CommUtils.getPostData or as JSON text, always from a copy, so the caller's map is never
 * modified. getResultJson accepts a plain JSON body or one encrypted with this request's key, so
 * the same instance that sent a request must be the one that parses its response.
 */
package com.norbenix.unih5link.http.bean;

import com.norbenix.unih5link.utils.CommUtils;
import com.yx.core.AESUtil;
import com.yx.core.NativeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次请求的参数：地址、参数、加密密钥和请求开始时间
 */
public class RequestPrams {
    private String url;
    private Map<String, String> prams;
    private Class clazz;
    private Object tag;
    private String downFileSavePath;
    private String securityKey;
    /**
     * Set once in the constructor, so durations count from object creation rather than from when
     * the request was actually sent.
     */
    private final long createTime;

    public RequestPrams() {
        createTime = System.currentTimeMillis();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getPrams() {
        return prams;
    }

    public void setPrams(Map<String, String> prams) {
        this.prams = prams;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getDownFileSavePath() {
        return downFileSavePath;
    }

    public void setDownFileSavePath(String downFileSavePath) {
        this.downFileSavePath = downFileSavePath;
    }

    /**
     * 参数拼成 URL 编码的 k=v&k2=v2
     */
    public String getJson() {
        return getJson(true);
    }

    /**
     * @param isQuery true: URL 编码的查询串; false: JSON 文本
     */
    public String getJson(boolean isQuery) {
        // A null prams gives an empty map, so the result is an empty query string or "{}" rather
        // than an exception.
        HashMap<String, String> map = prams == null ? new HashMap<String, String>() : new HashMap<>(prams);
        return isQuery ? CommUtils.getPostData(map) : new JSONObject(map).toString();
    }

    // 每个请求一个动态 AES 密钥，第一次用时生成
    public synchronized String getSecurityKey() {
        // Synchronized so that concurrent first calls still create only one key; every later call
        // returns that key unchanged, so encryption and decryption use the same one.
        if (securityKey == null) {
            securityKey = NativeUtils.getDynKey();
        }
        return securityKey;
    }

    /**
     * 响应体本身是 JSON 对象则直接用，否则先用本请求的密钥 AES 解密；都不行时抛 JSONException
     */
    public JSONObject getResultJson(String body) throws Exception {
        try {
            return new JSONObject(body);
        } catch (JSONException notJson) {
            String text;
            try {
                text = AESUtil.decrypt(body, getSecurityKey());
            } catch (Exception e) {
                throw notJson;
            }
            return new JSONObject(text);
        }
    }

    public long getReqDuration() {
        // For example, an object created at 1000 ms and asked at 1350 ms returns 350.
        return System.currentTimeMillis() - createTime;
    }

    @Override
    public String toString() {
        return "RequestPrams{url='" + url + "', prams=" + prams + "}";
    }
}

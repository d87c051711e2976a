package com.norbenix.unih5link.inter;

/**
 * 隐私协议弹窗的回调
 */
public interface SDKProtocolCallbackListener {
    // 同意协议
    void onAgree();
}

/*
 * Payment channels, each with a lowercase string key for the channel.
 */
package com.welvelix.license.model;

public enum PaymentChannel {
    Alipay("alipay"),
    PlaySubs("play_subs"),
    PlayInapp("play_inapp"),
    WeChatPay("wechat_pay");

    public String key;

    PaymentChannel(String key) {
        this.key = key;
    }

}

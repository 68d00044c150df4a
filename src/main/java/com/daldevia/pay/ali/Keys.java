/*
 * Two string constants used with Alipay: the partner identifier and the Alipay public key.
 */
package com.daldevia.pay.ali;

/**
 * These are compile-time constants, so classes that read them must be recompiled after a change.
 */
public final class Keys {
    // 合作身份者id，以2088开头的16位纯数字
    public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

    // 支付宝公钥
    public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}

/*
 * Callback the game implements to learn that the payment page has closed.
 */
package com.netease.mpay.oversea;

/**
 * Told when the payment page closes (code 2003).
 */
public interface PaymentCallback {
    void onPaymentFinish(int code);
}

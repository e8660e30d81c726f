/*
 * Callback pair through which PaySDK reports the outcome of a payment.
 */
package com.veltarex.scrm.paysdk;

import java.util.Map;

/**
 * Answer of the bank's POS app: its returned data on success, a message otherwise.
 */
public interface PayListener {
    void onSuccess(Map<String, Object> resultMap);

    void onFail(String errorMsg);
}

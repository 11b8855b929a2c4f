/*
 * An immutable payment result holding one message, which toString() prints as
 * PayResult{msg='...'}.
 */
package com.velvonex.sdk.iapi.callback;

public class PayResult {

    private final String msg;

    public PayResult(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "PayResult{msg='" + msg + "'}";
    }
}

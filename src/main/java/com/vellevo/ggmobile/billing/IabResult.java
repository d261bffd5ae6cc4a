package com.vellevo.ggmobile.billing;

/**
 * Outcome of a billing operation: the store's response code (0 = OK) or one of IabHelper's own
 * negative codes, with a message for the log.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * A cancel also counts as a failure; callers ask isCancel first.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * True when the user left the purchase screen, whether the store or the helper reported it.
     */
    public boolean isCancel() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED
                || mResponse == IabHelper.IABHELPER_USER_CANCELLED;
    }
}

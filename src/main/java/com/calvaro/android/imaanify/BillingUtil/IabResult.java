package com.calvaro.android.imaanify.BillingUtil;

/**
 * The outcome of a billing operation: the store's response code (0 is success, the helper's own
 * errors are negative) and a message that names it.
 */
public class IabResult {
	public int response;
	String message;

	public IabResult(int response, String message) {
		this.response = response;
		if (message == null || message.trim().length() == 0)
			this.message = IabHelper.getResponseDesc(response);
		else
			this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}

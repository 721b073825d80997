// Stand-in for the QQ open SDK: why a QQ call failed.
package com.tencent.tauth;

public class UiError {
	public final int errorCode;
	public final String errorMessage;

	/**
	 * Takes no errorDetail, unlike the QQ SDK's UiError.
	 */
	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return errorCode + ": " + errorMessage;
	}
}

// Stand-in for the QQ open SDK: the result of a QQ share.
package com.tencent.tauth;

public interface IUiListener {
	void onCancel();

	void onComplete(Object response);

	void onError(UiError error);
}

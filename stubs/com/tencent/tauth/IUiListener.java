/* Stand-in for the QQ SDK's login listener (see Tencent in this folder). */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

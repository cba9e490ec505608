// Stand-in for the QQ connect SDK's com.tencent.tauth.IUiListener (com.tencent.tauth:qqopensdk is
// not served by any registry): the outcome of a QQ share.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}

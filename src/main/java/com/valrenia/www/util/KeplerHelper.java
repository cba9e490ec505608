/*
 * Wraps the Kepler SDK web view service to open product pages by id or by URL, and sets the SDK's
 * global parameters. Both open calls share one static attach parameter. openGoodsByUrlNative keeps
 * the returned task in a static field, which the status listener clears on any status other than
 * 1. Caught SDK errors show a centred toast instead of propagating.
 */
package com.valrenia.www.util;

import android.text.TextUtils;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.bean.KeplerGlobalParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.valrenia.www.BaseApplication;

import org.json.JSONException;

public class KeplerHelper {

    /**
     * Holds the task from the last URL open; it is null after a caught failure or after a status
     * other than 1.
     */
    static KelperTask mKelperTask;

    /**
     * Passed as the timeout argument of openJDUrlPage.
     */
    public final static int timeOut = 15;//超时时长

    static KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();

    static OpenAppAction mOpenAppAction = new OpenAppAction() {

        @Override
        public void onStatus(int status) {
            // Status 1 leaves the task in place; every other value drops it.
            switch (status) {
                case 1:
                    break;
                default:
                    mKelperTask = null;
                    break;
            }
        }
    };

    public static void isUsedH5(boolean isOpen){ //是否使用H5打开京东页面
        KeplerGlobalParameter.getSingleton().setIsOpenByH5Mode(isOpen);
    }

    public static void setBackId(String backId){
        // A null or empty back id is refused with a toast, and the global value stays unchanged.
        if (TextUtils.isEmpty(backId)) {
            ToastUtil.showAtCenter(BaseApplication.getInstance(), "返回参数不能为空～");
            return;
        }
        KeplerGlobalParameter.getSingleton().setJDappBackTagID(backId);
    }

    /**
     * @description 原生打开京东商品详情页
     * @param intent
     */
    public static void openGoodsBySkuIdNative(String intent){
        // Only the exact empty string is rejected here; null goes on to the SDK.
        if("".equals(intent)){
            ToastUtil.showAtCenter(BaseApplication.getInstance(), "传参出错");
            return;
        }
        try{
            KeplerApiManager.getWebViewService().openItemDetailsWebViewPage(intent,mKeplerAttachParameter);
        }catch(KeplerBufferOverflowException ex){
            ex.printStackTrace();
            ToastUtil.showAtCenter(BaseApplication.getInstance(), "传参出错");
        }
    }

    /**
     * @description 按照商品url打开详情页
     * @param intent
     */
    public static void openGoodsByUrlNative(String intent){
        try{
            mKelperTask = KeplerApiManager.getWebViewService().openJDUrlPage(intent, mKeplerAttachParameter, BaseApplication.getInstance(), mOpenAppAction, timeOut);
        }catch(KeplerBufferOverflowException ex){
            ex.printStackTrace();
            // Clearing the task on either exception stops a task from an earlier call from staying
            // in the field.
            mKelperTask = null;
            ToastUtil.showAtCenter(BaseApplication.getInstance(), "传参出错");
        } catch (JSONException e) {
            e.printStackTrace();
            mKelperTask = null;
            ToastUtil.showAtCenter(BaseApplication.getInstance(), "传参出错");
        }
    }
}

// Stand-in for NetEase QiYu's com.qiyukf.unicorn.api.YSFOptions (com.qiyukf.unicorn:unicorn is not
// served by any registry): the settings given to Unicorn.init.
package com.qiyukf.unicorn.api;

public class YSFOptions {

    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
    public SavePowerConfig savePowerConfig;
}

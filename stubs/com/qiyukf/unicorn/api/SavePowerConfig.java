// Stand-in for NetEase QiYu's com.qiyukf.unicorn.api.SavePowerConfig (com.qiyukf.unicorn:unicorn is not
// served by any registry): power-saving settings; the app keeps the defaults.
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}

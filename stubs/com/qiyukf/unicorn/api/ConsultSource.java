// Stand-in for NetEase QiYu's com.qiyukf.unicorn.api.ConsultSource (com.qiyukf.unicorn:unicorn is not
// served by any registry): where a service conversation was started from.
package com.qiyukf.unicorn.api;

public class ConsultSource {

    public final String sourceUri;
    public final String sourceTitle;
    public final String custom;

    public ConsultSource(String sourceUri, String sourceTitle, String custom) {
        this.sourceUri = sourceUri;
        this.sourceTitle = sourceTitle;
        this.custom = custom;
    }
}

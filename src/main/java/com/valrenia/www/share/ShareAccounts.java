/*
 * Bundles three public share parameter fields of distinct types, without accessors.
 */
package com.valrenia.www.share;

import java.io.Serializable;

public class ShareAccounts implements Serializable{
    public ShareParams qqEntity;
    public ShareParamsCopy wechatEntity;
    public ShareParamsAlt weiboEntity;
}

package com.valrenia.www.bus;

/**
 * EventBus event posted after a WeChat payment started from an H5 membership page succeeded.
 */
public class MemberPaySuccessEvent {
}

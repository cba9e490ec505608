package com.valrenia.www.model.share;

/**
 * EventBus event posted when the user's orders changed, so the order lists and the order
 * counters reload.
 */
public class OrderRefreshEvent {
}

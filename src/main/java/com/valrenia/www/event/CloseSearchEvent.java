package com.valrenia.www.event;

/**
 * EventBus event asking SearchActivity to close.
 */
public class CloseSearchEvent {
}

package com.valrenia.www.model.event;

/**
 * EventBus event posted after login unless the pref activity_type is 2 (set when a goods detail
 * page opens). Posted besides LoginSuccessEvent, which every login posts.
 */
public class LoginRefreshEvent {
}

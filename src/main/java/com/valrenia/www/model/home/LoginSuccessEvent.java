package com.valrenia.www.model.home;

/**
 * EventBus event posted once the user has logged in and the profile is stored.
 */
public class LoginSuccessEvent {
}

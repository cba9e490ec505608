package com.valrenia.www.model.home;

/**
 * EventBus event posted after goods were removed from the favourites list.
 */
public class CollectListRefreshEvent {
}

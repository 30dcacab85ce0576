package com.lanbenia.nfc.data.event;

/**
 * Empty marker posted after a stored card is renamed or deleted; CardListActivity reloads its list
 * on it.
 */
public class UpdateCardListEvent {
}

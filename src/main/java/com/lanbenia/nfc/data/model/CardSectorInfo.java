package com.lanbenia.nfc.data.model;

/**
 * One sector row of the card detail list: the sector index and its block rows, key row last.
 */
public class CardSectorInfo {
    private final Integer index;
    private final String[] data;

    public CardSectorInfo(Integer index, String[] data) {
        this.index = index;
        this.data = data;
    }

    public Integer getIndex() {
        return index;
    }

    public String[] getData() {
        return data;
    }
}

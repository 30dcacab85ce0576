package com.lanbenia.nfc.data.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Passed between screens as a Serializable intent extra, so every field must stay serializable.
 */
public class MFCInfo implements Serializable {
    private String name;
    private byte[] UID;
    private int size;
    private int sectorNum;
    private int blockNum;
    private boolean status;
    /**
     * Maps a sector index to its row strings. CardDetailActivity reads indexes 0 to 3 of each
     * array, so each array needs at least four entries. A null map shows no sectors.
     */
    private HashMap<Integer, String[]> detailInfo;
    /**
     * Time the card was added; the card list sorts on this value, oldest first.
     */
    private long addTs;

    public MFCInfo(String name, byte[] UID, int size, int sectorNum, int blockNum) {
        this.name = name;
        this.UID = UID;
        this.size = size;
        this.sectorNum = sectorNum;
        this.blockNum = blockNum;
        // A new card starts unselected; status marks the highlighted card in the list.
        status = false;
    }

    public long getAddTs() {
        return addTs;
    }

    public void setAddTs(long addTs) {
        this.addTs = addTs;
    }

    public HashMap<Integer, String[]> getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(HashMap<Integer, String[]> detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getUID() {
        return UID;
    }

    public void setUID(byte[] UID) {
        this.UID = UID;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSectorNum() {
        return sectorNum;
    }

    public void setSectorNum(int sectorNum) {
        this.sectorNum = sectorNum;
    }

    public int getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(int blockNum) {
        this.blockNum = blockNum;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}

/*
 * Wraps a MIFARE Classic tag: open builds the wrapper, connect must precede any authenticate, read
 * or write, and close ends the session. Every sector is opened with the library's default key,
 * trying key A and then key B, and readAllSectors walks the sectors in order, authenticating each
 * before reading its blocks.
 */
package app.nfc;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import java.io.IOException;
import java.util.HashMap;

/**
 * Desc: MIFARE Classic读写封装，扇区均使用默认密钥认证
 */
public class MifareReader {

    public final MifareClassic card;

    public MifareReader(MifareClassic card) {
        this.card = card;
    }

    /**
     * 非MIFARE Classic卡返回null
     */
    public static MifareReader open(Tag tag) {
        MifareClassic card = MifareClassic.get(tag);
        return card == null ? null : new MifareReader(card);
    }

    public boolean isConnected() {
        return card.isConnected();
    }

    public void connect() throws IOException {
        card.connect();
    }

    public int getSize() {
        return card.getSize();
    }

    public int getSectorCount() {
        return card.getSectorCount();
    }

    public int getBlockCount() {
        return card.getBlockCount();
    }

    public int firstBlockOf(int sector) {
        return card.sectorToBlock(sector);
    }

    public int blockCountOf(int sector) {
        return card.getBlockCountInSector(sector);
    }

    /**
     * Key A first, then key B, both the default key.
     */
    public boolean authenticate(int sector) throws IOException {
        // Short-circuit: key B is tried only when key A fails; false means neither default key
        // opened the sector.
        return card.authenticateSectorWithKeyA(sector, MifareClassic.KEY_DEFAULT)
                || card.authenticateSectorWithKeyB(sector, MifareClassic.KEY_DEFAULT);
    }

    /**
     * 读取全部扇区：扇区号 -> 每块一行十六进制，尾块在最后。默认密钥打不开的扇区不在结果中。
     */
    public HashMap<Integer, String[]> readAllSectors() throws IOException {
        HashMap<Integer, String[]> sectors = new HashMap<>();
        for (int sector = 0; sector < card.getSectorCount(); sector++) {
            if (!authenticate(sector)) {
                continue;
            }
            // Blocks are numbered card-wide, so a sector's rows start at its first block: on a 1K
            // card sector 3 covers blocks 12 to 15, the last being the trailer.
            int first = card.sectorToBlock(sector);
            String[] rows = new String[card.getBlockCountInSector(sector)];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = MiscUtils.bytesToHex(card.readBlock(first + i));
            }
            sectors.put(sector, rows);
        }
        return sectors;
    }

    public void writeBlock(int block, byte[] data) throws IOException {
        // Authentication is per sector, so the block's own sector is opened first; block 13 on a
        // 1K card needs sector 3. The library expects 16 bytes of data.
        if (!authenticate(card.blockToSector(block))) {
            throw new IOException("扇区认证失败");
        }
        card.writeBlock(block, data);
    }

    public void close() {
        try {
            card.close();
        } catch (IOException ignore) {
        }
    }
}

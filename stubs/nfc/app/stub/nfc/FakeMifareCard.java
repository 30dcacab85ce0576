/*
 * Stand-in for a physical card held to the phone: an in-memory MIFARE Classic 1K card (a blank CUID card, block 0
 * writable) answering MifareClassic's commands through android.nfc.INfcTag, handed to a screen as a real Tag in an
 * ACTION_TECH_DISCOVERED intent. For Robolectric runs only; there is no NFC hardware here.
 */
package app.stub.nfc;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;

import java.util.Arrays;

public class FakeMifareCard extends INfcTag.Default {

    /** 16 sectors of 4 blocks; block 4s+3 is sector s's trailer (key A, access bits, key B). */
    public final byte[][] blocks = new byte[64][16];
    private int authSector = -1;

    /** A blank card: the 4-byte UID, its BCC, SAK 08 and ATQA 0400 in block 0, default keys, zero data. */
    public FakeMifareCard(byte[] uid) {
        for (int s = 0; s < 16; s++) {
            blocks[s * 4 + 3] = new byte[]{-1, -1, -1, -1, -1, -1, -1, 7, -128, 105, -1, -1, -1, -1, -1, -1};
        }
        System.arraycopy(uid, 0, blocks[0], 0, 4);
        blocks[0][4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
        blocks[0][5] = 8;
        blocks[0][6] = 4;
    }

    /** Holds the card to the phone: a new Tag whose id is the UID now in block 0. */
    public Intent present() {
        authSector = -1;
        Tag tag = new Tag(Arrays.copyOf(blocks[0], 4), new int[]{1, 8}, new Bundle[]{nfcA(), new Bundle()}, 1, 1L, this);
        // Robolectric's connect() only sets a flag; the Tag must also know its connected technology.
        tag.setConnectedTechnology(8);
        return intent(tag);
    }

    /** A tag that is NfcA only, no MIFARE Classic. */
    public static Intent nfcAOnly(byte[] uid) {
        return intent(Tag.createMockTag(uid, new int[]{1}, new Bundle[]{nfcA()}, 1L));
    }

    private static Bundle nfcA() {
        Bundle b = new Bundle();
        b.putShort("sak", (short) 8);
        b.putByteArray("atqa", new byte[]{4, 0});
        return b;
    }

    private static Intent intent(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId());
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    /** Auth [0x60|0x61, block, uid4, key6], read [0x30, block], write [0xA0, block, 16 bytes]; failure = result 1. */
    @Override
    public TransceiveResult transceive(int handle, byte[] cmd, boolean raw) {
        int op = cmd[0] & 0xff;
        int block = cmd[1] & 0xff;
        byte[] reply = null;
        if (op == 0x60 || op == 0x61) {
            int off = op == 0x60 ? 0 : 10;
            byte[] key = Arrays.copyOfRange(blocks[block / 4 * 4 + 3], off, off + 6);
            authSector = Arrays.equals(key, Arrays.copyOfRange(cmd, 6, 12)) ? block / 4 : -1;
            reply = authSector >= 0 ? new byte[0] : null;
        } else if (block / 4 == authSector && op == 0x30) {
            reply = blocks[block].clone();
        } else if (block / 4 == authSector && op == 0xA0) {
            blocks[block] = Arrays.copyOfRange(cmd, 2, 18);
            reply = new byte[0];
        }
        return new TransceiveResult(reply == null ? 1 : 0, reply);
    }
}

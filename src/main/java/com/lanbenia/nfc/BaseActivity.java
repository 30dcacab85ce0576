package com.lanbenia.nfc;

public class BaseActivity extends BaseActivityAbstract {

    /**
     * Nothing to release here; subclasses override this when they hold resources.
     */
    @Override
    public void onCleanup() {

    }
}

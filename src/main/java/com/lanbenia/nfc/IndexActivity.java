package com.lanbenia.nfc;

import com.draveto.module.smartapp.app.QXIndexActivity;

/**
 * Entry screen; all behaviour comes from QXIndexActivity.
 */
public class IndexActivity extends QXIndexActivity {

}

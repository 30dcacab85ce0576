package com.lanbenia.nfc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.nfc.MiscUtils;
import app.store.MfcInfoStore;
import app.ui.dialog.ActionPopup;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanbenia.nfc.BaseActivity;
import com.lanbenia.nfc.R;
import com.lanbenia.nfc.data.event.UpdateCardListEvent;
import com.lanbenia.nfc.data.model.CardSectorInfo;
import com.lanbenia.nfc.data.model.MFCInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one card's header and sector rows. It needs the card in EXTRA_TEMP_READ_TAG and a source
 * in EXTRA_TO_DETAIL_FROM.
 */
public class CardDetailActivity extends BaseActivity {

    public Context context;
    public MFCInfo cardInfo;
    public String fromPage;

    public RecyclerView sectorList;
    public BaseQuickAdapter<CardSectorInfo, BaseViewHolder> sectorAdapter;
    public List<CardSectorInfo> sectors = new ArrayList<>();
    public ImageView moreButton;

    public View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_card_detail);
        if (checkIntentExtras()) {
            Intent intent = getIntent();
            cardInfo = (MFCInfo) intent.getSerializableExtra("EXTRA_TEMP_READ_TAG");
            fromPage = intent.getStringExtra("EXTRA_TO_DETAIL_FROM");
        }
        if (cardInfo == null || fromPage == null) {
            finish();
            return;
        }
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initViews must run before loadSectors, because loadSectors notifies the adapter that
        // initViews creates.
        initViews();
        loadSectors();
        getAdProvider().showBannerAdById("ad_banner_bottom", findViewById(R.id.ad_view_container));
        getAdProvider().loadInterstitialAd("ad_interstitial_details", success -> onInterstitialReady(success));
    }

    public final void loadSectors() {
        sectors.clear();
        // A card without a detail map shows only the header. Rows follow the map's iteration
        // order.
        if (cardInfo.getDetailInfo() != null) {
            for (Map.Entry<Integer, String[]> entry : cardInfo.getDetailInfo().entrySet()) {
                sectors.add(new CardSectorInfo(entry.getKey(), entry.getValue()));
            }
        }
        sectorAdapter.notifyDataSetChanged();
    }

    public final void initViews() {
        moreButton = findViewById(R.id.detail_more_button);
        // Only cards opened from the saved list get the rewrite, rename and delete menu. Any other
        // source hides it.
        if (fromPage.equals("EXTRA_TO_DETAIL_FROM_LIST")) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionPopup actionPopup = new ActionPopup(context, v, new ActionPopup.ActionListener() {

                        @Override
                        public void onSecond() {
                            showRenameDialog();
                        }

                        @Override
                        public void onFirst() {
                            // 重写
                            showRewardAd("ad_reward_write",
                                    new com.draveto.module.smartapp.base.BaseActivity.RewardCallback() {
                                @Override
                                public void onReward() {
                                    startWriteTagActivity();
                                }
                            });
                        }

                        @Override
                        public void onThird() {
                            showDeleteDialog();
                        }
                    });
                    actionPopup.showAsDropDown(v, 0, 0);
                }
            });
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // Inflated without a parent. Its fields are filled once here, and later only the name
        // changes, through rename.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_card_sector_header, null, false);
        TextView textView = headerView.findViewById(R.id.header_card_name);
        textView.setText(cardInfo.getName());
        textView = headerView.findViewById(R.id.detail_uid);
        textView.setText(MiscUtils.bytesToHex(cardInfo.getUID()));
        textView = headerView.findViewById(R.id.header_add_time);
        textView.setText(MiscUtils.formatTime(cardInfo.getAddTs()));
        textView = headerView.findViewById(R.id.header_size);
        // For example, a size of 1024 shows as "1024byte".
        textView.setText(cardInfo.getSize() + "byte");
        textView = headerView.findViewById(R.id.header_sector_size);
        textView.setText("" + cardInfo.getSectorNum());
        textView = headerView.findViewById(R.id.header_block_size);
        textView.setText("" + cardInfo.getBlockNum());

        sectorList = findViewById(R.id.card_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        sectorList.setLayoutManager(manager);
        sectorAdapter = new BaseQuickAdapter<CardSectorInfo, BaseViewHolder>(R.layout.item_card_sector, sectors) {
            @Override
            public void convert(BaseViewHolder holder, CardSectorInfo item) {
                holder.setText(R.id.sector_item_title, "扇区：" + item.getIndex());
                // Indexes 0 to 2 are the block rows and index 3 is the key row, so a shorter array
                // throws here.
                holder.setText(R.id.sector_item_0, item.getData()[0]);
                holder.setText(R.id.sector_item_1, item.getData()[1]);
                holder.setText(R.id.sector_item_2, item.getData()[2]);
                holder.setText(R.id.sector_item_key, item.getData()[3]);
                View bg = holder.getView(R.id.sector_item_bg);
                // A recycled row may have been the last one, so its bottom margin is cleared first.
                ((LinearLayout.LayoutParams) bg.getLayoutParams()).setMargins(0, 0, 0, 0);
                // The first branch is tested first, so a row that is both first and last gets the
                // top background.
                if (sectorAdapter.getData().indexOf(item) == 0) {
                    bg.setBackgroundResource(R.drawable.sector_item_top_bg);
                } else if (sectorAdapter.getData().indexOf(item) == sectors.size() - 1) {
                    bg.setBackgroundResource(R.drawable.sector_item_bottom_bg);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bg.getLayoutParams();
                    // Only the last row gets a 20-pixel bottom margin.
                    layoutParams.setMargins(0, 0, 0, 20);
                    bg.setLayoutParams(layoutParams);
                } else {
                    bg.setBackgroundResource(R.drawable.sector_item_bg);
                }
            }
        };
        sectorAdapter.addHeaderView(headerView);
        sectorList.setAdapter(sectorAdapter);
    }

    public boolean interstitialReady;
    public boolean resumed;

    /**
     * The flag is set whatever success is; showing still waits for the screen to be resumed.
     */
    private void onInterstitialReady(boolean success) {
        interstitialReady = true;
        showInterstitialAd();
    }

    /**
     * Called from both the load callback and onResume, so whichever happens last shows the ad. It
     * shows only while the screen is resumed and not finishing.
     */
    public final void showInterstitialAd() {
        if (isFinishing()) {
            return;
        }
        if (!resumed) {
            return;
        }
        if (!interstitialReady) {
            return;
        }
        getAdProvider().showInterstitialAd("ad_interstitial_details", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        showInterstitialAd();
    }

    @Override
    public void onPause() {
        // Cleared here so that a load callback arriving while paused does not show the ad.
        resumed = false;
        super.onPause();
    }

    public final void showDeleteDialog() {
        new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                // The store is keyed by the UID as hex. A missing key skips removal, but the
                // toast, the refresh event and finish still happen.
                HashMap<String, MFCInfo> hashMap = MfcInfoStore.getMfcInfoMap();
                String uidHex = MiscUtils.bytesToHex(cardInfo.getUID());
                if (hashMap.containsKey(uidHex)) {
                    hashMap.remove(uidHex);
                    MfcInfoStore.saveMfcInfoMap(hashMap);
                }
                ToastUtils.showShort("删除成功！");
                EventBus.getDefault().post(new UpdateCardListEvent());
                CardDetailActivity.this.finish();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    public final void showRenameDialog() {
        new EditDialog(context, cardInfo.getName(), new EditDialog.EditListener() {
            @Override
            public void onConfirm(EditDialog dialog, String text) {
                dialog.dismiss();
                // Blank or whitespace-only names are rejected; any other text is stored untrimmed.
                if (text.trim().isEmpty()) {
                    ToastUtils.showShort("名称不可为空");
                } else {
                    HashMap<String, MFCInfo> hashMap = MfcInfoStore.getMfcInfoMap();
                    String uidHex = MiscUtils.bytesToHex(cardInfo.getUID());
                    // Only saved cards are renamed, yet the refresh event is posted even when the
                    // key is missing.
                    if (hashMap.containsKey(uidHex)) {
                        hashMap.get(uidHex).setName(text);
                        MfcInfoStore.saveMfcInfoMap(hashMap);
                        cardInfo.setName(text);
                        TextView textView = headerView.findViewById(R.id.header_card_name);
                        textView.setText(text);
                        ToastUtils.showShort("修改成功！");
                    }
                    EventBus.getDefault().post(new UpdateCardListEvent());
                }
            }

            @Override
            public void onCancel(EditDialog dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    public final void startWriteTagActivity() {
        if (cardInfo != null) {
            Intent intent = new Intent(CardDetailActivity.this, WirteTagActivity.class);
            // The whole card, including its detail map, is passed on as a Serializable extra.
            intent.putExtra("EXTRA_TEMP_READ_TAG", cardInfo);
            startWithTransition(intent);
        }
    }
}

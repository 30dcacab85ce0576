package com.lanbenia.nfc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.nfc.MiscUtils;
import app.store.MfcInfoStore;
import app.ui.dialog.AgreementDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanbenia.nfc.BaseActivity;
import com.lanbenia.nfc.R;
import com.lanbenia.nfc.data.event.UpdateCardListEvent;
import com.lanbenia.nfc.data.model.MFCInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists saved cards oldest first. Tapping a row selects it for copying, and the detail icon opens
 * its details.
 */
public class CardListActivity extends BaseActivity {

    public Context context;

    public RecyclerView cardList;
    public BaseQuickAdapter<MFCInfo, BaseViewHolder> cardAdapter;
    public List<MFCInfo> cards = new ArrayList<>();
    public HashMap<String, MFCInfo> cardMap;
    public int[] cardColors = {R.drawable.card_bg1, R.drawable.card_bg2, R.drawable.card_bg3, R.drawable.card_bg4};

    public TextView copyButton;
    public TextView shopButton;
    public boolean selectionActive;
    public MFCInfo selectedCard;

    public View emptyView;
    public TextView readTagButton;
    public View listContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_card_list);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
        // Registered after initViews, so an event-driven refreshView always finds the views and
        // the adapter. The base class unregisters in release.
        EventBus.getDefault().register(this);
        getAdProvider().showBannerAdById("ad_banner_bottom", findViewById(R.id.ad_view_container));
    }

    public final void openDetailActivity(MFCInfo item) {
        if (item == null) {
            return;
        }
        reportEvent("um_event_details");
        Intent intent = new Intent(CardListActivity.this, CardDetailActivity.class);
        intent.putExtra("EXTRA_TO_DETAIL_FROM", "EXTRA_TO_DETAIL_FROM_LIST");
        intent.putExtra("EXTRA_TEMP_READ_TAG", item);
        startWithTransition(intent);
    }

    /**
     * 直接复制当前选择
     */
    public final void writeSelectedCard() {
        Intent intent = new Intent(CardListActivity.this, WirteTagActivity.class);
        intent.putExtra("EXTRA_TEMP_READ_TAG", selectedCard);
        startWithTransition(intent);
    }

    /**
     * Rebuilds from cardMap, which callers must set to non-null first, as refreshView does.
     * selectionActive is cleared, but selectedCard keeps its last value.
     */
    public final void loadCards() {
        selectionActive = false;
        cards.clear();
        //添加时间升排序
        List<Map.Entry<String, MFCInfo>> list = new ArrayList<Map.Entry<String, MFCInfo>>(cardMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, MFCInfo>>() {
            @Override
            public int compare(Map.Entry<String, MFCInfo> o1, Map.Entry<String, MFCInfo> o2) {
                // Long.compare avoids overflow from subtracting timestamps. Collections.sort is
                // stable, so equal times keep the map's iteration order.
                return Long.compare(o1.getValue().getAddTs(), o2.getValue().getAddTs());
            }
        });
        for (Map.Entry<String, MFCInfo> entry : list) {
            cards.add(entry.getValue());
        }

        cardAdapter.notifyDataSetChanged();
    }

    public final void initList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        cardList.setLayoutManager(manager);
        cardAdapter = new BaseQuickAdapter<MFCInfo, BaseViewHolder>(R.layout.item_card_info, cards) {
            @Override
            public void convert(BaseViewHolder holder, MFCInfo item) {
                // The item's position is taken modulo 4 to cycle the four backgrounds; for example, 5
                // gives index 1, which is card_bg2.
                int pos = cardAdapter.getItemPosition(item) % cardColors.length;
                View bg = holder.getView(R.id.item_card_root);
                bg.setBackgroundResource(cardColors[pos]);
                holder.setText(R.id.item_card_name, item.getName());
                holder.setText(R.id.item_card_add_time, MiscUtils.formatTime(item.getAddTs()));
                holder.setText(R.id.item_card_uid, "ID:" + MiscUtils.bytesToHex(item.getUID()));
                // Only the card whose status is set shows a border; the row click listener below
                // sets it.
                if (item.isStatus()) {
                    holder.getView(R.id.item_border).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.item_border).setVisibility(View.GONE);
                }
                ImageView imageView = holder.getView(R.id.item_view_detail);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailActivity(item);
                    }
                });
            }
        };
        cardList.setAdapter(cardAdapter);
        cardAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                MFCInfo item = cards.get(position);
                // Single selection: every card is cleared before the tapped one is marked.
                for (MFCInfo i : cards) {
                    i.setStatus(false);
                }
                item.setStatus(true);
                selectedCard = item;
                adapter.notifyDataSetChanged();
                selectionActive = true;
                copyButton.setText("复制该卡片");
                copyButton.setBackgroundResource(R.drawable.bottom_copy_active_bg);
            }
        });
    }

    public final void initViews() {
        shopButton = findViewById(R.id.header_shop);
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external page opens only after the user agrees in AgreementDialog.
                AgreementDialog dialog = new AgreementDialog(context);
                dialog.setListener(new AgreementDialog.AgreementListener() {
                    @Override
                    public void onAgree() {
                        Uri uri = Uri.parse("https://s.click.taobao.com/t?e=AFFILIATE_LINK_PLACEHOLDER");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        });

        emptyView = findViewById(R.id.empty_layout);
        readTagButton = findViewById(R.id.empty_read_button);
        listContainer = findViewById(R.id.list_layout_container);
        cardList = findViewById(R.id.card_list);
        copyButton = findViewById(R.id.list_bottom_copy_button);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either flag enables copying, so a card selected before a reload can still be
                // written.
                if (selectionActive || selectedCard != null) {
                    showRewardAd("ad_reward_write",
                            new com.draveto.module.smartapp.base.BaseActivity.RewardCallback() {
                        @Override
                        public void onReward() {
                            writeSelectedCard();
                        }
                    });
                }
            }
        });
        initList();
        refreshView();
    }

    public final void refreshView() {
        boolean showEmpty = true;
        // Reloaded from the store each time, so changes made on other screens appear after an
        // UpdateCardListEvent. A null or empty map shows the empty layout with a read-tag button.
        cardMap = MfcInfoStore.getMfcInfoMap();
        if (cardMap != null && cardMap.size() != 0) {
            showEmpty = false;
        }
        if (showEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            readTagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CardListActivity.this, ReadTagActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            listContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loadCards();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateCardListEvent event) {
        refreshView();
    }
}

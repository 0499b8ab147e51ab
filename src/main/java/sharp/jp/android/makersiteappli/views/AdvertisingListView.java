/*
 * Shows native ad cards inside this layout for top-screen items that match a given content type
 * and kind. The public initView first clears earlier state through resetAllData, then copies the
 * matching items into mTopItemDataList. For each copied item whose content type is 16 and kind is
 * 11, it inflates an ad card, passes it to AdMobUtils.viewAdNative with a Content built from the
 * item, and adds it as a child. Each card is also kept in mAdvertisingViewList, so that
 * resetAllData can hand every card's tag to AdMobUtils.destroyView before it removes all children.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.AdMobUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

public class AdvertisingListView extends LinearLayout {
    public static final String LOG_TAG = "AdvertisingListView";
    /**
     * Holds filtered copies of the items passed to the public initView; it is emptied on every
     * reset.
     */
    private ArrayList<TopItem<Item>> mTopItemDataList    = new ArrayList<TopItem<Item>>();
    private Activity mActivity;
    /**
     * Holds every ad card added by createAdvertisingLayout, so that their tags can be handed to
     * AdMobUtils.destroyView on reset.
     */
    private final List<LinearLayout> mAdvertisingViewList = new ArrayList<LinearLayout>();


    public AdvertisingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtils.logInfo(LOG_TAG,"[constructor] is called. class:" + this);
    }
    @Override
    protected void finalize() {
    }

    /**
     * Appends to mTopItemDataList a field-by-field copy of each item whose content type equals
     * category and whose kind equals kind. It returns true only if at least one item was copied,
     * while a null list clears the data and returns false. It does not clear the list before
     * appending, so the public initView calls resetAllData first.
     */
    private boolean setTopItemDataList(List<TopItem<Item>> topItem, int category, int kind) {

        boolean setFlag = false;

        if (null == topItem) {
            mTopItemDataList.clear();
        } else {
            for (TopItem<Item> topItemDatum : topItem) {
                TopItem<Item> item = new TopItem<Item>();
                if (topItemDatum.getContentType() != category) {
                    continue;
                }
                if (topItemDatum.getContentKind() != kind) {
                    continue;
                }
                item.setId(topItemDatum.getId());
                item.setContentBinaryData(topItemDatum.getContentBinaryData());
                item.setPosition(topItemDatum.getPosition());
                item.setSize(topItemDatum.getSize());
                item.setContentKind(topItemDatum.getContentKind());
                item.setContentType(topItemDatum.getContentType());
                item.setType(topItemDatum.getType());
                item.setContentLastUpdate(topItemDatum.getContentLastUpdate());

                mTopItemDataList.add(item);
                setFlag = true;
            }
        }
        return setFlag;
    }


    /**
     * Returns whether any item matched. For example, with category 5 the matching items are copied
     * and true is returned, but the private initView builds no card because only type 16 with kind
     * 11 qualifies.
     */
    public boolean initView(Activity activity, List<TopItem<Item>> topItem, int category, int kind, int size_code, String group_id) {
        mActivity = activity;
        //前回の情報をクリアしておく
        resetAllData();

        boolean setFlag = setTopItemDataList(topItem, category, kind);
        if (setFlag) {
            initView(size_code, group_id);
        }
        return setFlag;
    }

    private void initView(int size_code, String group_id) {
        if(mTopItemDataList == null){
            return;
        }
        for ( TopItem<Item> item : mTopItemDataList ) {
            if ( item == null) {
                continue;
            }
            //広告Viewの生成
            if ((item.getContentType() == 16 ) && (item.getContentKind() == 11)) {
                createAdvertisingLayout(item, size_code, group_id);
            }
        }
    }

    private void createAdvertisingLayout(TopItem<Item> item, int size_code, String group_id) {
        int layoutId = R.layout.card_content_ad_native_top;
        // The card is inflated with this as parent so its layout params are resolved, but it is
        // not attached yet; addView attaches it after AdMobUtils has filled it.
        LinearLayout mAdvertisingView =
                (LinearLayout) LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // Carries the item's id, kind, type, last update, size and binary data over to AdMobUtils.
        Content contentInfo = new Content();
        contentInfo.setId(item.getId());
        contentInfo.setKind(item.getContentKind());
        contentInfo.setContentType(item.getContentType());
        contentInfo.setLastUpdate(item.getContentLastUpdate());
        contentInfo.setSize(item.getSize());
        contentInfo.setBinaryData(item.getContentBinaryData());

        AdMobUtils.viewAdNative(mActivity,mAdvertisingView, contentInfo, size_code, group_id);
        addView(mAdvertisingView);
        mAdvertisingViewList.add(mAdvertisingView);
    }



    public void resetAllData() {
        if(mTopItemDataList != null){
            mTopItemDataList.clear();
        }
        if(mAdvertisingViewList != null){
            for(int i=0;i<mAdvertisingViewList.size();i++){
                // Tags are handed over before the card list is cleared, because once it is cleared
                // the cards can no longer be reached.
                AdMobUtils.destroyView(mAdvertisingViewList.get(i).getTag());
            }
            mAdvertisingViewList.clear();
        }
        removeAllViews();
    }
}

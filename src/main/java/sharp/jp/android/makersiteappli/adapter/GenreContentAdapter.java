/*
 * Binds a list of Content records to rows inflated from the content_item layout, showing each
 * item's title, description, icon, a NEW badge and a FREE badge, and passes a tapped row's data to
 * a TransitScreenInterface. getView inflates a row or reuses one, keeps its child views in a
 * ViewHolder set as the row's tag, then calls updateView. updateView sets the click handler, fills
 * the texts and badges, and ends with updateBitmap, which shows any icon already in the
 * downloader's cache. Free-badge state is kept apart from Content in mIsFreeArr, which holds one
 * flag per item, starts all false and is changed only by updateIsFreeItem.
 */
package sharp.jp.android.makersiteappli.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.LogUtils;

/**
 * Galapagos Adapterを継承したジャンル別コンテンツアダプタ。 ジャンル別コンテンツ画面の項目の表示に使う。
 * 
 */
public class GenreContentAdapter extends GalapagosAdapter<Content> {
    /**
     * Receives the TransitionObject built when a row is tapped; it is set once in the constructor.
     */
    private TransitScreenInterface mTransitScreenInterface;
    /**
     * Genre id copied into every TransitionObject, so the destination screen gets the genre the
     * item was tapped in.
     */
    private String mGenreId;
    /**
     * Free flags indexed by item position, sized to the item list in the constructor;
     * updateIsFreeItem and updateView need a position below that original count or the list access
     * throws.
     */
    private List<Boolean> mIsFreeArr = new ArrayList<Boolean>();

    /**
     * コンストラクタ。
     * 
     * @param pContext
     *            コンテキスト
     * @param pItem
     *            コンテンツデータ
     * @param pIsMoreButton
     *            「さらに前の○○件を表示」の表示有無
     * @param pGenreId
     *            ジャンルID
     * @param pGenreItemNum
     *            ジャンルを構成するコンテンツの件数
     * @param pTransitScreenInterface
     *            画面遷移インターフェース
     */
    public GenreContentAdapter(Context pContext, ArrayList<Content> pItem, Boolean pIsMoreButton,
            String pGenreId, int pGenreItemNum, TransitScreenInterface pTransitScreenInterface) {
        super(pContext, pItem);
        this.mTransitScreenInterface = pTransitScreenInterface;
        this.mGenreId = pGenreId;
        // フリーフラグに全てfalseセット
        for (int i = 0; i < pItem.size(); i++) {
            // One false entry per item keeps this list as long as pItem; an empty pItem leaves it
            // empty.
            mIsFreeArr.add(Boolean.valueOf(false));
        }
    }

    @Override
    public int getCount() {
        // The list reports one row per item.
        return mItems == null ? 0 : mItems.size();
    };

    @Override
    public Object getItem(int position) {
        // Returns the content id string rather than the Content itself; a position at or past the
        // item count yields null instead of throwing.
        if (mItems.size() > position) {
            return mItems.get(position).getId();
        }
        return null;
    }

    @Override
    public void updateView(View pConvertView, final int pPosition) {
        // The tag must be the ViewHolder that getView set, so getView has to have built this row
        // before updateView runs.
        ViewHolder vh = (ViewHolder) pConvertView.getTag();
        // With no item list the row is left as it was, including any listener and texts from an
        // earlier position.
        if (mItems == null) {
            return;
        }
        // 項目コンテンツへ
        vh.mItemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Fields are read when the click happens, so the transition carries whatever item
                // sits at pPosition at that moment.
                String contentId = mItems.get(pPosition).getId();
                String title = mItems.get(pPosition).getTitle();
                String version = mItems.get(pPosition).getSubData();
                int type = mItems.get(pPosition).getContentType();
                String apkLink = mItems.get(pPosition).getBinaryData();
                int authStatus = mItems.get(pPosition).getNeedAuth();
                int votePoint = mItems.get(pPosition).getGiftPoint();
                int giftFlg = mItems.get(pPosition).getScoringTarget();
                // The constructor takes apkLink before version, the reverse of the order in which
                // they are read above.
                TransitionObject tObject = new TransitionObject(contentId, title, apkLink, version,
                        type, authStatus, votePoint, giftFlg);
                tObject.setGenreId(mGenreId);
                Content pContent = mItems.get(pPosition);
                // Content情報を含めて画面遷移
                mTransitScreenInterface.transitScreen(tObject, true, pContent);

            }
        });
        // When no bitmap is cached, the ImageView keeps whatever it showed before; resetBitmaps is
        // what clears it.
        if (mDownloader != null) {
            Bitmap b = mDownloader.getBitmapFromCache(pPosition);
            if (b != null) {
                vh.iconImage.setImageBitmap(b);
            }
        }
        // コンテンツ説明
        vh.itemDes.setText(mItems.get(pPosition).getDescription());
        // コンテンツタイトル
        vh.itemName.setText(mItems.get(pPosition).getTitle());
        // Only a new flag of exactly 1 shows the badge; INVISIBLE keeps the badge's space in the
        // layout, so the row does not shift between items.
        if (mItems.get(pPosition).getNewFlag() == 1) {
            vh.iconFlagNew.setVisibility(View.VISIBLE);
        } else {
            vh.iconFlagNew.setVisibility(View.INVISIBLE);
        }
        // そのアイテムが無料のときは、無料アイコン表示
        if (mIsFreeArr.get(pPosition)) {
            vh.iconFree.setVisibility(View.VISIBLE);
        } else {
            vh.iconFree.setVisibility(View.INVISIBLE);
        }
       // Repeats the cache lookup, this time under a lock on the downloader.
       updateBitmap(pConvertView,pPosition);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle; keeping the children in the
        // holder avoids findViewById on every bind.
        if (convertView == null) {
            try {
                convertView = mInflater.inflate(R.layout.content_item, null);
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
            // ViewHolderを生成
            ViewHolder holder = new ViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.genre_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.item_title);
            holder.itemDes = (TextView) convertView.findViewById(R.id.item_intro);
            holder.mItemLayout = (LinearLayout) convertView.findViewById(R.id.content_view);
            holder.iconFlagNew = (ImageView) convertView.findViewById(R.id.item_icon_flag_new);
            holder.iconFree = (ImageView) convertView.findViewById(R.id.item_icon_free);
            convertView.setTag(holder);
        }
        // Viewを更新
        updateView(convertView, position);
        // for FP
        if (position == 0 && DeviceInfo.getDeviceInfo(mContext).isFP()) {
            mInitFocusViewFp = convertView;
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions inside the item list are enabled; any position past its end is not.
        return position < mItems.size();
    }

    @Override
    public void resetBitmaps(View pView) {
        // A null view is ignored; otherwise the icon is cleared so a recycled row does not show
        // the previous item's icon before its own loads.
        if (pView == null) {
            return;
        }
        // 保持してあったViewHolderからImageViewを取得
        ViewHolder vh = (ViewHolder) pView.getTag();
        vh.iconImage.setImageBitmap(null);
    }

    @Override
    public void updateBitmap(View pView, int pPosition) {
        ViewHolder vh = (ViewHolder) pView.getTag();
        // Unlike updateView, a view with no holder is skipped instead of being used.
        if (vh == null) {
            return;
        }
        // ダウンロードさせるべき画像があるかどうかチェックする
        if (mDownloader == null) {
            return;
        }
        // アイコン画像をセット
        
        synchronized (mDownloader) {
            Bitmap b = mDownloader.getBitmapFromCache(pPosition);
            if (b != null) {
                vh.iconImage.setImageBitmap(b);
            }
        }
    }

    /**
     * Nothing is released here; icons are cleared only through resetBitmaps.
     */
    @Override
    public void freeMemory(View pView) {

    }

    /**
     * コンテンツの無料フラグを更新する。
     * 
     * @param pConvertView
     * @param pPosition
     * @param pIsFree
     */
    public void updateIconFreeFlag(View pConvertView, int pPosition, boolean pIsFree) {
        // Changes only the badge on screen and leaves mIsFreeArr as it was, so the next updateView
        // for this position restores the stored flag unless updateIsFreeItem is also called.
        ViewHolder vh = (ViewHolder) pConvertView.getTag();
        if (vh == null) {
            return;
        }
        if (pIsFree) {
            vh.iconFree.setVisibility(View.VISIBLE);
        } else {
            vh.iconFree.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * フリーフラグの状態を変更する。
     * 
     * @param pPosition
     * @param pIsFree
     */
    public void updateIsFreeItem(int pPosition, boolean pIsFree) {
        // Stores the flag for later binds without touching any visible row; List.set throws
        // IndexOutOfBoundsException if the position is not below the size set in the constructor.
        mIsFreeArr.set(pPosition, Boolean.valueOf(pIsFree));
    }

    /**
     * ジャンルに属するコンテンツを個別に保持しているViewHolder
     * 
     */
    public static class ViewHolder {
        /**
         * コンテンツアイコン
         */
        private ImageView iconImage;
        /**
         * コンテンツタイトル
         */
        private TextView itemName;
        /**
         * コンテンツの表示部分のレイアウト
         */
        private LinearLayout mItemLayout;
        /**
         * コンテンツ説明
         */
        private TextView itemDes;
        /**
         * コンテンツNEWアイコン
         */
        private ImageView iconFlagNew;
        /**
         * コンテンツFREEアイコン
         */
        private ImageView iconFree;
    }
}

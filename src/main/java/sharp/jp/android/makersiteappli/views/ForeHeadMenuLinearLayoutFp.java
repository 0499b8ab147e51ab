/*
 * Lays out forehead menu items in rows of three, inflating a container layout with left, center
 * and right slots for each row. Each used slot shows a fixed marker image and the item's title,
 * and gets focus and click handlers. A click branches on the genre id decoded from the item's
 * binary data: "91" opens SettingActivity, "90" opens MembersInfoActivity, and any other id opens
 * the item's content through CommonUtils.transitScreen. setDataList adds rows to whatever is
 * already shown, and clear removes all rows and empties the item list.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.MembersInfoActivity;
import sharp.jp.android.makersiteappli.activity.SettingActivity;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

public class ForeHeadMenuLinearLayoutFp extends LinearLayout {

    private final static String LOG_TAG = ForeHeadMenuLinearLayoutFp.class.getSimpleName();

    /**
     * Holds the caller's list object itself, not a copy, so clear empties the caller's list as
     * well.
     */
    private ArrayList<TopDragItem> mDataList = new ArrayList<TopDragItem>();

    private Context mContext;

    /**
     * Slot views that received handlers, each added at most once.
     */
    private ArrayList<View> mItemArray = new ArrayList<View>();

    /**
     * Image placed in each used slot's character ImageView, the same for every item.
     */
    private int mMenuSeparatorResId = R.drawable.listmark;// default定義

    public ForeHeadMenuLinearLayoutFp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ForeHeadMenuLinearLayoutFp(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
    }

    /**
     * The click listeners capture the datalist parameter and an index, so they read whatever that
     * list holds at click time.
     */
    public void setDataList(final ArrayList<TopDragItem> datalist) {
        mDataList = datalist;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View containerLayout = null;
        View view = null;
        int itemSize = mDataList.size();
        final int listSize = itemSize;
        // The index picks the slot. For example, index 0 starts a new row in the left slot, 1 goes
        // to center, 2 goes to right, and 3 starts the next row on the left. Five items give two
        // rows, and the second row's right slot is left as the layout defines it.
        for (int index = 0; index < listSize; index++) {
            //3つ毎に
            if (index % 3 == 0) {
                containerLayout = inflater.inflate(
                        R.layout.forehead_menu_container_fp, this, false);
                addView(containerLayout);
                view = containerLayout.findViewById(R.id.forehead_menu_item_left);
            } else if ((index - 1) % 3 == 0) {
                view = containerLayout
                        .findViewById(R.id.forehead_menu_item_center);
                // The center and right slots are made visible here. The left slot keeps the
                // visibility set by the inflated layout, and the check below follows it.
                view.setVisibility(View.VISIBLE);
            } else {
                view = containerLayout
                        .findViewById(R.id.forehead_menu_item_right);
                view.setVisibility(View.VISIBLE);
            }
            // Only visible slots get an image and a title. A hidden left slot still receives the
            // listeners below.
            if (view.getVisibility() == View.VISIBLE) {
                ImageView imvCharacter = (ImageView) view.findViewById(R.id.forehead_menu_character);
                imvCharacter.setImageResource(mMenuSeparatorResId);
                String title = mDataList.get(index).getTitle();
                TextView tvTitle = (TextView) view.findViewById(R.id.forehead_menu_title);
                tvTitle.setText(title);
            }

            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    // Expects the slot to be a LinearLayout whose second child is the title
                    // TextView, and ties that title's selected state to the slot's focus.
                    TextView title = (TextView) ((LinearLayout) v).getChildAt(1);

                    if (hasFocus) {
                        title.setSelected(true);
                    } else {
                        title.setSelected(false);
                    }
                }
            });

            // Copied to a final local so each click listener keeps its own index.
            final int position = index;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CommonUtils.getGenreIdFromBinaryData(datalist
                            .get(position).getBinaryData()).equals("91")) {
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the
                        // activity to the front instead of stacking a new one.
                        Intent intent = new Intent(mContext, SettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("EX_POSITION", position);
                        intent.putExtra("EX_GID_FOR_SEND", "901");
                        mContext.startActivity(intent);
                    } else if (CommonUtils.getGenreIdFromBinaryData(datalist
                            .get(position).getBinaryData()).equals("90")) {
                        Intent intent = new Intent(mContext, MembersInfoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mContext.startActivity(intent);
                    } else {
                        // Without a network connection, a click on any other item does nothing.
                        if (CommonUtils.isNetworkConnected(getContext())) {
                            String binaryData = datalist.get(position).getBinaryData();
                            String subData = datalist.get(position).getSubData();
                            int contentType = datalist.get(position).getContentType();
                            String id = datalist.get(position).getId();
                            int needAuth = datalist.get(position).getNeedAuth();
                            final TransitionObject obj = new TransitionObject(
                                    position, id, "", binaryData, subData,
                                    contentType, needAuth, -1, 0);
                            //アナリティクス用
                            obj.setGenreIdForAnalytics("901");
                            // The cast requires this view's context to be an Activity.
                            CommonUtils.transitScreen((Activity) getContext(), obj, true);
                        }
                    }
                }
            });

            if (!mItemArray.contains(view)) {
                mItemArray.add(view);
            }
        }
    }

    public void clear() {
        mItemArray = new ArrayList<View>();
        mDataList.clear();
        removeAllViews();
    }

    public boolean hastForeHeadMenuData() {
        return this.mDataList != null && this.mDataList.size() > 0;
    }
}

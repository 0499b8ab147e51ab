/*
 * Abstract contract for screen fragments built on BaseFragment, with no implementation: subclasses
 * supply selection handling, local view building, RootScreenContent update checks and marking,
 * data clearing, and access to their ListView, initial focus View, movable child views and a
 * Bitmap.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import sharp.jp.android.makersiteappli.models.RootScreenContent;

public abstract class AbstractScreenFragment extends BaseFragment {
    public abstract void onFragmentSelected();

    public abstract void createViewFromLocal();

    public abstract boolean hasLayoutUpdate(RootScreenContent mRootScreenContent);

    public abstract void clearData();

    public abstract ListView getListView();

    public abstract View getInitFocusViewFp();

    public abstract void markNewUpdate(RootScreenContent content);

    public abstract List<View> getMovableChildViews();

    public abstract Bitmap getBitmapFromView();
}

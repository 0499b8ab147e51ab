package com.nextfp.android.util;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the NEXTFP feature-phone platform's list helpers (a vendor library no registry
 * serves): page scrolling and a list whose focus wraps around from the last item to the first and
 * back.
 */
public class NfpWidgetUtil {

    private static final NfpWidgetUtil sInstance = new NfpWidgetUtil();

    private NfpWidgetUtil() {
    }

    public static NfpWidgetUtil getInstance() {
        return sInstance;
    }

    /** Moves the list's selection a page up (View.FOCUS_UP) or down, as the page keys do. */
    public void listPageScroll(ListView list, int direction) {
        int keyCode = (direction == View.FOCUS_UP) ? KeyEvent.KEYCODE_PAGE_UP : KeyEvent.KEYCODE_PAGE_DOWN;
        list.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    public void setListLoopable(final ListView list, boolean loopable) {
        if (!loopable) {
            list.setOnKeyListener(null);
            return;
        }
        list.setOnKeyListener((v, keyCode, event) -> {
            int last = list.getCount() - 1;
            if (event.getAction() != KeyEvent.ACTION_DOWN || last < 0) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && list.getSelectedItemPosition() == last) {
                list.setSelection(0);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && list.getSelectedItemPosition() == 0) {
                list.setSelection(last);
                return true;
            }
            return false;
        });
    }
}

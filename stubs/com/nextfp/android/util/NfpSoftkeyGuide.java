package com.nextfp.android.util;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the NEXTFP feature-phone platform's soft key guide (a vendor library no registry
 * serves): the labels and enabled states of a window's soft keys. Each window has one guide, which
 * keeps what is set on it; a soft key is enabled until disabled. This device has no soft key bar,
 * so {@link #invalidate} shows nothing.
 */
public class NfpSoftkeyGuide {

    private static final Map<Window, NfpSoftkeyGuide> sGuides = new WeakHashMap<Window, NfpSoftkeyGuide>();

    private final Window mWindow;
    private final SparseArray<CharSequence> mTexts = new SparseArray<CharSequence>();
    private final SparseBooleanArray mEnabled = new SparseBooleanArray();

    private NfpSoftkeyGuide(Window window) {
        mWindow = window;
    }

    public static synchronized NfpSoftkeyGuide getSoftkeyGuide(Window window) {
        NfpSoftkeyGuide guide = sGuides.get(window);
        if (guide == null) {
            guide = new NfpSoftkeyGuide(window);
            sGuides.put(window, guide);
        }
        return guide;
    }

    public void setText(int key, int resId) {
        setText(key, mWindow.getContext().getText(resId));
    }

    public void setText(int key, CharSequence text) {
        mTexts.put(key, text);
    }

    public void setEnabled(int key, boolean enabled) {
        mEnabled.put(key, enabled);
    }

    public boolean getEnabled(int key) {
        return mEnabled.get(key, true);
    }

    public void invalidate() {
    }
}

package com.nextfp.android.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Stand-in for the NEXTFP feature-phone platform's dialog helper (a vendor library no registry
 * serves): puts a dialog's button labels on the soft keys of its window's
 * {@link NfpSoftkeyGuide}, the negative button on soft key 1 and the positive one on soft key 2
 * and, when asked, on the center key (0).
 */
public class NfpDialogUtil {

    private static final NfpDialogUtil sInstance = new NfpDialogUtil();

    private NfpDialogUtil() {
    }

    public static NfpDialogUtil getInstance() {
        return sInstance;
    }

    public void assignButtonToSoftkey(AlertDialog dialog, boolean positiveOnCenter) {
        NfpSoftkeyGuide guide = NfpSoftkeyGuide.getSoftkeyGuide(dialog.getWindow());
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            guide.setText(1, negative.getText());
        }
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            guide.setText(2, positive.getText());
            if (positiveOnCenter) {
                guide.setText(0, positive.getText());
            }
        }
        guide.invalidate();
    }
}

package sharp.jp.android.makersiteappli.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.nextfp.android.util.NfpDialogUtil;
import com.nextfp.android.util.NfpSharedResources;
import com.nextfp.android.util.NfpSoftkeyGuide;
import com.nextfp.android.util.NfpVersion;
import com.nextfp.android.util.NfpWidgetUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sharp.jp.android.makersiteappli.R;

/**
 * External Association API Wrapper.
 * The nextfp API can respond to both Version 1 and Version 2
 */
public class FpApiWrapper {

    /**
     * Debug display identifier
     */
    private String LOGTAG = "FpApiWrapper";
    private int NFP_VERSION_2 = 2;

    /**
     * Text display for Softkey1(LSK) of Softkey Guide Show <NEXT PAGE><Up button><text><Down button>
     */
    public void showSoftkeyGuidePageScrollButton(Window window) {
        showSoftkeyGuidePageScrollButton(window, true);
    }

    /**
     * Text display for Softkey1(LSK) of Softkey Guide Show <NEXT PAGE><Up button><text><Down button>
     *
     * @param textSoftkey1 true:Display text false:Non-Display text
     */
    public void showSoftkeyGuidePageScrollButton(Window window, boolean textSoftkey1) {
        if (window == null) {
            return;
        }
        // Softkey 1 gets the submenu label or no text, softkey 2 is cleared, and 3 and 4 show page
        // up and page down; invalidate applies the texts.
        NfpSoftkeyGuide sgc = NfpSoftkeyGuide.getSoftkeyGuide(window);
        if (textSoftkey1) {
            if (NfpVersion.getVersionCode() >= NFP_VERSION_2) {
                sgc.setText(1,
                        NfpSharedResources.getIdentifier("softkey_submenu", "string"));
            } else {
                sgc.setText(1, "@SK_AUTO_MENU");
            }
        } else {
            sgc.setText(1, null);
        }
        sgc.setText(2, null);
        sgc.setText(3, R.string.sk3_page_up);
        sgc.setText(4, R.string.sk4_page_down);
        sgc.invalidate();
    }

    /**
     * Text display for Softkey1(LSK) of Softkey Guide Show <NEXT PAGE><Up button><text><Down button>
     * and handle the softkeys of the dialog.
     *
     * @param textSoftkey1 true:Display text false:Non-Display text
     */
    public void showSoftkeyGuidePageScrollButton(AlertDialog dialog, WebView webView, boolean textSoftkey1, boolean textSoftkeyCENT) {
        if (dialog == null) {
            return;
        }

        showSoftkeyGuidePageScrollButton(dialog.getWindow(), textSoftkey1);

        // Replaces any key listener already on the dialog. Returning false leaves the key to the
        // dialog; true consumes it. F2 and CENTER press the positive button, MENU and F1 the
        // negative one, each only when its flag is set and the button is enabled.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                Button button = null;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_F2:
                        if (textSoftkey1) {
                            button = ((AlertDialog) di).getButton(AlertDialog.BUTTON_POSITIVE);
                            if (button != null && button.isEnabled()) {
                                button.performClick();
                            } else {
                                return false;
                            }
                        } else
                            return false;
                        break;
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_F1:
                        if (textSoftkey1) {
                            button = ((AlertDialog) di).getButton(AlertDialog.BUTTON_NEGATIVE);
                            if (button != null && button.isEnabled()) {
                                button.performClick();
                            } else {
                                return false;
                            }
                        } else
                            return false;
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER: // CENTER Key
                        if (textSoftkeyCENT) {
                            button = ((AlertDialog) di).getButton(AlertDialog.BUTTON_POSITIVE);
                            if (button != null && button.isEnabled()) {
                                button.performClick();
                            } else {
                                return false;
                            }
                        } else
                            return false;
                        break;
                    case KeyEvent.KEYCODE_F3:    //UP
                        // The new event keeps the original action, so both the down and up events
                        // reach the WebView; webView must be non-null once these keys arrive.
                        webView.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_PAGE_UP));
                        return true;
                    case KeyEvent.KEYCODE_F4:    //DOWN
                        webView.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_PAGE_DOWN));
                        return true;
                    default:
                        return false;
                }

                return true;
            }
        });
    }

    /**
     * Display SoftkeyGuide Positive and Negative Button
     */
    public void showSoftkeyGuidePositiveNegative(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }

        NfpSoftkeyGuide soft = NfpSoftkeyGuide.getSoftkeyGuide(dialog.getWindow());
        // Softkey 0 is switched off; 1 shows the negative button text and 2 the positive one. A
        // missing button leaves that softkey text as it was.
        if (soft.getEnabled(0)) {
            soft.setEnabled(0, false);
        }
        Button negative, positive;
        if ((negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)) != null) {
            soft.setText(1, negative.getText());
        }
        if ((positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)) != null) {
            soft.setText(2, positive.getText());
        }
        soft.invalidate();
    }

    /**
     * Display SoftkeyGuide Settings Eura Button
     */
    public void showSoftkeyGuideSettingEura(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }

        NfpSoftkeyGuide soft = NfpSoftkeyGuide.getSoftkeyGuide(dialog.getWindow());
        Button positive;
        if ((positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE)) != null) {
            soft.setText(0, positive.getText());
        }
        soft.invalidate();
    }

    /**
     * Scroll the Listview by page
     *
     * @param list     For target Listview
     * @param pageKind act: Execute and move list action.
     */
    public void listPageScroll(ListView list, int pageKind) {
        if (list == null) {
            return;
        }
        NfpWidgetUtil.getInstance().listPageScroll(list, pageKind);
    }

    /**
     * Set SoftkeyGuide BUTTON_POSITIVE to CENTER and BUTTON_NEGATIVE to LSK,RSK Button
     */
    private AlertDialog mControllDialog;

    public void showSoftkeyGuideDialogAssign(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }

        // Kept so the sound dialog methods below act on it later; only the last dialog passed here
        // is remembered.
        mControllDialog = dialog;
        NfpDialogUtil dutil = NfpDialogUtil.getInstance();
        dutil.assignButtonToSoftkey(dialog, true);

    }

    /**
     * Set SoundDialog BUTTON_POSITIVE Enabled Button
     */
    public void setSoundDialogPositiveBtnEnabled(boolean enabled) {
        if (mControllDialog == null) {
            return;
        }

        NfpSoftkeyGuide soft = NfpSoftkeyGuide.getSoftkeyGuide(mControllDialog.getWindow());
        // Softkey 2 is the one read back by isSoundDialogPositiveBtnEnabled.
        soft.setEnabled(2, enabled);
        soft.invalidate();

    }

    /**
     * Get SoundDialog BUTTON_POSITIVE Enabled Button
     *
     * @return True:Enabled False:Not Enabled
     */
    public boolean isSoundDialogPositiveBtnEnabled() {
        // With no dialog from showSoftkeyGuideDialogAssign, the button is reported as disabled.
        if (mControllDialog == null) {
            return false;
        }
        NfpSoftkeyGuide soft = NfpSoftkeyGuide.getSoftkeyGuide(mControllDialog.getWindow());
        return soft.getEnabled(2);
    }

    /**
     * Non-Display SoftkeyGuide submenu Button
     */
    public void hideSoftkeyGuideButtonSubmenu(Window window) {
        if (window == null) {
            return;
        }
        NfpSoftkeyGuide soft = NfpSoftkeyGuide.getSoftkeyGuide(window);
        soft.setText(1, "");
        soft.setEnabled(1, false);
        soft.invalidate();
    }

    /**
     * Static, so the policy manager proxy and this app's UID are shared by all instances and
     * looked up once per process. A uid of 0 means not yet known.
     */
    public static Object iNetworkPolicyManagerObject;
    public static int uid;

    /**
     * Check if the data communication of this application is limited. (Use ConnectivityManager object).
     */
    public boolean isMobileReject(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileConnect = false;
        // From API 28 the active network's NetworkCapabilities decide whether it is cellular;
        // earlier versions use the NetworkInfo type. No active network counts as not limited.
        if (Build.VERSION.SDK_INT >= 28) {
            NetworkCapabilities caps = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
            if (caps == null) {
                return false;
            }
            mobileConnect = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        } else {
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return false;
            }
            mobileConnect = activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        return isMobileReject(context, mobileConnect);
    }

    /**
     * Check if the data communication of this application is limited.
     * (Use NetworkInfo object).
     */
    public boolean isMobileReject(Context context, NetworkInfo info) {
        if (context == null || info == null) {
            return false;
        }

        boolean mobileConnect = false;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            mobileConnect = true;
        }
        return isMobileReject(context, mobileConnect);
    }

    /**
     * Check if the data communication of this application is limited.<br>
     * (Use NetworkCapabilities object).
     */
    public boolean isMobileReject(Context context, NetworkCapabilities capabilities) {
        if (context == null || capabilities == null) {
            return false;
        }
        return isMobileReject(context, capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    /**
     * Check if the data communication of this application is limited.<br>
     * Notice access to Reflection API. <br>
     *
     * @param context Context
     * @return true: Data communication is limited.<br>
     * false: Data communication is not limited.
     */
    public boolean isMobileReject(Context context, boolean mobileConnect) {
        // Only a cellular connection can be limited; otherwise false is returned without any
        // reflection.
        if (context == null) {
            return false;
        }

        if (mobileConnect) {
            if (iNetworkPolicyManagerObject == null) {
                // Reflection API
                try {

                    // Builds an INetworkPolicyManager proxy from the "netpolicy" binder through
                    // ServiceManager.getService and the asInterface method of the first nested
                    // class of INetworkPolicyManager.
                    Class<?> serviceManager = Class.forName("android.os.ServiceManager");
                    Method singelton = serviceManager.getMethod("getService", String.class);

                    Class<?> managerClass = Class.forName("android.net.INetworkPolicyManager");
                    Class<?>[] managerClassArray = managerClass.getClasses();

                    IBinder serviceManagerObject = (IBinder) singelton.invoke(null, "netpolicy");

                    Class<?> subClass = managerClassArray[0];
                    Method managerAsInterface = subClass.getMethod("asInterface", IBinder.class);
                    iNetworkPolicyManagerObject = managerAsInterface.invoke(null, serviceManagerObject);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(LOGTAG, "failed to generate the NetworkPolicyManagerObject.");
                }
                // If the proxy cannot be built, communication is reported as limited.
                if (iNetworkPolicyManagerObject == null) {
                    return true;//Unexpected error
                }

                // Memorize its own application ID
                if (uid == 0) {
                    PackageManager pm = context.getPackageManager();

                    // Get the application information of the activity.
                    try {
                        // If the package lookup fails, uid stays 0 and no entry of the reject list
                        // can match it.
                        uid = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.uid;
                    } catch (PackageManager.NameNotFoundException e) {

                        e.printStackTrace();
                    }

                }

            }

            // Get the App UID that set the restriction.
            Object blackUids = invokeMethod(iNetworkPolicyManagerObject, "com.android.server.net.NetworkPolicyManagerService", "getUidMobileReject", new Class[]{}, new Object[]{});
            int[] uids = null;
            if (blackUids != null) {
                uids = (int[]) blackUids;
            }

            if (uids != null) {
                for (int appUid : uids) {
                    // A listed UID counts as limited only when isUidMobileAllowTemporary does not
                    // report true; the result is read through its toString.
                    if (uid != 0 && appUid == uid) {
                        // Get permission to temporarily allow data communications for this application.
                        Class<?>[] classes = new Class[]{int.class};
                        Object[] objs = new Object[]{uid};
                        Object booleanObj = invokeMethod(iNetworkPolicyManagerObject,
                                                         "com.android.server.net.NetworkPolicyManagerService",
                                                         "isUidMobileAllowTemporary",
                                                         classes, objs);
                        boolean temperaryNetAccess = booleanObj != null && Boolean.valueOf(booleanObj.toString());

                        if (!temperaryNetAccess) {
                            return true;// Was limited data communication
                        }
                    }
                }
            }
        }

        return false;   // Data communication available
    }

    /**
     * Display SoftkeySoftkey1(LSK) CLOSE Button
     */
    public void showSoftKey1Close(Window win) {
        NfpSoftkeyGuide guide = NfpSoftkeyGuide.getSoftkeyGuide(win);
        guide.setText(1, R.string.COMMON_12);
        guide.setEnabled(1, true);
        guide.invalidate();
    }

    /**
     *Applies the list and scrolls endlessly(It will return to the the top this list if you move anticipate to the bottom)
     */
    public void setListLoopable(ListView fileList) {
        NfpWidgetUtil.getInstance().setListLoopable(fileList, true);
    }

    /***
     * Reflection API GET
     *
     * @param targetObj targetObject
     * @param className targetClassName
     * @param methodName target methodName
     * @param classes   methood Parameter Classes
     * @param objs      objs methodName call Parameter
     * @return method Returns
     */
    private Object invokeMethod(Object targetObj, String className, String methodName, Class<?>[] classes, Object[] objs) {
        Class<?> clazz = null;
        try {
            if (targetObj != null) {
                clazz = targetObj.getClass();
            } else {
                clazz = Class.forName(className);
            }
            Method method = clazz.getDeclaredMethod(methodName, classes);
            method.setAccessible(true);
            return method.invoke(targetObj, objs);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}

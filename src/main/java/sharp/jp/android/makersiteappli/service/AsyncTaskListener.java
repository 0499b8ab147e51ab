/*
 * Callback interface that receives a Result through onNotify.
 */
package sharp.jp.android.makersiteappli.service;

import sharp.jp.android.makersiteappli.models.Result;

public interface AsyncTaskListener {
    void onNotify(Result result);
}

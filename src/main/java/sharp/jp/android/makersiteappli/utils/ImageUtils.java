/*
 * Static image helpers. Public images are cached as files: generatePublicLocalPath derives the
 * file name, and cachePublicImageRetry returns an existing file at once or downloads it through
 * cachePublicImage, retrying connection failures. Local files and content URIs are decoded at
 * reduced size in two passes, bounds first and then with a power-of-two sample chosen by
 * setSampleSize, finished by resize to an exact long side. The remaining helpers round corners,
 * draw drawables to bitmaps, size and frame banners by density, convert between dp and px, and
 * detach bitmaps from views.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.exception.ConnectException;
import sharp.jp.android.makersiteappli.exception.NoNetworkException;
import sharp.jp.android.makersiteappli.exception.NotFoundException;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ItemImage;

/**
 * 画像のユーティリティ<br>
 * 公開画像のダウンロードとキャッシュ、Bitmapの読込み・加工、dp/pxの変換を行う<br>
 */
public class ImageUtils {

    private static final String LOG_TAG = "ImageUtils";

    /** 接続失敗時にダウンロードを試す回数 */
    private static final int RETRY_COUNT = 3;

    /**
     * キャッシュファイルのパスを生成する<br>
     * The file name is a hash of id, path and last update, so an updated image gets a new file and
     * a "(local)" image keeps its own name. Nothing is read or written here.
     *
     * @param context Context
     * @param itemImage 画像情報
     * @param folder キャッシュフォルダ
     * @return キャッシュファイルのパス (itemImageがnullの場合はnull)
     */
    public static String generatePublicLocalPath(Context context, ItemImage itemImage, String folder) {
        if (itemImage == null) {
            return null;
        }
        // The key joins id, path and last update as strings, so a change in any of them changes
        // the hash and therefore the file.
        String key = itemImage.getId() + itemImage.getPath() + itemImage.getLastUpdate();
        // hashCode may be negative, but toHexString prints it unsigned, so the name never has a
        // minus sign; for example, -1 gives ffffffff.
        return folder + File.separator + Integer.toHexString(key.hashCode());
    }

    /**
     * 画像をダウンロードしてキャッシュフォルダに保存する<br>
     * A file already in the cache is reused without any network access. A failed connection is
     * tried again up to RETRY_COUNT times; a 404 is not.
     *
     * @param context Context
     * @param itemImage 画像情報 (pathが画像のURL)
     * @param cacheFolder キャッシュフォルダ
     * @return キャッシュファイルのパス、SDカードに空きがない場合は Constants.IS_FULL_SDCARD
     * @throws ConnectException 接続に失敗した場合
     * @throws NotFoundException 画像がサーバにない場合 (HTTP 404)
     * @throws NoNetworkException ネットワークが利用できない場合
     */
    public static String cachePublicImageRetry(Context context, ItemImage itemImage, String cacheFolder)
            throws ConnectException, NotFoundException, NoNetworkException {
        String localPath = generatePublicLocalPath(context, itemImage, cacheFolder);
        // itemImage must not be null here, because a null path makes the File constructor throw.
        File file = new File(localPath);
        // Only existence is checked, so a file from an earlier run is used as it is.
        if (file.exists()) {
            return localPath;
        }

        // The network check comes after the cache lookup, so cached images still load offline.
        if (!CommonUtils.isNetworkConnected(context)) {
            throw new NoNetworkException();
        }

        IOException lastError = null;
        // NotFoundException is not an IOException, so it leaves the loop at once. Only an
        // IOException leads to another try, with no pause between tries. Three failures give one
        // ConnectException carrying the last error's text.
        for (int i = 0; i < RETRY_COUNT; i++) {
            try {
                // A full SD card returns the marker instead of throwing, which also ends the loop.
                return cachePublicImage(itemImage.getPath(), file);
            } catch (IOException e) {
                CommonUtils.logWarn(LOG_TAG, "cachePublicImageRetry: try " + (i + 1) + " failed. " + e);
                lastError = e;
            }
        }
        // lastError is never null here, since the loop runs three times and each failure sets it.
        throw new ConnectException(String.valueOf(lastError));
    }

    /**
     * 1回分のダウンロード<br>
     * The image is read whole before it is written, so a failed read leaves no file behind and a
     * failed write can be told apart: it gives the full SD card marker when the space is short.
     */
    private static String cachePublicImage(String url, File file) throws IOException, NotFoundException {
        // openConnection does not connect yet; getResponseCode below sends the request with the
        // timeouts already in place.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        byte[] data;
        try {
            connection.setConnectTimeout(Constants.CONNECT_TIME_OUT);
            connection.setReadTimeout(Constants.READ_TIME_OUT);
            int status = connection.getResponseCode();
            // A 404 gets its own exception so the caller stops retrying; every other non-OK status
            // becomes an IOException and is retried.
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new NotFoundException();
            }
            if (status != Constants.HTTP_STATUS_OK) {
                throw new IOException("HTTP status " + status + " " + url);
            }
            // The body is buffered fully in memory before the file is opened, so a network error
            // never leaves a half-filled file.
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                CommonUtils.copyFile(in, out);
                data = out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs even when a status check throws.
            connection.disconnect();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A partly written file is deleted first, so the existence check in
            // cachePublicImageRetry will not return it on a later call.
            file.delete();
            // Space is checked against the image size only after the write failed. If there is
            // enough space, the original error goes up and the caller retries it.
            if (!CommonUtils.isAvailableSpaceInExternal(data.length)) {
                return Constants.IS_FULL_SDCARD;
            }
            throw e;
        }
        return file.getPath();
    }

    /**
     * ローカルファイルからBitmapを読み込む
     *
     * @param path ファイルパス
     * @param options デコードオプション (null可)
     * @return Bitmap (読めない場合はnull)
     */
    public static Bitmap decodeBitmapFromeLocalFile(String path, BitmapFactory.Options options) {
        // A null options decodes at full size; options carrying inSampleSize decode smaller.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * リソースからBitmapを読み込む
     *
     * @param context Context
     * @param resId リソースID
     * @return Bitmap (ビットマップ画像でない場合はnull)
     */
    public static Bitmap decodeBitmapFromeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * ローカルファイルのBitmapを長辺がmaxSize以下になるように縮小して読み込む
     *
     * @param path ファイルパス
     * @param maxSize 長辺の最大サイズ (px)
     * @param options デコードオプション (null可)
     * @return Bitmap (読めない場合はnull)
     */
    public static Bitmap resizePhotoFromLocalFile(String path, int maxSize, BitmapFactory.Options options) {
        // A caller's options object is changed in place: inJustDecodeBounds and inSampleSize stay
        // set after the call returns.
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        // The first pass reads only the size into outWidth and outHeight, with no pixels.
        BitmapFactory.decodeFile(path, options);
        setSampleSize(options, maxSize);
        // The second pass decodes at the sampled size, then resize brings the long side to exactly
        // maxSize.
        return resize(BitmapFactory.decodeFile(path, options), maxSize);
    }

    /**
     * Uriの指すBitmapを長辺がmaxSize以下になるように縮小して読み込む
     *
     * @param context Context
     * @param uri 画像のUri
     * @param maxSize 長辺の最大サイズ (px)
     * @param options デコードオプション (null可)
     * @return Bitmap (読めない場合はnull)
     */
    public static Bitmap resizePhotoFromLocalFileUri(Context context, Uri uri, int maxSize, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        try {
            options.inJustDecodeBounds = true;
            // The stream is not rewound, so the URI is opened twice: once for the bounds and once
            // for the pixels.
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            setSampleSize(options, maxSize);
            in = context.getContentResolver().openInputStream(uri);
            try {
                return resize(BitmapFactory.decodeStream(in, null, options), maxSize);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            CommonUtils.logError(LOG_TAG, "resizePhotoFromLocalFileUri: " + e.getMessage());
            return null;
        }
    }

    /**
     * Picks the largest power of two that still leaves the long side at least maxSize, then turns
     * the options to a real decode.
     */
    private static void setSampleSize(BitmapFactory.Options options, int maxSize) {
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // For a 4000 px long side and maxSize 1000, 4000/2=2000 and 4000/4=1000 pass but
        // 4000/8=500 fails, so sampleSize is 4 and the decode comes out at 1000 px. A maxSize of 0
        // or less keeps 1.
        while (maxSize > 0 && longSide / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // Bounds-only decoding is switched off here, which is why callers can decode straight
        // after.
        options.inJustDecodeBounds = false;
    }

    /**
     * Scales a bitmap whose long side is over maxSize down to maxSize, keeping the aspect ratio.
     */
    private static Bitmap resize(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // A maxSize of 0 or less means no limit, as in setSampleSize.
        if (maxSize <= 0 || longSide <= maxSize) {
            return bitmap;
        }
        // For example, 1500x1000 with maxSize 1000 gives a scale of 0.667 and a size of 1000x667.
        // The max(1, ...) keeps a very thin image at least one pixel across.
        float scale = (float) maxSize / longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // The original is recycled only when a different object came back, so the returned bitmap
        // is never a recycled one.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Multiplies by density only. For example, 10 at density 2.0 gives 20 px. Font scale is not
     * applied.
     */
    public static float convertDp2Px(final float spDpi, final Context ctx) {
        return spDpi * ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * Divides by density only. For example, 20 px at density 2.0 gives 10.
     */
    public static float convertPx2Dp(final float px, final Context ctx) {
        return px / ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * 画像の角丸の半径 (px) を取得する
     *
     * @param context Context
     * @param isNormal true:通常の半径 false:小さい半径
     * @return 半径 (px)
     */
    public static float getImageRadius(Context context, boolean isNormal) {
        // getDimension converts the dimen resource to px for the current density, without
        // rounding.
        return context.getResources().getDimension(
                isNormal ? R.dimen.common_image_radius : R.dimen.common_image_radius_small);
    }

    /**
     * 角丸のBitmapを作成する<br>
     * The flags keep single corners square: a top image with text below passes true, true, false,
     * false and a bottom shadow passes false, false, true, true.
     *
     * @param context Context
     * @param bitmap 元のBitmap
     * @param radius 角丸の半径 (px)
     * @param squareBottomLeft 左下を角にする
     * @param squareBottomRight 右下を角にする
     * @param squareTopLeft 左上を角にする
     * @param squareTopRight 右上を角にする
     * @return 角丸のBitmap
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, float radius,
            boolean squareBottomLeft, boolean squareBottomRight, boolean squareTopLeft, boolean squareTopRight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, so the cut corners come out transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Anti-aliasing smooths the curved edges of the mask.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The mask: a rounded rectangle, with a square drawn over each corner that stays square.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Each square is radius by radius; drawn over the rounded rectangle, it fills that
        // corner's curve back in.
        if (squareBottomLeft) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (squareBottomRight) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        if (squareTopLeft) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (squareTopRight) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }

        // SRC_IN keeps source pixels only where the mask is opaque, so the bitmap takes the mask's
        // shape. The source is drawn at 0,0 without scaling, so the output has the source's size.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The input bitmap is not recycled; the caller still owns it.
        return output;
    }

    /**
     * Drawable (グラデーション等) を指定サイズのBitmapに描画する
     *
     * @param drawable Drawable
     * @param width 幅 (px)
     * @param height 高さ (px)
     * @return Bitmap
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap so the drawable fills it; this also changes the
        // drawable's own bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * バナーの高さをBitmapの縦横比に合わせる<br>
     * The width is the view's laid-out width. Before layout it is 0, the view is left unchanged and
     * the returned size is 0 by 0.
     *
     * @param view バナーのImageView
     * @param bitmap バナーのBitmap
     * @return 調整後の幅・高さ
     */
    public static FrameLayout.LayoutParams adjustBannerSize(ImageView view, Bitmap bitmap) {
        int width = view.getWidth();
        int height = 0;
        if (width > 0 && bitmap.getWidth() > 0) {
            // Integer math: a width of 1080 and a 640x200 bitmap give 1080*200/640 = 337.
            height = width * bitmap.getHeight() / bitmap.getWidth();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
        // The returned params are new and not attached to the view; only the height was applied to
        // the view above.
        return new FrameLayout.LayoutParams(width, height);
    }

    /**
     * バナーに角丸の枠を重ねる<br>
     * The banner bitmap is the view's background, so the frame goes in as its image.
     *
     * @param context Context
     * @param view バナーのImageView
     * @param isBorder 枠付きバナーの場合true
     */
    public static void setBannerImage(Context context, ImageView view, boolean isBorder) {
        view.setImageDrawable(getRoundForeground(context, isBorder));
    }

    /**
     * コンテンツに角丸の前景を設定する
     *
     * @param context Context
     * @param view コンテンツのView
     * @param isBorder 枠付きの場合true
     */
    public static void setContentForeground(Context context, View view, boolean isBorder) {
        view.setForeground(getRoundForeground(context, isBorder));
    }

    /**
     * 密度によって角丸の前景画像を選ぶ (GenreTopScreenViewFlipperと同じ区分)
     */
    private static Drawable getRoundForeground(Context context, boolean isBorder) {
        float density = context.getResources().getDisplayMetrics().density;
        int resId;
        // Bands: up to 1.5 gives the l set, over 1.5 up to 3 the m set, and above 3 the h set; for
        // example, density 2.0 picks m.
        if (density <= 1.5) {
            resId = isBorder ? R.drawable.content_round_border_l : R.drawable.content_round_l;
        } else if (density <= 3) {
            resId = isBorder ? R.drawable.content_round_border_m : R.drawable.content_round_m;
        } else {
            resId = isBorder ? R.drawable.content_round_border_h : R.drawable.content_round_h;
        }
        // With a null theme, the drawable is resolved without theme attributes.
        return ResourcesCompat.getDrawable(context.getResources(), resId, null);
    }

    /**
     * Viewから画像を外す<br>
     * Downloaded bitmaps sit in the background, or in the image of an ImageView, and belong to the
     * downloader caches, which recycle them. They are dropped here and not recycled; a frame set
     * by setBannerImage stays.
     *
     * @param view 対象のView
     */
    public static void cleanupView(View view) {
        // The background is cleared first, for every type of view.
        view.setBackground(null);
        // Images that are not a BitmapDrawable stay in place.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            ((ImageView) view).setImageDrawable(null);
        }
    }
}

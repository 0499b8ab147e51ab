/*
 * Describes one downloadable sound: a content ID, title, MP3 URL, update date, point value, auth
 * flag and scoring target, plus a changeable save path. The main constructor checks the required
 * fields and the URL's shape before storing anything. The Parcel constructor reads fields back in
 * the exact order writeToParcel writes them, without those checks. Every field except savePath is
 * final, so only the save location can change after creation, and both equals and hashCode include
 * savePath.
 */
package sharp.jp.android.makersiteappli.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

/**
 * サウンド情報のImmutableクラス
 *
 */
public class SoundInfo implements Parcelable{
    private final String contentId;
    private final String title;
    private final String url;
    private final String lastUpdate;
    private final int point;
    private final boolean needAuth;
    private final int scoringTarget;
    /**
     * The only non-final field. It may be null, and equals and hashCode both handle that case.
     */
    private String savePath;    //サウンドの保存先パス
    
    public static final Parcelable.Creator<SoundInfo> CREATOR = new Parcelable.Creator<SoundInfo>(){

        @Override
        public SoundInfo createFromParcel(Parcel source) {
            return new SoundInfo(source);
        }

        @Override
        public SoundInfo[] newArray(int size) {
            return new SoundInfo[size];
        }
        
    };
    
    /**
     * Blocks creation without arguments, even from inside the class, by throwing.
     */
    private SoundInfo() {
        throw new IllegalAccessError();
    }
    
    /**
     * コンストラクタ
     * @param contentId     コンテンツID
     * @param title         タイトル
     * @param url           URL
     * @param lastUpdate    更新日時
     * @param point         ポイント
     * @param needAuth      認証要否
     * @param scoringTarget  採点対象
     * @param savePath      保存先パス
     * @exception IllegalArgumentException 必須情報が不足している場合　もしくはurlのフォーマットが正しくない場合
     */
    public SoundInfo(String contentId, String title, String url, String lastUpdate,
            int point, boolean needAuth, int scoringTarget, String savePath) {
        // A point of 0 is allowed and only negatives fail. savePath is not checked and may be
        // null.
        if (contentId == null || title == null || url == null || lastUpdate == null || point < 0) {
            throw new IllegalArgumentException();
        }
        if(!isValidUrl(url) || !isMp3(url)) {
            throw new IllegalArgumentException();
        }
        this.contentId = contentId;
        this.title = title;
        this.url = url;
        this.lastUpdate = lastUpdate;
        this.point = point;
        this.needAuth = needAuth;
        this.scoringTarget = scoringTarget;
        this.savePath = savePath;
    }
    
    /**
     * Must read in the same order writeToParcel writes: four strings, three ints, then savePath.
     * Changing the order on only one side shifts every later field.
     */
    public SoundInfo(Parcel source) {
        contentId = source.readString();
        title = source.readString();
        url = source.readString();
        lastUpdate = source.readString();
        point = source.readInt();
        // Booleans travel as ints: 1 maps to true and any other value maps to false.
        needAuth = source.readInt() == 1 ?  true : false;
        scoringTarget = source.readInt();
        savePath = source.readString();
    }
    
    /** コンテンツIDを取得*/
    public String getContentId() { return contentId; }
    /** タイトルを取得*/
    public String getTitle() { return title; }
    /** URLを取得*/
    public String getUrl() { return url; }
    /** 更新日時を取得*/
    public String getLastUpdate(){ return lastUpdate; }
    /** ポイントを取得*/
    public int getPoint(){ return point; }
    /**
     * 認証の要否
     * @return true 必要 false 不要
     */
    public boolean getNeedAuth(){ return needAuth; }
    /** 採点対象を取得*/
    public int getScoringTarget() { return scoringTarget; }
    /** サウンド保存先を取得*/
    public String getSavePath(){ return savePath; }
            
    /** サウンド保存先を設定 */
    public void setSavePath(String path) {
        savePath = path;
    }
    
    /** 引数の文字列がURL形式かチェック */
    private static boolean isValidUrl(String url) {
        // The whole string must be http, https or ftp, then ://, then one or more of the listed
        // characters. Spaces or non-ASCII characters make it fail.
        String regex = "^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$";
        return Pattern.compile(regex).matcher(url).find();
    }
    
    /** 引数の文字列がmp3かチェック */
    private static boolean isMp3(String url) {
        return url.endsWith(".mp3");
    }

    
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof SoundInfo)) {
            return false;
        }
        boolean result = true;
        SoundInfo test = (SoundInfo)o;

        // Compares every field in turn and compares savePath null-safely.
        result = lastUpdate.equals(test.getLastUpdate());
        result = result && url.equals(test.getUrl());
        result = result && contentId.equals(test.getContentId());
        result = result && title.equals(test.getTitle());
        result = result && point == test.getPoint();
        result = result && needAuth == test.getNeedAuth();
        result = result && scoringTarget == test.getScoringTarget();
        result = result && (savePath == null ? test.getSavePath() == null : savePath.equals(test.getSavePath()));

        return result;
    }
    
    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the same order equals checks them, so equal
        // objects hash equally. A null savePath adds 0.
        int retValue = 0;
        retValue = retValue + lastUpdate.hashCode();
        retValue = retValue * 31 + url.hashCode();
        retValue = retValue * 31 + contentId.hashCode();
        retValue = retValue * 31 + title.hashCode();
        retValue = retValue * 31 + point;
        retValue = retValue * 31 + (needAuth? 1 : 0);
        retValue = retValue * 31 + scoringTarget;
        retValue = retValue * 31 + (savePath == null ? 0 : savePath.hashCode());

        return retValue;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(lastUpdate);
        dest.writeInt(point);
        // Written as 1 or 0 to match the read in the Parcel constructor.
        dest.writeInt(needAuth ? 1 : 0);
        dest.writeInt(scoringTarget);
        dest.writeString(savePath);
    }
}

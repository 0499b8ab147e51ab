/*
 * Holds a fetched search profile: an access result and error code, an update date, main and sub
 * titles, and a list of categories. The data nests three levels deep through inner classes: each
 * SearchKind holds a list of Example objects, and each Example holds a list of Keyword objects.
 * These are non-static inner classes, so an Example can only be created through an existing
 * SearchKind, and a Keyword through an existing Example, in the form profile.new SearchKind(). The
 * list setters keep the caller's ArrayList itself, so later changes to that list show through the
 * getters.
 */
package sharp.jp.android.makersiteappli.models;

import java.util.ArrayList;

public class SearchProfile {
    /**
     * Reads 0 until setAccessResult is called. No value is checked or interpreted here.
     */
    private int mAccessResult; //通信結果

    private String mErrorCode; //エラーコード
    private String mLastUpdate; //更新日時
    private String mMainTitle;   //タイトル
    private String mSubTitle; //サブタイトル
    /**
     * Null until setSearchKinds is called, so getSearchKinds returns null rather than an empty
     * list before then.
     */
    private ArrayList<SearchKind> mSearchKinds;

    public int getAccessResult() {
        return mAccessResult;
    }

    public void setAccessResult(int accessResult) {
        mAccessResult = accessResult;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }
    
    /** 更新日時を取得 */
    public String getLastUpdate() {
        return mLastUpdate;
    }
    /** 更新日時を設定 */
    public void setLastUpdate(String mLastUpdate) {
        this.mLastUpdate = mLastUpdate;
    }

    /** タイトルを取得 */
    public String getMainTitle() {
        return mMainTitle;
    }
    /** タイトルを設定 */
    public void setMainTitle(String mainTitle) {
        this.mMainTitle = mainTitle;
    }
    /** サブタイトルを取得 */
    public String getSubTitle() {
        return mSubTitle;
    }
    /** サブタイトルを設定 */
    public void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
    }
    /** 呼び出しカテゴリ配列を取得 */
    public ArrayList<SearchKind> getSearchKinds() {
        return mSearchKinds;
    }
    /** 呼び出しカテゴリ配列を設定 */
    public void setSearchKinds(ArrayList<SearchKind> mSearchKind) {
        this.mSearchKinds = mSearchKind;
    }

    /**
     * This inner class is separate from the top-level SearchKind model in this package. Inside
     * SearchProfile the simple name refers to this class, so mSearchKinds holds these objects, and
     * code elsewhere must write SearchProfile.SearchKind to use it.
     */
    public class SearchKind {

        private String searchKindTitle; //呼出カテゴリ名
        private String searchKindId;    //呼出カテゴリＩＤ
        private String lastUpdate;      //更新日付
        /**
         * Null until setExamples is called. The setter keeps the caller's list reference as given.
         */
        private ArrayList<Example> examples;

        /** 呼出カテゴリ名を取得 */
        public String getSearchKindTitle() {
            return searchKindTitle;
        }
        /** 呼出カテゴリ名を設定 */
        public void setSearchKindTitle(String value) {
            this.searchKindTitle = value;
        }
        /** 呼出カテゴリマスタIDを取得 */
        public String getSearchKindId() {
            return searchKindId;
        }
        /** 呼出カテゴリマスタIDを設定 */
        public void setSearchKindId(String value) {
            this.searchKindId = value;
        }
        /** 更新日時を取得 */
        public String getLastUpdate() {
            return lastUpdate;
        }
        /** 更新日時を設定 */
        public void setLastUpdate(String value) {
            this.lastUpdate = value;
        }

        public ArrayList<Example> getExamples() {
            return examples;
        }

        public void setExamples(ArrayList<Example> examples) {
            this.examples = examples;
        }

        /**
         * Each Example carries a hidden reference to the SearchKind instance through which it was
         * created.
         */
        public class Example {
            private String exampleId; //呼出例ＩＤ
            private String exampleTitle; //呼出例名
            /**
             * Null until setExampleKeywords is called. The list passed in is kept as is, not
             * copied.
             */
            private ArrayList<Keyword> exampleKeywords;

            /** 呼出例ＩＤを取得 */
            public String getExampleId() {
                return exampleId;
            }
            /** 呼出例ＩＤを設定 */
            public void setExampleId(String value) {
                this.exampleId = value;
            }
            /** 呼出例名を取得 */
            public String getExampleTitle() {
                return exampleTitle;
            }
            /** 呼出例名を設定 */
            public void setExampleTitle(String value) {
                this.exampleTitle = value;
            }

            public ArrayList<Keyword> getExampleKeywords() {
                return exampleKeywords;
            }

            public void setExampleKeywords(ArrayList<Keyword> exampleKeywords) {
                this.exampleKeywords = exampleKeywords;
            }

            /**
             * Innermost level: a keyword ID and its text. Instances are created through an Example
             * instance.
             */
            public class Keyword{
                private String keywordId; //キーワードＩＤ
                private String keywordText; //キーワードテキスト
                /** キーワードＩＤを取得 */
                public String getKeywordId() {
                    return keywordId;
                }
                /** キーワードＩＤを設定 */
                public void setKeywordId(String keyWordId) {
                    this.keywordId = keyWordId;
                }
                /** キーワードテキストを取得 */
                public String getKeywordText() {
                    return keywordText;
                }
                /** キーワードテキストを設定 */
                public void setKeywordText(String value) {
                    this.keywordText = value;
                }
            }
        }
    }

}

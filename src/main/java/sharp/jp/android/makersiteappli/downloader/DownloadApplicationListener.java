package sharp.jp.android.makersiteappli.downloader;

/**
 * ダウンロードアプリケーションリスナーインターフェース
 * 
 */
public interface DownloadApplicationListener {

	/**
	 * 進捗更新イベント
	 * 
	 * @param progressRatio 進捗率
	 */
	void onUpdateProgress(float progressRatio);

	/** ダウンロード完了イベント */
	void onFinishDownload();

	/** 確認メッセージ表示イベント */
	void onShowPromptMessage();

	/**
	 * エラーメッセージ表示イベント
	 * 
	 * @param errorMessage エラーメッセージ
	 */
	void onShowErrorMessage(String errorMessage);

}

package sharp.jp.android.makersiteappli.downloader;

/**
 * ダウンロードリスナーインターフェース
 *
 */
public interface DownloadListener {
	/**
	 * SDcard残量無し時のイベント
	 */
	public void onFullSDCard();
	/**
	 * ダウンロード完了
	 */
	public void onFinishDownload(Object object);
	/**
	 * アプリ(.sa)内ファイルダウンロード完了
	 */
	public void onFinishApp();
	/**
	 * ダウンロード中止
	 */
	public void onCancel();
	/**
	 * 終了
	 */
	public void onFinish();
}

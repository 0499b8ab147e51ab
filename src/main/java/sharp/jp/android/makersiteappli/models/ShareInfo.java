/*
 * Holds what to share: a kind code, a text and a URL. The accessors use camel-case names over
 * underscore-named fields and store values without checks.
 */
package sharp.jp.android.makersiteappli.models;

public class ShareInfo {
	private int _share_kind;
	private String _share_text;
	private String _share_url;
	
	public String getShareUrl() {
		return _share_url;
	}
	public void setShareUrl(String share_url) {
		this._share_url = share_url;
	}
	public String getShareText() {
		return _share_text;
	}
	public void setShareText(String share_text) {
		this._share_text = share_text;
	}
	public int getShareKind() {
		return _share_kind;
	}
	public void setShareKind(int share_kind) {
		this._share_kind = share_kind;
	}
}

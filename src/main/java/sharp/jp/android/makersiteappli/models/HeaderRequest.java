/*
 * Pairs the device information with a session id for the header part of a request; both start null
 * until set, and the setters keep the given references.
 */
package sharp.jp.android.makersiteappli.models;

import sharp.jp.android.makersiteappli.utils.DeviceInfo;

/**
 * ヘッダ部分のリクエスト <br>
 */
public class HeaderRequest {

	private DeviceInfo mDeviceInfo; // デバイス情報
	private String mSesstionId; // セッションID

	public String getSesstionId() {
		return mSesstionId;
	}

	public void setSesstionId(String sessionId) {
		this.mSesstionId = sessionId;
	}

	public DeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.mDeviceInfo = deviceInfo;
	}
}

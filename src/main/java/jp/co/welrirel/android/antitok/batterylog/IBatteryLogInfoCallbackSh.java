package jp.co.welrirel.android.antitok.batterylog;

import java.util.List;

/**
 * バッテリー消費量情報取得コールバックインターフェース
 */
public interface IBatteryLogInfoCallbackSh {
    /**
     * バッテリー消費量情報取得コールバック。
     *
     * @param batteryLog 取得したバッテリー消費量情報（失敗時は空リスト）
     */
    void onResult(List<BatteryLogSh> batteryLog);
}

package sharp.jp.android.makersiteappli.config;

import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

/**
 * サーバ通信関連の設定情報.
 */
public class ServerConfig {
    /**
     * 接続先サーバを指定.
     */
    public static final ServerConnectionUtils.ReleaseState RELEASE_STATE = ServerConnectionUtils.ReleaseState.PRODUCTION;

    /**
     * Youtubeデータ取得API用のAPI Key値を返す
     * @return Youtubeデータ取得API用のAPI Key値
     */
    public static String getYoutubeApiKey() {
        // 難読化されたキー文字列を復元する
        return new Object(){int value;public String toString(){byte[]buf=new byte[39];value=-1351480933;buf[0]=(byte)(value>>>11);value=309373401;buf[1]=(byte)(value>>>22);value=1821899508;buf[2]=(byte)(value>>>1);value=1490226991;buf[3]=(byte)(value>>>11);value=-430673754;buf[4]=(byte)(value>>>1);value=-1192024175;buf[5]=(byte)(value>>>17);value=1258557610;buf[6]=(byte)(value>>>12);value=-1806926967;buf[7]=(byte)(value>>>14);value=579739387;buf[8]=(byte)(value>>>19);value=-790353528;buf[9]=(byte)(value>>>2);value=-1937347407;buf[10]=(byte)(value>>>1);value=-193374709;buf[11]=(byte)(value>>>6);value=-529035492;buf[12]=(byte)(value>>>5);value=-2130256410;buf[13]=(byte)(value>>>2);value=-1237014195;buf[14]=(byte)(value>>>23);value=-1451091839;buf[15]=(byte)(value>>>7);value=-821183706;buf[16]=(byte)(value>>>14);value=-1240388838;buf[17]=(byte)(value>>>14);value=-1772229147;buf[18]=(byte)(value>>>20);value=-81289991;buf[19]=(byte)(value>>>19);value=329451470;buf[20]=(byte)(value>>>15);value=247686089;buf[21]=(byte)(value>>>17);value=748549138;buf[22]=(byte)(value>>>21);value=1117244743;buf[23]=(byte)(value>>>19);value=-2094368171;buf[24]=(byte)(value>>>3);value=214015689;buf[25]=(byte)(value>>>21);value=888075667;buf[26]=(byte)(value>>>2);value=-846623102;buf[27]=(byte)(value>>>21);value=1889798270;buf[28]=(byte)(value>>>15);value=1687293188;buf[29]=(byte)(value>>>17);value=2099985722;buf[30]=(byte)(value>>>13);value=1178968837;buf[31]=(byte)(value>>>21);value=-512658335;buf[32]=(byte)(value>>>8);value=307947365;buf[33]=(byte)(value>>>17);value=1110337429;buf[34]=(byte)(value>>>9);value=1057967567;buf[35]=(byte)(value>>>5);value=-180296357;buf[36]=(byte)(value>>>9);value=-421369661;buf[37]=(byte)(value>>>2);value=693580614;buf[38]=(byte)(value>>>12);return new String(buf);}}.toString();
    }
}

/*
 * Builds a javascript: URL string that runs three script pieces inside one immediately invoked
 * function. The first two are read from bundled assets or a file, AES-decrypted with the key from
 * AesKeyProvider, and cached in static fields; the third comes from the caller. The isForever flag
 * decides whether the site and extra pieces stay cached for the next call.
 */
package fendevia.webview;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import fendevia.crypto.AesKeyProvider;

public class JsBridgeInjector {

    /**
     * Static caches shared by every call; an empty string means the piece is not loaded yet.
     */
    public static String  siteScript   = "";
    public static String  bridgeScript = "";
    public static String  extraScript  = "";

    public static String buildInjectScript(Context context, String appId, String jsBridgeJs, boolean isForever){
        if(TextUtils.isEmpty(siteScript)){
            // An empty appId selects the bundled site script asset.
            if(TextUtils.isEmpty(appId))
            {
                byte[] e = readAsset( context, "webview_monitor_js_file/hybrid-rangers-site-sdk.js", true);
                siteScript = decryptAes( e, AesKeyProvider.getAesKey() );
            } else {
                // a non-empty value is read as a file path instead of an asset
                byte[] e = readAsset(context, appId, false);
                siteScript = decryptAes( e, AesKeyProvider.getAesKey() );
            }
        }
        // The bridge script is loaded once and this class never clears it, even when isForever is
        // false.
        if(TextUtils.isEmpty(bridgeScript)){
            byte[] e = readAsset(context, "webview_monitor_js_file/hybrid_bridge.js", true);
            bridgeScript = decryptAes( e, AesKeyProvider.getAesKey() );
        }
        extraScript = jsBridgeJs;
        // A null jsBridgeJs becomes "" so String.format does not insert the text "null".
        extraScript =jsBridgeJs==null?"":extraScript;
        String script = String.format(" javascript:(  function(){ %s%s%s }  )() ",
                siteScript, bridgeScript, extraScript);
        // Clearing siteScript forces the next call to read and decrypt it again.
        if(!isForever){
            siteScript = "";
            extraScript = "";
        }
        return script;
    }

    /**
     * Decrypts with AES/ECB/PKCS5Padding using the key's default-charset bytes, which must be 16,
     * 24 or 32 bytes long; any failure leaves decrypted empty, so "" is returned.
     */
    public static String decryptAes(byte[] bytes, String key) {
        String result = "";
        try {
            byte[] decrypted = new byte[0];
            try {
                SecretKeySpec skeySpec = new SecretKeySpec( key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                decrypted = cipher.doFinal(bytes);
            } catch (Exception ignored) {}

            // Decoded with the platform default charset.
            result = new String(decrypted);
        } catch (Exception ignored) {}

        return result;
    }


    /**
     * Reads the whole stream in 1024-byte chunks; isAssets picks AssetManager over a plain file
     * path. Open or read errors are swallowed, returning whatever was read, possibly an empty
     * array.
     */
    public static byte[] readAsset(Context context, String jsAppId, boolean isAssets) {
        byte[] bytes = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        try {
            if (isAssets)
                inputStream = context.getAssets().open(jsAppId);
            else inputStream = new FileInputStream(jsAppId);
            int len;
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {

            }
        }
        return outputStream.toByteArray();
    }
}

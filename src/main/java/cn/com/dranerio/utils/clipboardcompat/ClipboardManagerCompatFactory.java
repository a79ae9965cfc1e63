package cn.com.dranerio.utils.clipboardcompat;

import android.content.Context;
import android.os.Build;

/**
 * Creates {@link ClipboardManagerCompat} instances which can be used regardless of the OS version.
 */
public class ClipboardManagerCompatFactory {

	public static ClipboardManagerCompat create(Context context) {
		int sdk = 0;
		try {
			// Build.VERSION.SDK is a string. If it fails to parse, sdk stays 0 and the polling
			// implementation is chosen.
			sdk = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
		}

		// Level 11 is Honeycomb, whose ClipboardManager has primary clip change listeners.
		if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
			return new ClipboardManagerCompatImplHoneycomb(context);
		} else {
			return new ClipboardManagerCompatImplLegacy(context);
		}
	}

}

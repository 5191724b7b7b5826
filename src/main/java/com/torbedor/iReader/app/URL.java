package com.torbedor.iReader.app;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The server endpoints, all on one base URL read from the system property "ireader.server".
 * Constants that end in "?" or "=" are followed by parameters; the others are complete paths.
 */
public class URL
{
	public static final String URL_BASE_PHP = System.getProperty("ireader.server", "http://127.0.0.1:8480");

	public static final String URL_GET_SEARCH_KEYS = URL_BASE_PHP + "/api/search/keys";
	public static final String URL_USER_INFO = URL_BASE_PHP + "/page/userInfo";
	public static final String URL_HELPER_CENTER = URL_BASE_PHP + "/page/help";
	public static final String URL_SATISFATION = URL_BASE_PHP + "/page/satisfaction";
	public static final String URL_WELFARE_DEFAULT = URL_BASE_PHP + "/page/welfare?tab=welfare";
	public static final String URL_PRIVACY_AGREEMENT = URL_BASE_PHP + "/fe3/zybook/other/statement/privacy_v3.html";
	public static final String URL_USE_PROTOCOL = URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html";
	public static final String URL_BOOK_ONLINE_DETAIL = URL_BASE_PHP + "/page/bookDetail?bid=";

	public static final String URL_MINE_INFO = URL_BASE_PHP + "/api/mine/info";
	public static final String URL_VIP_ORDER = URL_BASE_PHP + "/page/vip";
	public static final String URL_VIP_TIP = URL_BASE_PHP + "/api/vip/tip";
	public static final String URL_MINE_RECOMMEND = URL_BASE_PHP + "/api/mine/preference";
	public static final String URL_SM_REPORT = URL_BASE_PHP + "/api/device/report";
	public static final String URL_READ_MENU_OPERATION = URL_BASE_PHP + "/api/read/menuOperation?";
	public static final String URL_REWARD_VIDEO_REPORT = URL_BASE_PHP + "/api/reward/videoReport?";
	public static final String URL_GOLD_CONFIG = URL_BASE_PHP + "/api/gold/config?";
	public static final String URL_GOLD_STATUS = URL_BASE_PHP + "/api/gold/status?";
	public static final String URL_GOLD_PUSH = URL_BASE_PHP + "/api/gold/push?";
	public static final String URL_TTS_GIVE_FREE_DURATION = URL_BASE_PHP + "/api/tts/giveFreeDuration?";
	public static final String URL_TTS_GIVE_TODAY_FREE_DURATION = URL_BASE_PHP + "/api/tts/giveTodayFreeDuration?";
	public static final String URL_TTS_CONFIG = URL_BASE_PHP + "/api/tts/config?";
	public static final String URL_TTS_SIMILAR = URL_BASE_PHP + "/api/tts/similar?";

	public static final String URL_CHAP_FEE_PREVIEW = URL_BASE_PHP + "/api/fee/chapPreview?bid=";
	public static final String URL_FEE_WARN = URL_BASE_PHP + "/api/fee/warn";
	public static final String URL_READ_RECALL_PUSH = URL_BASE_PHP + "/api/read/recallPush";
	public static final String URL_DRM_TOKEN_DOWNLOAD = URL_BASE_PHP + "/api/drm/token";
	public static final String URL_DRM_CHAP_TOKEN_DOWNLOAD = URL_BASE_PHP + "/api/drm/chapToken";
	public static final String URL_DRM_PACK_TOKEN_DOWNLOAD = URL_BASE_PHP + "/api/drm/packToken";

	public static final String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/api/book/cover?bid=";
	public static final String URL_EBK3_KEY_DOWNLOAD = URL_BASE_PHP + "/api/book/ebk3Key?bid=";
	public static final String URL_EPUB_PUB_RES_DOWNLOAD = URL_BASE_PHP + "/api/book/epubPubRes?";
	public static final String URL_CHAPTER_UPDATE = URL_BASE_PHP + "/api/book/chapterUpdate";
	public static final String URL_CHAP_DOWNLOAD = URL_BASE_PHP + "/api/book/chapter?";
	public static final String URL_DRM_TIME = URL_BASE_PHP + "/api/drm/time";
	public static final String URL_CLOUD_DELETE_NOTES = URL_BASE_PHP + "/api/cloud/deleteNotes";
	public static final String URL_BOOK_END = URL_BASE_PHP + "/api/book/end?";
	public static final String URL_BOOK_CATALOG = URL_BASE_PHP + "/api/book/catalog?";
	public static final String URL_READ_TASKS = URL_BASE_PHP + "/api/read/tasks";
	public static final String URL_READ_TASK_BOOKS = URL_BASE_PHP + "/api/read/taskBooks";
	public static final String URL_READ_QUIT_RECOMMEND = URL_BASE_PHP + "/api/read/quitRecommend?";
	public static final String URL_READ_SECRET = URL_BASE_PHP + "/api/book/readSecret?";
	public static final String URL_READ_BOOK = URL_BASE_PHP + "/api/book/read";
	public static final String URL_RELATION = URL_BASE_PHP + "/api/book/relation?";

	public static final String URL_CLOUDBOOK_DETAIL = URL_BASE_PHP + "/api/cloud/bookDetail";
	public static final String URL_CLOUD_RESERVE = URL_BASE_PHP + "/api/cloud/reserveList";
	public static final String URL_EXIST_ASSET_BOOK = URL_BASE_PHP + "/api/cloud/existAssetBook?";
	public static final String URL_VOICE_ASSET_LIST = URL_BASE_PHP + "/api/voice/assetList?";
	public static final String URL_CLOUD_BOOK_LIST = URL_BASE_PHP + "/api/cloud/bookList";
	public static final String URL_CLOUD_DELETE_BOOKS = URL_BASE_PHP + "/api/cloud/deleteBooks";
	public static final String URL_CLOUD_DELETE_RESERVE = URL_BASE_PHP + "/api/cloud/deleteReserve";
	public static final String URL_PACK_FEE = URL_BASE_PHP + "/api/epub/packFee";
	public static final String URL_CLOUD_NOTES = URL_BASE_PHP + "/api/cloud/notes";
	public static final String URL_VOICE_READ_EBK3 = URL_BASE_PHP + "/api/voice/readEbk3?";
	public static final String URL_VOICE_CHAPTERS = URL_BASE_PHP + "/api/voice/chapters?";
	public static final String URL_VOICE_AUDIO = URL_BASE_PHP + "/api/voice/audio?";
	public static final String URL_VOICE_FEE = URL_BASE_PHP + "/api/voice/fee?";
	public static final String URL_CARTOON_PAINT = URL_BASE_PHP + "/api/cartoon/paint?";
	public static final String URL_CARTOON_PAINTS = URL_BASE_PHP + "/api/cartoon/paints?";

	public static final String URL_IDEA_NUM_PARAGRAPH = URL_BASE_PHP + "/api/idea/paragraphNum";
	public static final String URL_IDEA_LIST_PARAGRAPH_V720 = URL_BASE_PHP + "/api/idea/paragraphList";
	public static final String URL_IDEA_LIST_PERCENT = URL_BASE_PHP + "/api/idea/percentList";
	public static final String URL_IDEA_SUBMIT = URL_BASE_PHP + "/api/idea/submit";
	public static final String URL_IDEA_CHAPTER_LIKE = URL_BASE_PHP + "/api/idea/chapterLike";
	public static final String URL_EDITOR_EMOT_PACKS = URL_BASE_PHP + "/api/editor/emotPacks";
	public static final String URL_EDITOR_IMG_UPLOAD = URL_BASE_PHP + "/api/editor/uploadImg";

	public static final String URL_SUBSCRIBE = URL_BASE_PHP + "/api/subscribe/add?";
	public static final String URL_UNSUBSCRIBE = URL_BASE_PHP + "/api/subscribe/remove?";
	public static final String URL_UNSUBSCRIBE_ALL = URL_BASE_PHP + "/api/subscribe/removeAll?";
	public static final String URL_SUBSCRIBED_LIST = URL_BASE_PHP + "/api/subscribe/list?";
	public static final String URL_UNSUBSCRIBED_LIST = URL_BASE_PHP + "/api/subscribe/unsubscribedList?";
	public static final String URL_UNSUBSCRIBE_BOOKS_FILTER = URL_BASE_PHP + "/api/subscribe/filter?";

	public static final String URL_SIGN_INFO = URL_BASE_PHP + "/api/sign/info";
	public static final String URL_SIGN_DO = URL_BASE_PHP + "/api/sign/do";
	public static final String URL_BOOKSTORE_CHANNELS = URL_BASE_PHP + "/api/bookstore/channels";
	public static final String URL_PRICE_REMIND_LIST = URL_BASE_PHP + "/api/priceRemind/list?size=100";

	/**
	 * Adds the common parameters (the user as "usr") plus "timestamp" and "sign" made by
	 * AccountUtil.addSignParams.
	 */
	public static String appendURLParam(String url)
	{
		url = appendURLParamNoSign(url);
		if (url == null || hasParam(url, "sign"))
		{
			return url;
		}
		Map<String, String> sign = new HashMap<String, String>();
		sign.put("usr", getUserName());
		AccountUtil.addSignParams(sign);
		return appendParam(appendParam(url, "timestamp", sign.get("timestamp")), "sign", sign.get("sign"));
	}

	/**
	 * Adds the common parameters without a signature.
	 */
	public static String appendURLParamNoSign(String url)
	{
		if (url == null || hasParam(url, "usr"))
		{
			return url;
		}
		return appendParam(url, "usr", getUserName());
	}

	/**
	 * The url without its changing parameters (timestamp, sign), for use as a cache key.
	 */
	public static String toConversion(String url)
	{
		if (url == null)
		{
			return "";
		}
		int q = url.indexOf('?');
		if (q < 0)
		{
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		boolean first = true;
		for (String pair : url.substring(q + 1).split("&"))
		{
			if (pair.isEmpty() || pair.startsWith("timestamp=") || pair.startsWith("sign="))
			{
				continue;
			}
			if (!first)
			{
				sb.append('&');
			}
			sb.append(pair);
			first = false;
		}
		return sb.toString();
	}

	private static String getUserName()
	{
		String usr = Account.getInstance().getUserName();
		return usr == null ? "" : usr;
	}

	private static boolean hasParam(String url, String name)
	{
		int q = url.indexOf('?');
		return q >= 0 && ("&" + url.substring(q + 1)).contains("&" + name + "=");
	}

	private static String appendParam(String url, String name, String value)
	{
		String sep;
		if (url.indexOf('?') < 0)
		{
			sep = "?";
		} else if (url.endsWith("?") || url.endsWith("&"))
		{
			sep = "";
		} else
		{
			sep = "&";
		}
		try
		{
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
		}
		return url + sep + name + "=" + value;
	}
}

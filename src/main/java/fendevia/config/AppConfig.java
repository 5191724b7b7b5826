/*
 * Holds per-app analytics settings and filters batches of records before upload. Values come from
 * the OooO0o config object and from three SharedPreferences files. The constructor opens the event
 * prefs under the name from config.Oooo00O(), plus two prefs files named with a prefix and the app
 * id from OooO0oO(). Several getters fall back from in-memory fields to these prefs. The AB
 * configuration and the external AB version are cached lazily in volatile fields, filled while
 * holding this instance's lock. removeBlockedEvents and extractRealTimeEvents match records by key
 * and remove the matches from the caller's list in place.
 */
package fendevia.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralnevan.applog.OooO0o;
import com.bytedance.apm.common.utility.ToolUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fendevia.util.PrefsUtils;
import fendevia.log.EventTrace;
import fendevia.log.ProcessInfo;
import fendevia.event.DataRecord;
import fendevia.event.EventRecord;
import fendevia.event.NamedEvent;

public class AppConfig {
	public final Context context;

	public final OooO0o config;
	public final SharedPreferences eventPrefs;
	public final SharedPreferences headerPrefs;
	public final SharedPreferences lastSessionPrefs;
	/**
	 * Keys are the category followed by the name, with the name left off when empty. For example,
	 * category "click" and name "buy" give "clickbuy". An EventRecord whose key is in this set is
	 * dropped by removeBlockedEvents.
	 */
	public final HashSet<String> blockedEventKeys;
	/**
	 * Names checked against NamedEvent records only.
	 */
	public final HashSet<String> blockedNames;

	/**
	 * Read by extractRealTimeEvents; while null, the set is parsed from the "real_time_events"
	 * pref instead.
	 */
	public volatile HashSet<String> realTimeEvents;
	public volatile String externalAbVersion;

	/**
	 * Null until getAbConfig first runs; after that it holds a parsed or empty object, never null.
	 */
	public volatile JSONObject abConfig;
	public boolean debugMode;

	public String userId = null;

	public int retryCount = 0;

	public int configVersion = 27;

	public long lastBatchTime = 0L;

	public int batchCount = 0;

	public long batchInterval = 0L;

	public AppConfig(Context context, OooO0o config) {
		this.context = context;
		this.config = config;
		// Mode 0 is Context.MODE_PRIVATE.
		this.eventPrefs = context
				.getSharedPreferences(config.Oooo00O(), 0);
		// The prefix plus the app id gives each app id its own prefs file, so settings for
		// different ids do not mix.
		this.headerPrefs = this.context.getSharedPreferences(
				PrefsUtils.builder("header_custom_")
						.append(config.OooO0oO()).toString(), 0);
		this.lastSessionPrefs = this.context.getSharedPreferences(
				PrefsUtils.builder("last_sp_session_")
						.append(config.OooO0oO()).toString(), 0);
		this.blockedEventKeys = new HashSet<>();
		this.blockedNames = new HashSet<>();
		this.userId = config.OooOOOo();
		this.debugMode = config.OoooOOO();
	}

	public String getSsid() {
		return PrefsUtils.builder("ssid_")
				.append(this.config.OooO0oO()).toString();
	}

	public void resetState() {
	}

	public String getAppKey() {
		return this.config.Oooo0();
	}

	public String getChannel() {
		String channel = this.config.OooOO0o();
		// Fallback order is the config channel, then the app key, then the UMENG_CHANNEL manifest
		// meta-data.
		if (TextUtils.isEmpty(channel)) {
			channel = this.getAppKey();
		}

		if (TextUtils.isEmpty(channel)) {
			try {
				// 128 is PackageManager.GET_META_DATA; without it metaData is not filled in. A
				// missing bundle or package error is only logged, and the empty or null channel is
				// returned.
				channel = this.context.getPackageManager()
						.getApplicationInfo(this.context.getPackageName(), 128)
						.metaData.getString("UMENG_CHANNEL");
			} catch (Throwable e) {
				EventTrace.debug("getChannel", e);
			}
		}

		return channel;
	}

	public long getSessionInterval() {
		// Defaults to 30000 ms (30 s) when the pref was never written.
		return this.eventPrefs.getLong("session_interval", 30000L);
	}

	public int getRetryCount() {
		return 0;
	}

	// the in-memory interval is only used when it lies between 10 s and 5 min
	public long getBatchInterval() {
		// For example, a batchInterval of 5000 is out of range, so the stored pref or 60000 ms is
		// used, while 120000 is returned as is.
		return this.batchInterval >= 10000L && this.batchInterval <= 300000L
				? this.batchInterval
				: this.eventPrefs.getLong("batch_event_interval", 60000L);
	}

	// process type: 1 for the main process, 2 for a ":" sub-process, 0 if unknown
	public boolean isMainProcess() {
		// The process type is only worked out while the config still reports 0. The process name
		// is cached in the static ProcessInfo.processName, so later calls and other instances
		// reuse it.
		if (this.config.OooOoo() == 0) {
			String processName = ProcessInfo.processName;
			if (TextUtils.isEmpty(processName)) {
				ProcessInfo.processName = ToolUtils.getCurrentProcessName();
				if (EventTrace.debugEnabled) {
					EventTrace.debug(PrefsUtils.builder("getProcessName, ")
							.append(ProcessInfo.processName).toString(), (Throwable) null);
				}

				processName = ProcessInfo.processName;
			}

			if (!TextUtils.isEmpty(processName)) {
				// For example, a name like "app:push" gives 2 and "app" gives 1. When the type is
				// 0, the method returns false and the type is tried again on the next call.
				this.config.o00000oo(processName.contains(":") ? 2 : 1);
			} else {
				this.config.o00000oo(0);
			}
		}

		return this.config.OooOoo() == 1;
	}

	public JSONObject getAbConfig() {
		// The volatile field is read once into a local. Parsing happens under the lock only when
		// the field is null. If the stored string fails to parse, result stays null and an empty
		// object is cached.
		JSONObject result = this.abConfig;
		if (result == null) {
			synchronized (this) {
				try {
					result = new JSONObject(
							this.headerPrefs.getString("ab_configure", ""));
				} catch (JSONException e) {
					;
				}

				if (result == null) {
					result = new JSONObject();
				}

				this.abConfig = result;
			}
		}

		return result;
	}

	public void setExternalAbVersion(String version) {
		EventTrace.debug("setExternalAbVersion, " + version, (Throwable) null);
		PrefsUtils.putString(this.headerPrefs, "external_ab_version", version);
		// Clearing the cache makes the next getExternalAbVersion call read the new value back from
		// the prefs.
		this.externalAbVersion = null;
	}

	public String getExternalAbVersion() {
		String version = this.externalAbVersion;
		// An empty cached value does not count as cached, so while nothing is stored the prefs are
		// read on every call.
		if (TextUtils.isEmpty(version)) {
			synchronized (this) {
				version = this.headerPrefs.getString("external_ab_version", "");
				this.externalAbVersion = version;
			}
		}

		return version;
	}

	public String getAbSdkVersion() {
		return this.headerPrefs.getString("ab_sdk_version", "");
	}

	public void setDebugMode(boolean debugMode) {
	}

	/**
	 * Always returns true. A null or empty list, or empty block sets, leave the records untouched.
	 * Records that are neither EventRecord nor NamedEvent are always kept.
	 */
	public boolean removeBlockedEvents(ArrayList<DataRecord> records) {
		if (records != null && records.size() != 0) {
			if (this.blockedEventKeys.size() == 0
					&& this.blockedNames.size() == 0) {
				return true;
			} else {
				Iterator iterator = records.iterator();

				while (true) {
					EventRecord eventRecord;
					while (iterator.hasNext()) {
						DataRecord record = (DataRecord) iterator.next();
						if (record instanceof EventRecord) {
							eventRecord = (EventRecord) record;
							String key = eventRecord.category + (!TextUtils.isEmpty(eventRecord.name)
									? eventRecord.name : "");
							if (this.blockedEventKeys.contains(key)) {
								iterator.remove();
							}
						} else if (record instanceof NamedEvent) {
							NamedEvent namedEvent = (NamedEvent) record;
							if (this.blockedNames.contains(namedEvent.name)) {
								iterator.remove();
							}
						}
					}

					return true;
				}
			}
		} else {
			return true;
		}
	}

	/**
	 * Moves matching records out of records, which must be non-null, into a new list. Returns null
	 * when nothing matches. Other record types get the key "!_NO_NAME_!" and match only if the set
	 * holds that exact string.
	 */
	public ArrayList<DataRecord> extractRealTimeEvents(ArrayList<DataRecord> records) {
		ArrayList realTimeRecords = null;
		Iterator iterator = records.iterator();

		while (iterator.hasNext()) {
			DataRecord record = (DataRecord) iterator.next();
			String key;
			if (record instanceof EventRecord) {
				EventRecord eventRecord = (EventRecord) record;
				key = eventRecord.category + (!TextUtils.isEmpty(eventRecord.name)
						? eventRecord.name : "");
			} else if (!(record instanceof NamedEvent)) {
				key = "!_NO_NAME_!";
			} else {
				NamedEvent namedEvent = (NamedEvent) record;
				key = namedEvent.name;
			}

			HashSet eventNames = this.realTimeEvents;
			if (eventNames == null) {
				try {
					// Entries that are empty strings are skipped. Any parse error is logged and
					// leaves an empty set, so no record is extracted.
					JSONArray array = new JSONArray(
							this.eventPrefs.getString("real_time_events", "[]"));
					int length = array.length();
					eventNames = new HashSet();

					for (int i = 0; i < length; ++i) {
						String eventName = array.getString(i);
						if (!TextUtils.isEmpty(eventName)) {
							eventNames.add(eventName);
						}
					}
				} catch (Throwable e) {
					EventTrace.error(e);
					eventNames = new HashSet();
				}
			}

			if (eventNames.contains(key)) {
				iterator.remove();
				if (realTimeRecords == null) {
					realTimeRecords = new ArrayList();
				}

				realTimeRecords.add(record);
			}
		}

		return realTimeRecords;
	}

	/**
	 * The same id is used in the prefs file names and in getSsid.
	 */
	public String getAppId() {
		return this.config.OooO0oO();
	}
}

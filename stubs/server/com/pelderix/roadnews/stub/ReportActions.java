/* Part of the stand-in server (see StubServer): this area's actions. */
package com.pelderix.roadnews.stub;

import org.json.JSONObject;

/**
 * The usage reports (util/KPIUtil) and the version that GET /download.php offers.
 * Each report kind is counted (count("KPI"), count("KPIRPV"), count("KPIAPPTime")); a KPI also by its
 * code (count("KPI 0000") start, "0001" exit, "0002" foreground, "0003" background).
 */
public class ReportActions {
	static void register(final StubServer s) {
		s.on("KPI", r -> {
			report(s, "KPI", r);
			s.countUp("KPI " + r.p.optString("code"));
			return null;
		});
		s.on("KPIRPV", r -> {
			report(s, "KPIRPV", r);
			return null;
		});
		// MainActivity logs the reply to this one
		s.on("KPIAPPTime", r -> {
			report(s, "KPIAPPTime", r);
			return StubServer.reply("200", "");
		});
	}

	private static void report(StubServer s, String kind, Req r) {
		s.countUp(kind);
		System.out.println("stub server: report " + r.p);
	}

	/**
	 * Sets the version that /download.php offers: date is the versionCode it stands for, verlow (may be
	 * null) ends in the lowest versionCode allowed (e.g. "1.0.2": older ones must update).
	 */
	public static void setVersion(StubServer s, String version, String date, String verlow) throws Exception {
		synchronized (s) {
			JSONObject v = s.data.getJSONObject("version");
			v.put("version", version);
			v.put("date", date);
			v.putOpt("verlow", verlow);
		}
	}
}

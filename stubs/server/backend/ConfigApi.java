// Stand-in for the app's backend (test helper): the app's update check.
package backend;

import java.util.Map;

/**
 * /config/checkUpdate: clientVersionCode (the app's version name), platform. A client older
 * than Store.appVersion gets updateUrl and updateInfo; any other gets an empty updateUrl.
 */
public class ConfigApi extends Api {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("/config/checkUpdate", this::checkUpdate);
	}

	Reply checkUpdate(Request req) {
		String client = req.param("clientVersionCode", "");
		if (compareVersions(client, store.appVersion) < 0) {
			String url = store.appUpdateUrl != null ? store.appUpdateUrl : req.fileUrl("xueyou.apk");
			String info = store.appUpdateInfo != null ? store.appUpdateInfo : "新版本 " + store.appVersion + " 已发布";
			return Reply.ok().put("updateUrl", url).put("updateInfo", info);
		}
		return Reply.ok().put("updateUrl", "").put("updateInfo", "");
	}

	/**
	 * Compares dotted versions number by number ("1.2" < "1.10", "1.0" == "1"); a part that is not
	 * a number counts as 0, so an empty version is older than any other.
	 */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? number(x[i]) : 0;
			long q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static long number(String part) {
		String digits = part.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}

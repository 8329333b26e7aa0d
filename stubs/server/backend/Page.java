// Stand-in for the app's backend (test helper): paging by pageInfo.minID and pageInfo.requestNum.
package backend;

/**
 * pageInfo.minID / pageInfo.requestNum: which rows (newest first) a page holds -- those with an
 * id below pageInfo.minID when it is above 0 (absent or 0 = from the newest), at most
 * pageInfo.requestNum of them (10 when absent).
 */
class Page {
	private final long minId;
	private int left;

	Page(Request req) {
		minId = req.longParam("pageInfo.minID", 0);
		left = req.intParam("pageInfo.requestNum", 10);
	}

	/** Counts the row in when it is older than minID and the page isn't full. */
	boolean takes(long id) {
		if (left <= 0 || (minId > 0 && id >= minId)) {
			return false;
		}
		left--;
		return true;
	}
}

// Stand-in for the app's backend (test helper): base of a group of endpoints.
package backend;

import java.util.Map;

/**
 * A group of endpoints, one class per area (AccountApi, FeedApi, ...). BackendServer makes one
 * of each class named in BackendServer.API_CLASSES (no-argument constructor), sets store, then
 * calls register. Paths are those of ProtocolEnum, without the /rest/xueyou prefix.
 */
public abstract class Api {

	protected Store store;

	public abstract void register(Map<String, Handler> routes);

	/** The drawing group with that id; E2003 when there is none or it was deleted. */
	protected Store.Drawing drawing(long id) {
		Store.Drawing d = store.drawings.get(id);
		if (d == null || d.deleted) {
			throw new ApiError(Codes.THE_DRAWING_HAS_BEEN_DELETED, "作品已删除");
		}
		return d;
	}
}

// Stand-in for the app's backend (test helper): one endpoint.
package backend;

/**
 * One endpoint. Runs on the server thread while holding the Store's lock, so it may read and
 * change the Store freely. Return Reply.ok()... or Reply.error(...), or throw ApiError.
 */
public interface Handler {

	Reply handle(Request req) throws Exception;
}

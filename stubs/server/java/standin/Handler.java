package standin;

/**
 * One route of the stand-in. It returns what the app gets: a JSONObject or JSONArray (sent as JSON),
 * a String (sent as text/html), or a MockResponse for anything else.
 */
public interface Handler {
    Object handle(Req r) throws Exception;
}

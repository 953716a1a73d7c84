/*
 * Stand-in for the live server (not part of this project): the detail of a live stream by id,
 * from the streams the test or run adds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;

public class LiveServer extends HttpStandIn {

    public final Map<Long, String> flowUrls = new HashMap<>();

    @Override
    protected Object handle(String path, Map<String, String> query, byte[] body, HttpExchange exchange) {
        String flowUrl = flowUrls.get(Long.parseLong(query.get("id")));
        if (flowUrl == null) {
            return map("resCode", 0, "resMsg", "no such live");
        }
        return map("resCode", 1, "resData", map("live", map("id", Long.parseLong(query.get("id")), "flowUrl", flowUrl)));
    }
}

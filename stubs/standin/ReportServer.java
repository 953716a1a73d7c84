/*
 * Stand-in for the usage report server (not part of this project): stores every upload it
 * receives (the raw multipart body) and accepts it; refuses all while refusing is set.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer extends HttpStandIn {

    public final List<String> uploads = new CopyOnWriteArrayList<>();
    public volatile boolean refusing;

    @Override
    protected Object handle(String path, Map<String, String> query, byte[] body, HttpExchange exchange) {
        if (refusing) {
            return map("resCode", 0, "resMsg", "refused");
        }
        uploads.add(new String(body, StandardCharsets.UTF_8));
        return map("resCode", 1, "resMsg", "ok");
    }
}

/*
 * Stand-in for the content server (not part of this project): login, the users' material pages,
 * a material's files and the files themselves, all from what the test or run adds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentServer extends HttpStandIn {

    public final Map<String, String> md5Passwords = new HashMap<>();
    public final Map<String, Integer> userIds = new HashMap<>();
    public final Map<Integer, List<Map<String, Object>>> materials = new HashMap<>();
    public final Map<Integer, Map<String, Object>> materialFiles = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();

    public void addUser(String account, String password, int id) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        md5Passwords.put(account, String.format("%032x", new BigInteger(1, md5)));
        userIds.put(account, id);
    }

    /**
     * One row of a user's material list (the JSON fields of the list's rows).
     */
    public void addMaterial(int userId, Map<String, Object> row) {
        materials.computeIfAbsent(userId, k -> new ArrayList<>()).add(row);
    }

    public void setMaterialFiles(int id, List<String> nptPathList, Map<String, String> fileNameMap) {
        materialFiles.put(id, map("material", map("nptPathList", nptPathList), "fileNameMap", fileNameMap));
    }

    @Override
    protected Object handle(String path, Map<String, String> query, byte[] body, HttpExchange exchange) {
        switch (path) {
            case "/thirdLogin/thirdUserLogin.do": {
                String md5 = md5Passwords.get(query.get("account"));
                if (md5 == null || !md5.equals(query.get("password"))) {
                    return map("resCode", 2, "resMsg", "account or password wrong");
                }
                return map("resCode", 1, "resData", map("user", map("id", userIds.get(query.get("account")))));
            }
            case "/material/getMyMaterialPageList.do": {
                List<Map<String, Object>> rows = materials.getOrDefault(Integer.parseInt(query.get("userId")), new ArrayList<>());
                int pageSize = Integer.parseInt(query.get("pageSize"));
                long from = Math.min(rows.size(), (Long.parseLong(query.get("pageNo")) - 1) * pageSize);
                long to = Math.min(rows.size(), from + pageSize);
                return map("resCode", 1, "resData", map("rows", rows.subList((int) from, (int) to)));
            }
            case "/material/getNptMaterial.do": {
                Map<String, Object> data = materialFiles.get(Integer.parseInt(query.get("id")));
                return data == null ? map("resCode", 0, "resMsg", "no such material") : map("resCode", 1, "resData", data);
            }
            default:
                return files.get(path.substring(1));
        }
    }
}

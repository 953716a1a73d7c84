/*
 * Checks RetrofitHelper's requests against two local HTTP servers started for each test.
 * ContentServer answers login, material lists, material files and downloads, and LiveServer
 * answers live stream details. setUp points RetrofitHelper at them through system properties and
 * clears the static self, so the next getInstance is not served by a helper from an earlier test;
 * tearDown clears the helper, the properties and the servers again. Replies arrive asynchronously,
 * so each test stores them in an AtomicReference and polls with await, which also idles the main
 * looper so callbacks posted there can run.
 */
package com.brisato.creator.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brisato.creator.data.BaseResponse;
import com.brisato.creator.data.LiveResponseData;
import com.brisato.creator.data.LoginResultData;
import com.brisato.creator.data.NptMaterialData;
import com.brisato.creator.data.NptResultData;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpExchange;
import okhttp3.ResponseBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.ContentServer;
import standin.LiveServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitHelperTest {

    ContentServer content;
    LiveServer live;

    @Before
    public void setUp() throws Exception {
        content = new ContentServer();
        content.start();
        // User teacher with password secret and id 42; the login checks and the material listing
        // below rely on these three values.
        content.addUser("teacher", "secret", 42);
        live = new LiveServer();
        live.start();
        System.setProperty(RetrofitHelper.KEY_BASE_URL, content.url());
        // The live property holds a full endpoint path rather than a base, so the endpoint is
        // appended to the server's URL here.
        System.setProperty(RetrofitHelper.KEY_LIVE_URL, live.url() + "sup/web/live/getDetail.do");
        // Cleared after the properties are set, so the helper built next picks up these two
        // servers.
        RetrofitHelper.self = null;
    }

    @After
    public void tearDown() {
        RetrofitHelper.getInstance().clear();
        RetrofitHelper.self = null;
        System.clearProperty(RetrofitHelper.KEY_BASE_URL);
        System.clearProperty(RetrofitHelper.KEY_LIVE_URL);
        content.stop();
        live.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Waits at most ten seconds (10,000,000,000 ns), idling the main looper and sleeping 10 ms
        // per round, then fails with "no answer in time" unless done has become true.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    LoginResultData login(String password) throws InterruptedException {
        AtomicReference<LoginResultData> result = new AtomicReference<>();
        // The error consumer only prints, so a failed request leaves result null and await fails
        // on its timeout.
        RetrofitHelper.getInstance().login("teacher", password, result::set, Throwable::printStackTrace);
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void loginSendsTheMd5AndReadsTheUser() throws Exception {
        LoginResultData ok = login("secret");
        // The server answers resCode 1 and the user's id for the right password, and resCode 2 for
        // a wrong one.
        assertEquals(1, ok.resCode);
        assertEquals(42, ok.resData.user.id);
        assertEquals(2, login("wrong").resCode);
    }

    @Test
    public void materialPagesAndContentLoad() throws Exception {
        // Material 7 belongs to user 42, the same user id passed to getNptList below.
        content.addMaterial(42, ContentServer.map("id", 7, "nameZh", "课堂", "typePid", 3));
        // The listed npj URL is absolute on the content server, and the bytes it serves are stored
        // under the matching relative key p/a.npj.
        content.setMaterialFiles(7, Collections.singletonList(content.url() + "p/a.npj"), Collections.singletonMap("a.png", "p/a.png"));
        content.files.put("p/a.npj", new byte[]{1, 2, 3});
        AtomicReference<NptResultData> page = new AtomicReference<>();
        RetrofitHelper.getInstance().getNptList(42, 1, 10, 1, 4, 0, page::set, Throwable::printStackTrace);
        await(() -> page.get() != null);
        assertEquals(7, page.get().resData.rows.get(0).getId());

        AtomicReference<NptMaterialData> material = new AtomicReference<>();
        RetrofitHelper.getInstance().getNptMaterial(7, material::set, Throwable::printStackTrace);
        await(() -> material.get() != null);
        // The path is taken from the material reply, so getNptContent fetches exactly what the
        // server listed.
        String npj = material.get().resData.material.nptPathList.get(0);

        AtomicReference<byte[]> bytes = new AtomicReference<>();
        RetrofitHelper.getInstance().getNptContent(npj, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    bytes.set(response.body().bytes());
                } catch (Exception e) {
                    // If reading the body throws, bytes stays unset and await fails on its
                    // timeout.
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
        await(() -> bytes.get() != null);
        assertArrayEquals(new byte[]{1, 2, 3}, bytes.get());
    }

    @Test
    public void liveUrlComesFromTheLiveServer() throws Exception {
        // Live id 5 maps to a stream URL that the reply must carry back in resData.live.flowUrl.
        live.flowUrls.put(5L, "http://127.0.0.1/live/5.m3u8");
        AtomicReference<BaseResponse<LiveResponseData>> result = new AtomicReference<>();
        RetrofitHelper.getInstance().getLiveData(5, result::set, Throwable::printStackTrace);
        await(() -> result.get() != null);
        assertEquals("http://127.0.0.1/live/5.m3u8", result.get().getResData().live.flowUrl);
    }

    @Test
    public void downloadImageSavesTheFileAndReportsFailures() throws Exception {
        content.files.put("img/x.png", new byte[]{9, 8});
        AtomicReference<String> saved = new AtomicReference<>();
        AtomicReference<Boolean> failed = new AtomicReference<>();
        RetrofitHelper.onDownloadListener listener = new RetrofitHelper.onDownloadListener() {
            @Override
            public void downloadSuccess(String path) {
                saved.set(path);
            }

            @Override
            public void downloadFailed() {
                failed.set(true);
            }
        };
        RetrofitHelper.getInstance().downloadImage(content.url() + "img/x.png", "x.png", listener);
        await(() -> saved.get() != null);
        // The path reported to downloadSuccess is read back and compared byte for byte with what
        // the server held.
        assertArrayEquals(new byte[]{9, 8}, Files.readAllBytes(new File(saved.get()).toPath()));
        // Port 1 on the loopback address has no server here, so the download fails and
        // downloadFailed sets failed.
        RetrofitHelper.getInstance().downloadImage("http://127.0.0.1:1/none.png", "none.png", listener);
        await(() -> failed.get() != null);
    }

    @Test
    public void serverDownAndBadJsonReachTheErrorConsumer() throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        // With the content server stopped, the login cannot connect and the failure reaches the
        // error consumer, not the result consumer.
        content.stop();
        RetrofitHelper.getInstance().login("teacher", "secret", r -> { }, error::set);
        await(() -> error.get() != null);

        // Answers every path with a body that is not JSON, so parsing the reply fails.
        ContentServer bad = new ContentServer() {
            @Override
            protected Object handle(String path, Map<String, String> query, byte[] body, HttpExchange exchange) {
                return "{not json".getBytes();
            }
        };
        bad.start();
        System.setProperty(RetrofitHelper.KEY_BASE_URL, bad.url());
        // The helper is rebuilt after the property change so requests go to the bad server, and
        // error is reset so only the new failure counts.
        RetrofitHelper.self = null;
        error.set(null);
        RetrofitHelper.getInstance().getNptMaterial(1, r -> { }, error::set);
        await(() -> error.get() != null);
        bad.stop();
        // Started again so that tearDown can stop it like in every other test.
        content.start();
    }
}

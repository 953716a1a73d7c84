/*
 * Builds one Retrofit client on first use and exposes typed calls on the content, live and report
 * services. Rx calls go through subscribe: they run on the io scheduler, deliver on a main-looper
 * scheduler, and join one CompositeDisposable that clear() empties. Content, subtitle and image
 * downloads use enqueue with a caller Callback instead. Report upload blocks the calling thread.
 * The base URL is taken from a system property when the instance is built.
 */
package com.brisato.creator.network;

import android.os.Handler;
import android.os.Looper;

import com.brisato.creator.data.BaseResponse;
import com.brisato.creator.data.LiveResponseData;
import com.brisato.creator.data.LoginResultData;
import com.brisato.creator.data.NptMaterialData;
import com.brisato.creator.data.NptResultData;
import com.brisato.creator.report.ReportHttpService;
import com.brisato.creator.report.ReportResponse;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's calls to the content, live and report servers. Replies of the rx calls come back on
 * the main thread; clear() drops the ones still running.
 */
public class RetrofitHelper {

    public static final String TAG = "RetrofitHelper";

    /**
     * Setting (system property) with the content server's base URL, ending with "/".
     */
    public static final String KEY_BASE_URL = "creator.api.url";
    /**
     * Used when the base URL property is not set.
     */
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    /**
     * Setting with the live server's address; LiveHttpService.URL when unset.
     */
    public static final String KEY_LIVE_URL = "creator.live.url";
    public static final String DOWNLOAD_DIR = "Download";

    /**
     * Lazily set by getInstance; every caller shares this one object and its disposables.
     */
    public static RetrofitHelper self;

    public final ApiService apiService;
    public final LiveHttpService liveHttpService;
    public final ReportHttpService reportHttpService;
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();
    public final Scheduler mainThread;

    public interface onDownloadListener {
        void downloadSuccess(String path);

        void downloadFailed();
    }

    /**
     * Double-checked lazy creation: the lock is only taken while no instance exists.
     */
    public static RetrofitHelper getInstance() {
        if (self == null) {
            synchronized (RetrofitHelper.class) {
                if (self == null) {
                    self = new RetrofitHelper();
                }
            }
        }
        return self;
    }

    private RetrofitHelper() {
        // The base URL is read once here; changing the property later has no effect on this
        // instance.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(KEY_BASE_URL, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
        // All three services share this base URL; the live call passes its own address per
        // request.
        liveHttpService = retrofit.create(LiveHttpService.class);
        reportHttpService = retrofit.create(ReportHttpService.class);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Wraps a main-looper Handler as an Executor so Rx can deliver onto the main thread.
        mainThread = Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    private <T> void subscribe(Observable<T> observable, Consumer<T> onNext, Consumer<Throwable> onError) {
        // Every rx subscription joins the composite, which is what lets clear() cancel replies
        // still pending.
        compositeDisposable.add(observable.subscribeOn(Schedulers.io()).observeOn(mainThread).subscribe(onNext, onError));
    }

    /**
     * Logs in with the MD5 of the password.
     */
    public void login(String account, String password, Consumer<LoginResultData> onNext, Consumer<Throwable> onError) {
        // The plain password never leaves this method; only its MD5 string from Utils is passed to
        // the service.
        subscribe(apiService.login(account, Utils.getStringMD5(password)), onNext, onError);
    }

    /**
     * One page of the user's materials; typePid 0 asks for all types, isAdmin is 0.
     */
    public void getNptList(int userId, int pageNo, int pageSize, int status, int auditStatus, int typePid,
                           Consumer<NptResultData> onNext, Consumer<Throwable> onError) {
        // The trailing 0 is the isAdmin argument.
        subscribe(apiService.getDataList(userId, pageNo, pageSize, status, auditStatus, typePid, 0), onNext, onError);
    }

    public void getNptMaterial(int id, Consumer<NptMaterialData> onNext, Consumer<Throwable> onError) {
        subscribe(apiService.getNptMaterial(id), onNext, onError);
    }

    public void getNptContent(String url, Callback<ResponseBody> callback) {
        // Enqueued calls are not tracked by the composite, so clear() does not cancel them.
        apiService.getNptContent(url).enqueue(callback);
    }

    public void getSrtContent(String url, Callback<ResponseBody> callback) {
        apiService.getSrtContent(url).enqueue(callback);
    }

    public void getLiveData(long liveId, Consumer<BaseResponse<LiveResponseData>> onNext, Consumer<Throwable> onError) {
        // The live address is read on every call, so a changed property takes effect on the next
        // request.
        subscribe(liveHttpService.getLiveDetail(System.getProperty(KEY_LIVE_URL, LiveHttpService.URL), liveId), onNext, onError);
    }

    /**
     * Saves url under <creator dir>/Download/localName and reports the file's path.
     */
    public void downloadImage(String url, final String localName, final onDownloadListener listener) {
        apiService.downloadImage(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                File dir = new File(FileUtils.getCreatorDir(), DOWNLOAD_DIR);
                File file = new File(dir, localName);
                // Retrofit calls onResponse for error statuses too; a missing body, or a download
                // folder that cannot be created, ends as a failure.
                if (response.body() == null || !(dir.isDirectory() || dir.mkdirs())) {
                    listener.downloadFailed();
                    return;
                }
                // try-with-resources closes both streams whether the copy ends normally or throws.
                try (InputStream is = response.body().byteStream(); OutputStream os = new FileOutputStream(file)) {
                    byte[] buffer = new byte[FileUtils.STREAM_BUFFER_LENGTH];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    LogUtil.e(TAG, "downloadImage: " + e);
                    // A partly written file is deleted so no truncated image is left under that
                    // name.
                    file.delete();
                    listener.downloadFailed();
                    return;
                }
                listener.downloadSuccess(file.getAbsolutePath());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.downloadFailed();
            }
        });
    }

    /**
     * Uploads a report file on the calling thread; true when the server answered resCode 1.
     */
    public boolean reportFile(File file, String url, Integer origin) {
        // Sent as a multipart form field named "file" carrying the file's own name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        try {
            // execute() blocks, so this must run off the Android main thread.
            Response<ResponseBody> response = reportHttpService.uploadFile(url, part, origin).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            // string() reads the whole body; the JSON parse can throw a RuntimeException, caught
            // below.
            ReportResponse reportResponse = new Gson().fromJson(response.body().string(), ReportResponse.class);
            return reportResponse != null && reportResponse.resCode == 1;
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "reportFile: " + e);
            return false;
        }
    }

    public void clear() {
        // clear() disposes the pending calls but leaves the composite usable for later calls.
        compositeDisposable.clear();
    }
}

/*
 * Declares Retrofit endpoints for login, device authorization, MAC checking, paged material lists,
 * single material lookup, raw file downloads and a rubbish category query. Methods returning
 * Observable are used as RxJava streams. The Call methods hand back an unparsed ResponseBody that
 * the caller must execute and read.
 */
package com.brisato.creator.network;

import com.brisato.creator.data.AuthBaseData;
import com.brisato.creator.data.BinData;
import com.brisato.creator.data.LoginResultData;
import com.brisato.creator.data.NptMaterialData;
import com.brisato.creator.data.NptResultData;
import com.brisato.creator.data.ResultData;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * 在工程中使用
     */
    String PROJECT_NAME = "";
    /**
     * Annotation values must be constant expressions, so every path here must stay a concatenation
     * of compile-time constants, PROJECT_NAME included.
     */
    String LOGIN_ACTION = PROJECT_NAME + "thirdLogin/thirdUserLogin.do";
    String GET_AUTH = PROJECT_NAME + "auth/app/getAuth.do";
    String CHECK_MAC = PROJECT_NAME + "auth/app/checkMac.do";
    String DATA_LIST_ACTION = PROJECT_NAME + "material/getMyMaterialPageList.do";
    String DATA_NPT_ACTION = PROJECT_NAME + "material/getNptMaterial.do";
    String RUBBISH_CATEGORY = "rubbish" + "/category";

    /**
     * 登录
     *
     * @param account     账号
     * @param md5Password 第三方的MD5Password
     * @return 登录结果
     */
    @POST(LOGIN_ACTION)
    Observable<LoginResultData> login(@Query("account") String account, @Query("password") String md5Password);

    /**
     * 鉴权 & 授权
     *
     * @param authCode 授权码
     * @param mac      设备mac
     * @param vendor   渠道
     * @return JSON
     */
    @FormUrlEncoded
    @POST(GET_AUTH)
    Observable<AuthBaseData<BinData>> getAuth(@Field("authCode") String authCode, @Field("mac") String mac, @Field("channel") String vendor);


    /**
     * 检验设备mac
     *
     * @param deviceMac 传送的设备mac， key值为固定"mac"
     */
    @FormUrlEncoded
    @POST(CHECK_MAC)
    Observable<AuthBaseData> checkMac(@Field("mac") String deviceMac);




    /*
     数据列表接口
     */
    @POST(DATA_LIST_ACTION)
    Observable<NptResultData> getDataList(@Query("userId") int userId,
                                 @Query("pageNo") int pageNo,
                                 @Query("pageSize") int pageSize,
                                 @Query("status") int status,
                                 @Query("auditStatus") int auditStatus,
                                 @Query("typePid") int typePid,
                                 @Query("isAdmin") int isAdmin
    );

    /**
     * Like getDataList, this sends its argument as a URL query parameter even though it is a POST,
     * unlike the form fields of getAuth and checkMac.
     */
    @POST(DATA_NPT_ACTION)
    Observable<NptMaterialData> getNptMaterial(@Query("id") int id);

    @GET
    Call<ResponseBody> getNptContent(@Url String url);

    @GET
    Call<ResponseBody> getSrtContent(@Url String url);

    @GET
    Call<ResponseBody> downloadImage(@Url String url);

    @POST(RUBBISH_CATEGORY)
    Observable<ResultData> getRubbishCategory(@Query("key") String cate);
}

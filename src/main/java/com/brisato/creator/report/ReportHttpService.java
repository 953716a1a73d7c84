/*
 * Retrofit multipart POST sending a file part and an integer origin part to the full address
 * passed through @Url on each call.
 */
package com.brisato.creator.report;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ReportHttpService {
    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String url,
                                  @Part MultipartBody.Part file,
                                  @Part("origin") Integer origin);
}

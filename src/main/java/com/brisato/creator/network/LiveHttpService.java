/*
 * Fetches live details by id from an address the caller picks, with URL_TEST and URL as the two
 * ready-made choices for the @Url argument.
 */
package com.brisato.creator.network;

import com.brisato.creator.data.BaseResponse;
import com.brisato.creator.data.LiveResponseData;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LiveHttpService {
    String URL_TEST = "https://test.example/creator-api/web/live/getDetail.do";
    String URL = "https://creator.example/sup/web/live/getDetail.do";
    @POST
    Observable<BaseResponse<LiveResponseData>> getLiveDetail(@Url String url, @Query("id") long liveId);
}

package com.brisato.creator.scene;

import android.text.TextUtils;

import com.brisato.creator.data.BaseResponse;
import com.brisato.creator.data.LiveResponseData;

import e.a.a0.f_2;

public class CreatorBaseScene$21$1 implements f_2<BaseResponse<LiveResponseData>> {
	
public final CreatorBaseScene$21 outer;

	public CreatorBaseScene$21$1(CreatorBaseScene$21 outer) {
		this.outer = outer;
	}

	@Override
	public void accept(BaseResponse<LiveResponseData> liveResponse) {
		String tempPlayUrl = this.outer.videoData.getLiveAddress();
		if (liveResponse.getResCode() == 1 && liveResponse.getResData() != null && liveResponse.getResData().getLive() != null && !TextUtils.isEmpty( liveResponse.getResData().getLive().getViewUrl())) {
			tempPlayUrl = liveResponse.getResData().getLive().getViewUrl();
		}
		this.outer.scene.playLiveVideo(tempPlayUrl,this.outer.videoData, false, this.outer.videoWidth, this.outer.videoHeight, this.outer.videoGroup);
	}
}

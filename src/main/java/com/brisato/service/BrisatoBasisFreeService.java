/*
 * Basis service stub for the free mode. It refuses initialization and ignores resume, pause, QR
 * scanning and preview-size calls, while still reporting the Basis plugin id for verification.
 */
package com.brisato.service;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.brisato.lib.vr.verify.BrisatoPluginManager;

public class BrisatoBasisFreeService extends BrisatoBasisService
{
    @Override
    public boolean readyToInit()
    {
        // With false here, preInit leaves available false.
        return false;
    }

    @Override
    public void readyToExit()
    {}

    @Override
    public int getVerifyPluginId()
    {
        return BrisatoPluginManager.getInstance().getBasisPluginId();
    }

    public BrisatoBasisFreeService(Context context)
    {
        super(context);
    }

	@Override
	public void onResume()
	{
		
	}

	@Override
	public void onPause()
	{
		
	}

	@Override
	public void scanQR(SurfaceTexture surface, int screen)
	{
		
	}

	@Override
	public void setScanQRPreviewSize(int w, int h)
	{
		
	}
}

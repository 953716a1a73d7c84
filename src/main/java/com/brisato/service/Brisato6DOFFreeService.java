/*
 * Provides a 6DoF service that never starts tracking. It declines initialization, leaves start,
 * stop, reset, exit and verification handling empty, and reports the same ValsaTra plugin id that
 * the Pro variant uses for verification.
 */
package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.verify.BrisatoPluginManager;

public class Brisato6DOFFreeService extends Brisato6DOFService
{
    public Brisato6DOFFreeService(Context context)
    {
        super(context);
    }

    @Override
    public boolean readyToInit()
    {
        // Returning false leaves available false whenever preInit reaches this call.
        return false;
    }

    @Override
    public void readyToExit()
    {
    }

    @Override
    public int getVerifyPluginId()
    {
        return BrisatoPluginManager.getInstance().getValsaTraPluginId();
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void verifyResult(int respondID)
    {
    }
}

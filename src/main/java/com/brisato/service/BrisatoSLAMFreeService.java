/*
 * Stands in for SLAM with nothing behind it: every method does nothing or returns a fixed value,
 * such as a null mode, NONE as the state, false for running and loss, empty projection arrays,
 * null parameters and 0 for integer parameters.
 */
package com.brisato.service;

import android.content.Context;

public class BrisatoSLAMFreeService extends BrisatoSLAMService
{

	public BrisatoSLAMFreeService(Context context)
	{
		super(context);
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
	public boolean readyToInit()
	{
		// Reports not ready to init, whereas BrisatoSLAMProService returns true.
		return false;
	}

	@Override
	public void readyToExit()
	{
	}

	@Override
	public SLAM_MODE getSLAMode()
	{
		// Callers get null here, not a SLAM_MODE constant, so they must handle null.
		return null;
	}

	@Override
	public void setSLAMode(SLAM_MODE slam_mode)
	{
	}

	@Override
	public SLAM_RUN_STATE getRunningState()
	{
		return SLAM_RUN_STATE.NONE;
	}

	@Override
	public boolean isRunning()
	{
		return false;
	}

	@Override
	public float[] getProjection(int eye)
	{
		// Returns an empty array, whereas BrisatoSLAMProService returns null when SLAM is not
		// loaded.
		return new float[0];
	}

	@Override
	public void setBrisatoSLAMListener(IBrisatoSLAMListener iBrisatoSLAMListener)
	{
	}

	/**
	 * The output arrays are left as the caller passed them.
	 */
	@Override
	public void getRotAndPosMatrix(float[] rotation, float[] position, float[] rotationQ, float[] rotationM)
	{
	}

	@Override
	public float[] getProjection()
	{
		return new float[0];
	}

	@Override
	public void setParameters(String k, String v)
	{
	}

	@Override
	public String getParameters(String key)
	{
		return null;
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void setParameterInt(int k, int v)
	{
	}

	@Override
	public int getParameterInt(int key)
	{
		// 0, whereas BrisatoSLAMProService returns -255 when SLAM is not loaded.
		return 0;
	}

	@Override
	public boolean hasLoss()
	{
		return false;
	}
}

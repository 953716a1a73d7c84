/*
 * Holds the state of a selection task: a result code that starts as UNKNOWN, a map of string
 * results, and an optional callback, all kept in public fields that other code sets. The constants
 * name task ids, result map keys, file type codes and an action string.
 */
package com.brisato.service;

import java.util.HashMap;
import java.util.Map;

public class BrisatoSelectionTask extends BrisatoTask
{
	public final static int TASK_SELECTION_ACTION		= 1000;
	public final static int TASK_SELECTION_ACTION_FILE	= 1001;
	
	public final static String FILE_KEY_SELECTION_RESULT	= "Path";
	public final static String FILE_KEY_PATH				= "path";
	public final static String FILE_KEY_TYPE				= "fileType";
	
	public final static int FILE_TYPE_VIDEO = 0;
	public final static int FILE_TYPE_IMAGE = 1;
	public final static int FILE_TYPE_APK   = 2;
	
	public final static String FILE_ACTION_NAME = "com.brisato.vrfilemanager.action.VEFILEMANAGER"; 
	
	public enum SELECTION_RESULT
	{
		UNKNOWN,
		OK,
		CANCEL,
		ERROR,
	}
	
	/**
	 * getResultValue returns this same map object, so changes made by a caller are seen by the
	 * task.
	 */
	public Map<String, String> mResultValue = new HashMap<String, String>();
	
	/* Callback instance */
	public BrisatoSelectionCallback mCallback = null;
	
	/**
	 * Stays UNKNOWN until other code sets it.
	 */
	public SELECTION_RESULT mResult = SELECTION_RESULT.UNKNOWN;
	
	public BrisatoSelectionTask(int taskId)
	{
		super(taskId);
	}
	
	public SELECTION_RESULT getResultCode()
	{
		return mResult;
	}
	
	public Map<String, String> getResultValue()
	{
		return mResultValue;
	}
	
	public void setCallback(BrisatoSelectionCallback callback)
	{
		mCallback = callback;
	}
	
	/**
	 * The callback receives the whole task, so it can read both the result code and the value map.
	 */
	public interface BrisatoSelectionCallback
	{
		void onSelectionResult(BrisatoSelectionTask task);
	}
}

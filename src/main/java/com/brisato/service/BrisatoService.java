/*
 * Creates and caches one service object per TYPE, and keeps a separate list of services whose
 * running state gets polled. getBrisatoService builds an instance on the first request for a type
 * and caches it under the class lock. Later calls return the cached instance. For VOICE,
 * VIDEO_CAPTURE, SIX_DOF, GESTURE, MARKER, BASIS and SLAM, it first tries to load an optional
 * implementation by class name through reflection, and falls back to a built-in Free class when
 * that fails. checkServiceState calls checkRunningState on every registered instance, and
 * clearBrisatoService stops all cached instances and empties both collections.
 */
package com.brisato.service;

import android.app.IBrisatoVRManager;
import android.content.Context;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrisatoService {
	/**
	 * Each of these names is loaded by reflection in getBrisatoService for its TYPE. When the
	 * class is absent, or its Context constructor fails, the matching Free class is built instead.
	 */
	public static final String basisclassName = "com.brisato.service.BrisatoBasisProService";
	public static final String gestureclassName = "com.brisato.service.BrisatoGestureProService";
	public static final String recordclassName = "com.brisato.service.BrisatoRecordProService";
	public static final String voiceclassName = "com.brisato.service.BrisatoVoiceProService";
	public static final String sixdofclassName = "com.brisato.service.Brisato6DOFProService";
	public static final String markerclassName = "com.brisato.service.BrisatoMarkerProService";
	public static final String slamclassName = "com.brisato.service.BrisatoSLAMProService";
	/**
	 * Holds at most one instance per TYPE. Entries are added only inside getBrisatoService under
	 * the class lock and removed only by clearBrisatoService.
	 */
	public static final Map<TYPE, BrisatoService> mSingletonServiceMap = new ConcurrentHashMap<TYPE, BrisatoService>();
	/**
	 * Holds the context passed when this type was first created; the cached instance keeps it for
	 * all later callers.
	 */
	public Context mContext;
	public IBrisatoVRManager mBrisatoManager;
	/**
	 * Assigned by getBrisatoService only after construction, so it is still null while a subclass
	 * constructor runs.
	 */
	public TYPE serviceType;

	/**
	 * Services join this list through addCheckRunningStateTask and leave it through
	 * removeCheckRunningStateTask, and checkServiceState visits them in the order they were added.
	 */
	public static final List<BrisatoService> mCheckStateList = new ArrayList<BrisatoService>();

	public static synchronized void checkServiceState() {
		if (mCheckStateList.size() == 0) {
			return;
		}
		// Entries are visited by index in registration order, and null entries are skipped.
		for (int i = 0; i < mCheckStateList.size(); i++) {
			if (mCheckStateList.get(i) != null)
				mCheckStateList.get(i).checkRunningState();
		}
	}

	/**
	 * Stops every registered service first, then empties both registries, so the next
	 * getBrisatoService call builds a fresh instance.
	 */
	public static synchronized void clearBrisatoService() {
		// stopService runs on each cached instance before the map is cleared, so a stopped service
		// cannot be handed out again afterwards.
		Collection<BrisatoService> sids = mSingletonServiceMap.values();
		for (BrisatoService brisatoService : sids) {
			if (brisatoService != null) {
				brisatoService.stopService();
			}
		}
		mSingletonServiceMap.clear();
		mCheckStateList.clear();
	}

	/**
	 * The cast to T is unchecked, so asking for the wrong subclass fails with ClassCastException
	 * at the caller's assignment, not here. A call with a different context still returns the
	 * instance built with the first one.
	 */
	public static <T extends BrisatoService> T getBrisatoService(TYPE serviceType, Context context) {

		synchronized (BrisatoService.class) {
			// A null serviceType throws NullPointerException here, because ConcurrentHashMap
			// rejects null keys.
			if (mSingletonServiceMap.get(serviceType) == null) {

				BrisatoService newService = null;
				switch (serviceType) {
                    case CAMERA2:
                        newService = new BrisatoCamera2Service(context);
                        break;
					case CAMERA:
						newService = new BrisatoCameraService(context);
						break;
					case VOICE:
						// Example: VOICE with the optional class present but its constructor
						// throwing. The error is logged, the finally block builds a
						// BrisatoVoiceFreeService, and that object is what gets cached.
						if (BrisatoVR.isClassExist(voiceclassName)) {
							try {
								// The cast sits inside the try, so a loaded class of an unexpected
								// type raises ClassCastException, which is caught and leads to the
								// same fallback.
								newService = (BrisatoVoiceService) Class.forName(voiceclassName).getConstructor(Context.class).newInstance(context);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("ccc", voiceclassName + "-Constructor-Failed-" + e.getLocalizedMessage());
							} finally {
								if (newService == null) {
									newService = new BrisatoVoiceFreeService(context);
								}
							}
						} else {
							newService = new BrisatoVoiceFreeService(context);
						}
						break;
					case SENSOR:
						newService = new BrisatoSensorService(context);
						break;
					case VIDEO_CAPTURE:
						if (BrisatoVR.isClassExist(recordclassName)) {
							try {
								newService = (BrisatoRecordService) Class.forName(recordclassName).getConstructor(Context.class).newInstance(context);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("ccc", recordclassName + "-Constructor-Failed-" + e.getLocalizedMessage());
							} finally {
								if (newService == null) {
									newService = new BrisatoRecordFreeService(context);
								}
							}
						} else {
							newService = new BrisatoRecordFreeService(context);
						}
						break;
					case SIX_DOF:
						if (BrisatoVR.isClassExist(sixdofclassName)) {
							try {
								newService = (BrisatoBaseVerifyService) Class.forName(sixdofclassName).getConstructor(Context.class).newInstance(context);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("ccc", sixdofclassName + "-Constructor-Failed-" + e.getLocalizedMessage());
							} finally {
								if (newService == null) {
									newService = new Brisato6DOFFreeService(context);
								}
							}
						} else {
							newService = new Brisato6DOFFreeService(context);
						}
						break;
					case OS:
						newService = new BrisatoOSService(context);
						break;
					case GESTURE:
						if (BrisatoVR.isClassExist(gestureclassName)) {
							try {
								newService = (BrisatoBaseVerifyService) Class.forName(gestureclassName).getConstructor(Context.class).newInstance(context);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("ccc", gestureclassName + "-Constructor-Failed-" + e.getLocalizedMessage());
							} finally {
								if (newService == null) {
									newService = new BrisatoGestureFreeService(context);
								}
							}
						} else {
							newService = new BrisatoGestureFreeService(context);
						}
						break;
					case MARKER:
						if (BrisatoVR.isClassExist(markerclassName)) {
							try {
								newService = (BrisatoMarkerService) Class.forName(markerclassName).getConstructor(Context.class).newInstance(context);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("ccc", markerclassName + "-Constructor-Failed-" + e.getLocalizedMessage());
							} finally {
								if (newService == null) {
									newService = new BrisatoMarkerFreeService(context);
								}
							}
						} else {
							newService = new BrisatoMarkerFreeService(context);
						}

						break;
					case BASIS:
						if (BrisatoVR.isClassExist(basisclassName)) {
							try {
								newService = (BrisatoBaseVerifyService) Class.forName(basisclassName).getConstructor(Context.class).newInstance(context);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("ccc", basisclassName + "-Constructor-Failed-" + e.getLocalizedMessage());
							} finally {
								if (newService == null) {
									newService = new BrisatoBasisFreeService(context);
								}
							}
						} else {
							newService = new BrisatoBasisFreeService(context);
						}

						break;
					case SLAM:
						if (BrisatoVR.isClassExist(slamclassName)) {
							try {
								newService = (BrisatoSLAMService) Class.forName(slamclassName).getConstructor(Context.class).newInstance(context);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("ccc", slamclassName + "-Constructor-Failed-" + e.getLocalizedMessage());
							} finally {
								if (newService == null) {
									newService = new BrisatoSLAMFreeService(context);
								}
							}
						} else {
							newService = new BrisatoSLAMFreeService(context);
						}
						break;
					// Every current TYPE value has a case, so this is reached only if a value is
					// added without a matching case.
					default:
						throw new IllegalArgumentException("Unknown Brisato Service Type, Please check it!");
				}
				// The type is stored before caching, so getServiceType on any cached instance
				// reports the key it is stored under.
				newService.serviceType = serviceType;
				mSingletonServiceMap.put(serviceType, newService);
				return (T) newService;
			} else {
				return (T) mSingletonServiceMap.get(serviceType);
			}
		}
	}

	/**
	 * Returns true as soon as one service has registered for polling.
	 */
	public static synchronized boolean isNeedCheckServiceState() {
		return mCheckStateList.size() > 0;
	}

	/**
	 * Returns true only when the context supplies the system service looked up below. A null
	 * context returns false.
	 */
	public static boolean isBrisatoOS(Context context) {
		if (context == null) {
			return false;
		} else {
			IBrisatoVRManager mManager = (IBrisatoVRManager) context.getSystemService("nibiruvr");
			if (mManager != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * context must not be null. mBrisatoManager stays null on systems without the "nibiruvr"
	 * service.
	 */
	public BrisatoService(Context context) {
		mContext = context;
		mBrisatoManager = (IBrisatoVRManager) context.getSystemService("nibiruvr");
	}

	/**
	 * contains uses equals, so registering the same instance twice leaves a single entry.
	 */
	public void addCheckRunningStateTask() {
		if (!mCheckStateList.contains(this))
			mCheckStateList.add(this);
	}

	/**
	 * Does nothing here. checkServiceState calls it on each registered instance, so subclasses
	 * override it to do their polling.
	 */
	public void checkRunningState() {

	}

	public Context getContext() {
		return mContext;
	}

	public IBrisatoVRManager getBrisatoManager() {
		return mBrisatoManager;
	}

	/***
	 * get current {@link BrisatoService} type
	 * 
	 * @return
	 */
	public TYPE getServiceType() {
		return serviceType;
	}

	/***
	 * remove check {@link BrisatoService} running state from the service list
	 */
	public void removeCheckRunningStateTask() {
		// Removing an instance that was never added leaves the list unchanged.
		mCheckStateList.remove(this);
	}
	
	/**
	 * Does nothing by default; clearBrisatoService calls it on every cached instance.
	 */
	public void stopService() {

	}

	/**
	 * Each value needs its own case in getBrisatoService, or that call throws
	 * IllegalArgumentException.
	 */
	public enum TYPE {
		CAMERA, CAMERA2, SENSOR, OS, VOICE, VIDEO_CAPTURE, SIX_DOF, GESTURE, MARKER, BASIS, SLAM;
	}
}

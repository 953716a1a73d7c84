package com.brisato.creator.scene;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisato.creator.R;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.WebViewDownloadListener;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.view.GLWebView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.Arrays;
import java.util.HashMap;

import ralvaren.udp.core.utils.MessageHelper;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XSpaceRect;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.ui.view.XAndroidUI;
import x.core.ui.view.XAndroidView;
import x.core.util.XVec3;

public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {

    public HotPotData.Navigation navigation;
    public NptData nptData;
    /**
     * When set, gaze triggers on the web surface are consumed without dispatching a tap.
     */
    public boolean isOnKeyDownConsume;


    /**
     * Only the field reference is volatile. The HashMap itself is not synchronized.
     */
    public volatile HashMap<String, XAndroidUI> xAndroidViewLiveHashMap = new HashMap<String, XAndroidUI>();
    
    
    /**
     * Builds a flat surface whose texture is drawn by an offscreen GLWebView showing link. webView
     * is a one-element array so the callbacks can assign and clear it. The view is inflated later
     * on the UI thread, so webView[0] can be null until then. The surface and its scroll buttons
     * start disabled and are enabled only when a page finishes without an error.
     */
    public XSurfaceArea getLiveSurfaceArea(final int id, XVec3 parent, float w, float h, XSpaceRect rect, final int width, final int height, final GLWebView[] webView, final String link, final XActorGroup videoGroup)
    {
    	// scale the web texture relative to a 320 dpi baseline
    	float density = getResources().getDisplayMetrics().densityDpi / 320f;
    	
    	final String key = id+"_"+link;
    	
    	// Texture size is the requested pixel size times density. For example, densityDpi 480
    	// gives density 1.5, so width 800 becomes 1200. The tap mapping below uses the same
    	// values, so both must stay in step.
    	final int webTextureWidth = (int) (width * density );
		final int webTextureHeight = (int) (height * density );
		
		final XSurfaceArea mVideoArea = new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
		.setCenter(parent)
		.setSizeAdaptive(false)
		.setWidth(w)
		.setHeight(h)
		.setPosition(rect).build();
		
		mVideoArea.setEnableSelection(true);
		mVideoArea.setCheckSelection(true);
		
		 mVideoArea.getSurfaceTexture().setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

	            @Override
	            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
	            	// Frames can arrive before the view is inflated or after teardown has cleared
	            	// webView[0]. Both cases are ignored here.
	            	if(!isRunning() || webView[0] == null || mVideoArea.getSurfaceTexture() == null)
	            	{
	            		return;
	            	}
	            	
	            	   // The buffer is kept at the web view's current pixel size, so the texture
	            	   // follows any later layout change.
	            	   mVideoArea.getSurfaceTexture().setDefaultBufferSize(webView[0].getWidth(),webView[0].getHeight());
	            }
	        });
		 
		 runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				
				 webView[0] = (GLWebView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_webview_new, null);
			        
			        webView[0].setSurfaceTexture(mVideoArea.getSurfaceTexture());
			        
			        
			        WebSettings mWebSetting = webView[0].getSettings();
					mWebSetting.setUserAgentString(mWebSetting.getUserAgentString());
					mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
					mWebSetting.setAppCacheEnabled(true);
					mWebSetting.setSaveFormData(false);
					mWebSetting.setLoadsImagesAutomatically(true);
					mWebSetting.setUseWideViewPort(true);
					mWebSetting.setLoadWithOverviewMode(true);
					mWebSetting.setSupportZoom(false);
					mWebSetting.setSavePassword(false);
					mWebSetting.setAllowFileAccess(true);
					mWebSetting.setBuiltInZoomControls(false);	
					mWebSetting.setJavaScriptEnabled(true);
					mWebSetting.setDomStorageEnabled(true);
					CookieManager.getInstance().setAcceptCookie(true);
					mWebSetting.setMediaPlaybackRequiresUserGesture(false);
					mWebSetting.setNeedInitialFocus(false);
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mWebSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					}
					
					webView[0].setDownloadListener(new WebViewDownloadListener(getActivity()));
					
					 // Adding the view to the activity with fixed pixel layout params gives it a
					 // real layout size to render at, even though it is drawn into the surface
					 // texture.
					 getActivity().addContentView(webView[0], new ViewGroup.LayoutParams(webTextureWidth, webTextureHeight));
					 webView[0].loadUrl(link);
					 webView[0].setWebViewClient(new WebViewClient() {

						 // Nothing in this client clears the flag. After any load error, later
						 // page finishes leave the surface and buttons disabled.
						 boolean isLoadError = false;
						 @Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							
							LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI shouldOverrideUrlLoading url = " + url);
							// Every navigation is loaded in this same view, and returning true
							// keeps it inside the embedded page.
							view.loadUrl(url);
							return true;
						}
						
						@Override
						public void onReceivedError(WebView view,
								int errorCode, String description,
								String failingUrl) {
							 super.onReceivedError(view, errorCode, description, failingUrl);
							 LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onReceivedError errorCode = " + errorCode + " description = " + description);
							 isLoadError = true;
						}
						
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							 super.onPageStarted(view, url, favicon);
							 LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onPageStarted ");
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							
							LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onPageFinished isLoadError = " + isLoadError);
							
							if(isLoadError)
							{
								return;
							}
							
							if(isRunning())
							{
								// These names must match the setName calls on the scroll buttons
								// below.
								XImage up = (XImage) videoGroup.getChild("up");
								XImage down = (XImage) videoGroup.getChild("down");
								
								if(up != null)
								{
									if(!up.isEnabled())
									{
										up.setEnabled(true);
									}
								}
								
								if(down != null)
								{
									if(!down.isEnabled())
									{
										down.setEnabled(true);
									}
								}
								
								mVideoArea.setEnabled(true);
							}
						}
					});
			}
		});
        
        mVideoArea.getLeftSurface().setEventListener(new IXActorEventListener() {

            @Override
            public void onGazeEnter(XActor actor) {
                LogUtil.d("CreatorAllBaseScene", "mVideoAreaTest onGazeEnter");
            }

            @Override
            public void onGazeExit(XActor actor) {
                LogUtil.d("CreatorAllBaseScene", "mVideoAreaTest onGazeExit");
            }

            @Override
            public boolean onGazeTrigger(XActor actor) {
                LogUtil.d("CreatorAllBaseScene", "mVideoAreaTest onGazeTrigger");

                // While isOnKeyDownConsume is set, the trigger is consumed without sending a tap
                // to the page.
                if (isOnKeyDownConsume) {
                    return true;
                }
                
                // During a drag the trigger is left unconsumed, so no tap reaches the page.
                if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}

                // map the gaze hit point on the surface to web view pixel coordinates
                final float[] sel = mVideoArea.getLeftSurface().getSelectInfo();
                // sel[1] and sel[2] are used as 0..1 fractions across the surface, and sel[2] is
                // flipped so that 1 maps to the view's top edge. For example, on a 1200x900
                // texture, sel[1]=0.25 and sel[2]=0.75 give downX 300 and downY 225.
                final float downX = sel[1] * webTextureWidth;
                final float downY = (1 - sel[2]) * webTextureHeight;

                LogUtil.d("CreatorAllBaseScene", "mVideoAreaTest onClick sel = " + Arrays.toString(sel) + " downX = " + downX + " downY = " + downY);

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The down and up events share one timestamp and one point, so the page
                        // sees them as a single tap at that spot.
                        webView[0].clearFocus();
                        final long downTime = SystemClock.uptimeMillis();
                        
                        webView[0].dispatchTouchEvent(MotionEvent.obtain(downTime,
                                downTime, MotionEvent.ACTION_DOWN, downX, downY, 0));

                        webView[0].dispatchTouchEvent(MotionEvent.obtain(downTime,
                                downTime, MotionEvent.ACTION_UP, downX, downY, 0));
                    }
                });

               onConsumeGazeTrigger();
                return true;
            }

            @Override
            public void onAnimation(XActor actor, boolean isDown) {
            }
        });
        
        // This final alias is what the render-thread release below captures.
        final XSurfaceArea area1 = mVideoArea;
        // The surface stays disabled until onPageFinished runs without a load error.
        area1.setEnabled(false);
        
        mVideoArea.getLeftSurface().setStateListener(new IXActorStateListener() {
			
			@Override
			public void onActorShow(XActor arg0) {
			}
			
			@Override
			public void onActorDismiss(XActor arg0) {
			}
			
			@Override
			public void onActorDestroy(final XActor arg0) {
				
				LogUtil.d("CreatorAllBaseScene", "onActorDestroy mVideoArea live");
				
				// View teardown runs on the UI thread and texture release runs on the render
				// thread. The two are posted separately, and this code does not order them.
				runOnUIThread(new Runnable() {
	                @Override
	                public void run() {
	                	
	                	webView[0].onPause();
	                	
	                	webView[0].removeSurface();
	                	
	                	if(webView[0].getParent() != null && webView[0].getParent() instanceof ViewGroup)
	                	{
	                		((ViewGroup)webView[0].getParent()).removeView(webView[0]);
	                	}
	                	// Clearing the slot turns the frame listener and the scroll buttons into
	                	// no-ops from here on.
	                	webView[0] = null;
	                }
	            });
				
    			runOnRenderThread(new Runnable() {
					
					@Override
					public void run() {
			    		
			    		if(area1 != null)
			    		{
			    			area1.releaseTexture();
			    		}
					}
				});

			}
			
			@Override
			public void onActorCreate(XActor arg0) {
			}
		});
        
        
        // Button size is a tenth of the surface height. For example, h=2 gives 0.2.
        final float radius = h / 10f;
        
        final XImage up = new XImage("tool_up_s.png");
        up.setName("up");
        up.setSize(radius, radius);
        
        // On sync VR builds the buttons cannot be selected by gaze.
        if(ProductType.isSyncVr())
        {
        	up.setEnableSelection(false);
        }
        
        up.setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}
				
				if(webView[0] != null)
				{
					// Each press scrolls by a third of the view height. A negative value scrolls
					// up.
					webView[0].scrollBy(0, -webView[0].getHeight()/3);
				}
				
				if(ProductType.isSyncPhone())
				{
					// On sync phone builds the scroll is also sent as a message carrying this id.
					// The up button uses code 13 and the down button uses 12, and these codes must
					// stay as they are for whatever receives them.
					CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(13, id));
				}
				
				// If the model is ready to drag, it is fed a DPAD_CENTER key-up after the scroll.
				if(getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())
				{
					getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
				
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});
        
        up.setEnabled(false);
        
        // x = w/2 + radius/2 + 0.1 puts the button just past the surface's right edge, and y =
        // ±0.8*radius places up above down. For example, w=4 and radius=0.2 give x=2.2 and
        // y=±0.16.
        videoGroup.addChild(up, new XActorGroup.LayoutParam(w / 2f + radius / 2f + 0.1f, radius * 0.8f, ProductType.isPhone() && is2D() ? 0f : 0.01f, ProductType.isPhone() && is2D() ? 0 : 3));
        
        final XImage down = new XImage("tool_down_s.png");
        down.setName("down");
        down.setSize(radius, radius);
        
        if(ProductType.isSyncVr())
        {
        	down.setEnableSelection(false);
        }
        
        down.setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}
				
				if(webView[0] != null)
				{
					webView[0].scrollBy(0, webView[0].getHeight()/3);
				}
				
				if(ProductType.isSyncPhone())
				{
					CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(12, id));
				}
				
				if(getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())
				{
					getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
				
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});
        
        down.setEnabled(false);
        
        videoGroup.addChild(down, new XActorGroup.LayoutParam(w / 2f + radius / 2f + 0.1f, radius * -0.8f, 0.01f, ProductType.isPhone() && is2D() ? 0 : 3));
        
        setOverLay(videoGroup);
        
        return area1;
    }

    /**
     * This variant hosts the web view inside an XAndroidUI layout. The UI is registered under key
     * so the load callback can find its WebView. Calling again with the same id and link replaces
     * the earlier entry.
     */
    public XAndroidUI getLiveXAndroidUI(final int id, XVec3 parent, float w, float h, XSpaceRect position, final int width, final int height, final WebView[] webView, final String link, final XActorGroup videoGroup){

        float density = getResources().getDisplayMetrics().densityDpi / 320f;

        // Key format is id, an underscore, then link. For example, id 7 gives "7_" followed by the
        // link.
        final String key = id+"_"+link;

        XSurfaceArea.Parameters params = new XSurfaceArea.Builder(this, XSurfaceConfig.Mode.MODE_2D, XSurfaceConfig.Format.TYPE_PLANE)
               .setCenter(parent)
               .setSizeAdaptive(false)
               .setEnableSelection(true)
               .setWidth(w)
               .setHeight(h)
               .setPosition(position).buildParameters();
		
		
        final XAndroidUI mVideoUI = new XAndroidUI(this,params);
        
        mVideoUI.getLeftSurface().setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
				LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onGazeExit");
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
				LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onGazeEnter");
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				
				LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onGazeTrigger");
				
				// The trigger is left unconsumed on this surface.
				return false;
			}
			
			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});

        XAndroidUI.OnContentViewLoadedListener listener = new XAndroidUI.OnContentViewLoadedListener() {
            
        	boolean isLoadError = false;
        	
            @Override
            public void OnContentViewLoaded() {
                // The client set below writes to this same field. Every content load therefore
                // starts with no recorded error.
                isLoadError = false;
                
                // The lookup depends on the put after setContentView having run before this
                // callback fires. If it has not, no page is loaded.
                if(xAndroidViewLiveHashMap.containsKey(key)) {

                    webView[0] = (WebView) xAndroidViewLiveHashMap.get(key).getAndroidView().findViewById(R.id.webview);
                    webView[0].loadUrl(link);
                    webView[0].getSettings().setJavaScriptEnabled(true);
                    webView[0].getSettings().setDomStorageEnabled(true);
                    
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView[0].getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }

                    webView[0].setWebViewClient(new WebViewClient(){

						 @Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							
							LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI shouldOverrideUrlLoading url = " + url);
							view.loadUrl(url);
							return true;
						}
						
						@Override
						public void onReceivedError(WebView view,
								int errorCode, String description,
								String failingUrl) {
							 super.onReceivedError(view, errorCode, description, failingUrl);
							 LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onReceivedError errorCode = " + errorCode + " description = " + description);
							 isLoadError = true;
						}
						
						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							 super.onPageStarted(view, url, favicon);
							 LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onPageStarted ");
						}
						
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							
							LogUtil.d("CreatorAllBaseScene", "getLiveXAndroidUI onPageFinished isLoadError = " + isLoadError);
							
							if(isLoadError)
							{
								return;
							}
							
							XImage up = (XImage) videoGroup.getChild("up");
							XImage down = (XImage) videoGroup.getChild("down");
							
							if(up != null)
							{
								if(!up.isEnabled())
								{
									up.setEnabled(true);
								}
							}
							
							if(down != null)
							{
								if(!down.isEnabled())
								{
									down.setEnabled(true);
								}
							}
							
							mVideoUI.setEnabled(true);
						}
					});

                }
            }
        };

        // The content view uses the same density-scaled pixel size as the surface variant.
        mVideoUI.setContentView(R.layout.layout_webview, (int) (width * density), (int) (height * density), listener);
        mVideoUI.setCheckSelection(true);
        mVideoUI.setIsTouchModel(false);
        mVideoUI.setEnabled(false);

        // Entries are added on every call, and nothing in this class removes them.
        xAndroidViewLiveHashMap.put(key,mVideoUI);

        mVideoUI.setStateListener(new IXActorStateListener() {
			
			@Override
			public void onActorShow(XActor arg0) {
			}
			
			@Override
			public void onActorDismiss(XActor arg0) {
			}
			
			@Override
			public void onActorDestroy(final XActor xActor) {
				
				runOnUIThread(new Runnable() {
	                @Override
	                public void run() {
	                    if(xActor instanceof XAndroidUI) {
	                        XAndroidUI ui = ((XAndroidUI)xActor);
	                        XAndroidView androidView = ui.getAndroidView();
	                        if(androidView != null) {
	                            androidView.removeSurface();
	                            androidView.removeAllViews();
	                        }
	                    }
	                    
	                    // The WebView is destroyed here, and the cleared slot makes the scroll
	                    // buttons no-ops afterwards.
	                    webView[0].removeAllViews();
	                    webView[0].destroy();
	                    webView[0] = null;
	                    
	                }
	            });
			}
			
			@Override
			public void onActorCreate(XActor arg0) {
			}
		});

        final float radius = h / 10f;

        final XImage up = new XImage("tool_up_s.png");
        up.setName("up");
        up.setSize(radius, radius);
        
        if(ProductType.isSyncVr())
        {
        	up.setEnableSelection(false);
        }

        up.setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}
            	
            	if(webView[0] != null)
				{
					webView[0].scrollBy(0, -webView[0].getHeight()/3);
				}
				
				if(ProductType.isSyncPhone())
				{
					CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(13, id));
				}
				
				if(getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())
				{
					getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
				
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});

        up.setEnabled(false);
        videoGroup.addChild(up, new XActorGroup.LayoutParam(w / 2f + radius / 2f + 0.1f, radius * 0.8f, ProductType.isPhone() && is2D() ? 0f : 0.01f, ProductType.isPhone() && is2D() ? 0 : 3));

        final XImage down = new XImage("tool_down_s.png");
        down.setName("down");
        down.setSize(radius, radius);
        
        if(ProductType.isSyncVr())
        {
        	down.setEnableSelection(false);
        }

        down.setEventListener(new IXActorEventListener() {
			
			@Override
			public void onGazeExit(XActor arg0) {
			}
			
			@Override
			public void onGazeEnter(XActor arg0) {
			}
			
			@Override
			public boolean onGazeTrigger(XActor arg0) {
				if(getBaseSceneModel() != null && getBaseSceneModel().isDragging())
            	{
            		return false;
            	}
            	
            	if(webView[0] != null)
				{
					webView[0].scrollBy(0, webView[0].getHeight()/3);
				}
				
				if(ProductType.isSyncPhone())
				{
					CreatorAllBaseScene.this.sendMessage(MessageHelper.buildHotpotMessageObject(12, id));
				}
				
				if(getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())
				{
					getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
				
				return true;
			}

			@Override
			public void onAnimation(XActor actor, boolean isDown) {
			}
		});

        down.setEnabled(false);
        videoGroup.addChild(down, new XActorGroup.LayoutParam(w / 2f + radius / 2f + 0.1f, radius * -0.8f, 0.01f, ProductType.isPhone() && is2D() ? 0 : 3));

        return mVideoUI;

    }

    public HotPotData.Navigation getNavigation() {
        return navigation;
    }

    public NptData getNptData() {
        return nptData;
    }
}

/*
 * Builds and updates sky-box scene effects: a lens flare for a sun, or a falling-particle actor
 * for rain, snow or a custom icon. The constructor and updateParticleSystemActor read the same
 * SkyBoxSceneAttribute and post their work to the scene's render thread, so the shared fields
 * mLensFlare and mParticleSystemActor are changed there. Custom icons start with a transparent
 * placeholder image, and asynchronous loaders swap in the real image later. onDrawEye advances the
 * flare for each eye, and clear deletes the named bitmap texture before disabling the particles
 * and dropping the flare.
 */
package com.brisato.creator.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.lib.vr.NVREye;

import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XParticleSystemActor;
import x.core.ui.XUI.Location;
import x.core.util.PicturesUtil;

/**
 * 添加光晕、日浪效果
 */
public class SceneEffectController {
	public static final String TAG = "SceneEffectController";
	/**
	 * Texture name used for custom bitmap icons; clear deletes the texture registered under this
	 * name.
	 */
	public static final String PARTICLE_ACTOR_TEXTURE_NAME = "particleImage";
	public CreatorBaseScene mScene;
	public LensFlare mLensFlare; // 镜头眩光
	
	public XParticleSystemActor mParticleSystemActor; // 雨雪效果
	
	/**
	 * Does nothing unless the attribute has a scene effect; all actor creation happens later on
	 * the render thread, so the fields may still be null right after construction.
	 */
	public SceneEffectController(final CreatorBaseScene scene,
			final HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute, NptData npxData) {
		
		mScene = scene;
		if (skyBoxSceneAttribute.hasSceneEffect()) {
			scene.runOnRenderThread(new Runnable() {
				
				@Override
				public void run() {
					float particleSize = 0.1f; // 粒子大小
					// Stays -1 for Sun or when no effect is given, which the intensity switch
					// below treats like level 0.
					int effectType = -1;
					HotPotData.SceneEffect sceneEffect = skyBoxSceneAttribute.getSceneEffect();
					
					if(sceneEffect != null) {
						LogUtil.d(TAG, "getSceneEffectType = "
								+ sceneEffect.getSceneEffectType());
						switch (sceneEffect.getSceneEffectType()) {
						case Sun:
							mLensFlare = buildFlare(scene, sceneEffect.getSunPos()); // 镜头眩光
							break;
							
						case Rain:
							mParticleSystemActor = new XParticleSystemActor("scene_effect_rain.png", Location.ASSETS);
							effectType = sceneEffect.getShowSceneEffect().getNumber();
							break;

						case Snow:
							particleSize = 0.02f;
							mParticleSystemActor = new XParticleSystemActor("scene_effect_snow.png", Location.ASSETS);
							effectType = sceneEffect.getShowSceneEffect().getNumber();
							break;
							
						case Custom:
							// Custom icons can come from a position inside a packed file, from a
							// manager lookup, or from a plain path.
							String sceneEffectPath = scene.getEffectIconPath(sceneEffect.getEffectIconPath()); // 自定义效果图标路径
							boolean isNeedLoadPicture = sceneEffect.hasEffectIconFilePos();	// 是否需要读取图片
							BaseData.FilePositionInfo iconFilePos = null;
							if(isNeedLoadPicture) {		// 如果设置有值则赋值操作
								iconFilePos = new BaseData.FilePositionInfo(sceneEffect.getEffectIconFilePos().getPosition(),
										sceneEffect.getEffectIconFilePos().getSize());
							}
							
							// 需要时从数据管理器中查找文件位置信息
							if(CreatorHelper.isNeedGetFileInfo) {
								// When the lookup flag is set, this result replaces any position
								// taken from the effect data, even if it is null.
								iconFilePos = scene.getHotPotDataManager().getFilePositionInfo(
										sceneEffect.getEffectIconPath());
								if(iconFilePos != null) {
									isNeedLoadPicture = true;
								}
							}
							
							// Transparent placeholder so the actor can be added and configured
							// before the real icon finishes loading.
							mParticleSystemActor = new XParticleSystemActor("transparent.png", Location.ASSETS);
							if(sceneEffectPath.endsWith(".ktx")) {
								if(CreatorHelper.isNpxEncrypted) {	// 如果NPX加文件需要加载ktx的文件
									// Encrypted ktx data is unpacked by the loader, which reports
									// a file path that is then applied as an asset image.
									ImageLoaderUtils.loadImage(scene, iconFilePos, sceneEffectPath, new KtxLoadListener() {
										
										@Override
										public void onLoadComplete(String filePath) {
											mParticleSystemActor.setParticleImage(filePath, Location.ASSETS);
										}
									});
								} else {	// 普通文件直接加载即可
									// Unencrypted ktx icons are read straight from storage by
									// building a new actor on that path, so the placeholder is not
									// used.
									mParticleSystemActor = new XParticleSystemActor(sceneEffectPath, Location.SDCARD);
								}
							} else {
								// Other image formats are decoded to a Bitmap and registered as a
								// named texture; only a live, non-recycled bitmap is turned into a
								// texture.
								ImageLoaderUtils.loadImage(scene, isNeedLoadPicture, iconFilePos, sceneEffectPath,
										new ImageLoadListener() {
											
											@Override
											public void onLoadComplete(Bitmap bitmap) {
												if(bitmap != null && ! bitmap.isRecycled() ) {
													PicturesUtil.createBitmapTexture(bitmap,
															PARTICLE_ACTOR_TEXTURE_NAME,
															 new IXBitmapTextureCreateSuccessListener() {
																
																@Override
																public void onCreateSuccess(String picPath, boolean isSuccess) {
																	mParticleSystemActor.setParticleImage(picPath, Location.ASSETS);
																}
													});
												}
											}
										});
							}
							effectType = sceneEffect.getShowSceneEffect().getNumber();
							break;
							
						default:
							break;
						}
					}
					
					// Configures only particle effects; a Sun effect leaves this field null and
					// skips the block.
					if(mParticleSystemActor != null) {
						mParticleSystemActor.setCenterPosition(0, 3, -3);
						mParticleSystemActor.setSize(0.1f, 0.1f);
						mParticleSystemActor.setFloorPosition(-6f);							// 落在6米以下
						mParticleSystemActor.setParticleColor(Color.parseColor("#FFFFFF"));
						mParticleSystemActor.setRenderOrder(500);
						
						// 粒子大小
						float fallSpeed = 0.5f;
						float width = particleSize;
						float height = particleSize;
						
						// Intensity levels scale both speed and size: for snow at level 1, 0.02
						// times 1.5 gives 0.03 by 0.03 particles falling at 0.75. Levels other
						// than 0, 1, 2 and -1 keep speed 0.5 and the base size.
						switch (effectType) {
						case 0:
							fallSpeed = 0.5f;
							width = particleSize * 1f;
							height = particleSize * 1f;
							break;
							
						case 1:
							fallSpeed = 0.75f;
							width = particleSize * 1.5f;
							height = particleSize * 1.5f;
							break;
							
						case 2:
							fallSpeed = 1.0f;
							width = particleSize * 2f;
							height = particleSize * 2f;
							break;
							
						case -1:	// 如果数据读不出来为-1
							fallSpeed = 0.5f;
							width = particleSize * 1f;
							height = particleSize * 1f;
							break;

						default:
							break;
						}
						
						mParticleSystemActor.setFallSpeed(fallSpeed);
						mParticleSystemActor.setParticleSize(width, height);
						
						
						mParticleSystemActor.setParticleCount(1666);
						mParticleSystemActor.setSphereEmitter(12);
						mParticleSystemActor.setShakefactor(1);
						
						// The actor joins the scene only after every setting above is applied.
						scene.addActor(mParticleSystemActor);
					}
				}
			});
		}
	}
	
	/**
	 * Offsets the sun's horizontal angle by 270 degrees and places the flare on a sphere of the
	 * scene's radius; a horizontal angle of 0 becomes 270.
	 */
	public static LensFlare buildFlare(CreatorBaseScene scene, HotPotData.Vec2 sunPos) {
		LensFlare flare;
		Log.d(TAG, "buildFlare: " + sunPos.getMX() + " " + sunPos.getMY() + "  " + scene.getRadius());
		Vec3 position = Utils.getSpherePoint(sunPos.getMX() + 90 + 180.0f, sunPos.getMY(), scene.getRadius());
		Log.d(TAG, "buildFlare: " + position);
		flare = new LensFlare(position.getX(), position.getY(), position.getZ(), scene);
		
		// Each element sits at a distance along the flare axis with its own size and opacity; a
		// negative distance places it on the far side.
		FlareElement e1 = new FlareElement();		// 中间大光晕
		e1.imageName = "flare7.png";
		e1.distance = 0f;
		e1.size = 3f;
		e1.alpha = 0.4f;
		flare.addFlare(e1);
		
		FlareElement e2 = new FlareElement();		// 背面大光晕
		e2.imageName = "flare4.png";
		e2.distance = -0.1f;
		e2.size = 3f;
		e2.alpha = 0.1f;
		flare.addFlare(e2);
		
		FlareElement e3 = new FlareElement();		// 中间小光晕
		e3.imageName = "flare6.png";
		e3.distance = 0.3f;
		e3.size = 1.5f;
		e3.alpha = 0.1f;
		flare.addFlare(e3);
						
		FlareElement e5 = new FlareElement();		// 上下左右光晕
		e5.imageName = "flare8.png";
		e5.distance = 1f;
		e5.size = 1.5f;
		e5.alpha = 0.3f;
		flare.addFlare(e5);
		
		FlareElement e6 = new FlareElement();		// 上下左右光晕
		e6.imageName = "flare8.png";
		e6.distance = 1.5f;
		e6.size = 1.5f;
		e6.alpha = 0.3f;
		flare.addFlare(e6);
		
		FlareElement e4 = new FlareElement();		// 中心圆形大光晕
		e4.imageName = "flare5.png";
		e4.distance = 5f;
		e4.size = 60f;
		e4.alpha = 1f;
		flare.addFlare(e4);
		
		// Called after every element is added, so the flare is set up with all six elements.
		flare.init();
		return flare;
	}
	
	/**
	 * The texture is deleted at once on the calling thread, while disabling the actor and clearing
	 * the flare wait for the render thread. The particle actor is disabled but kept, so
	 * updateParticleSystemActor can enable it again.
	 */
	public void clear() {
		PicturesUtil.deleteBitmapTexture(PARTICLE_ACTOR_TEXTURE_NAME);
		mScene.runOnRenderThread(new Runnable() {
			
			@Override
			public void run() {
				if(mParticleSystemActor != null) {
					mParticleSystemActor.setEnabled(false);
				}
				
				if(mLensFlare != null) {
					mLensFlare.clear();
					mLensFlare = null;
				}
			}
		});
	}
	
	/**
	 * May return null before the render-thread setup runs, or when the effect is a sun.
	 */
	public XParticleSystemActor getParticleSystemActor() {
		return mParticleSystemActor;
	}
	
	/**
	 * 画镜头光晕效果
	 */
	public void onDrawEye(final NVREye eye) {
		if(mLensFlare != null) {
			mLensFlare.update(eye);
		}
	}
	
	/**
	 * Reuses the existing particle actor by changing its image instead of building a new one. It
	 * does nothing when no particle actor exists, for example when the constructor built only a
	 * flare.
	 */
	public void updateParticleSystemActor(final HotPotData.SkyBoxSceneAttribute skyBoxSceneAttribute) {
		if (skyBoxSceneAttribute.hasSceneEffect() && mScene != null) {
			mScene.runOnRenderThread(new Runnable() {
				
				@Override
				public void run() {
					// Remains true for Sun and unknown types, which hides the particles at the end
					// of the update.
					boolean isReset = true;		// 是否隐藏粒子
					HotPotData.SceneEffect sceneEffect = skyBoxSceneAttribute.getSceneEffect();
					if (sceneEffect != null && mParticleSystemActor != null) {
						mParticleSystemActor.setEnabled(true);
						float particleSize = 0.1f; // 粒子大小
						int effectType = -1;
						LogUtil.d(TAG, "getSceneEffectType = " + sceneEffect.getSceneEffectType());
						switch (sceneEffect.getSceneEffectType()) {
						case Sun:
							// The particles stay enabled in this case until isReset hides them
							// below.
							mLensFlare = buildFlare(mScene, sceneEffect.getSunPos());
							break;

						case Rain:
							mParticleSystemActor.setParticleImage("scene_effect_rain.png", Location.ASSETS);
							effectType = sceneEffect.getShowSceneEffect().getNumber();
							isReset = false;
							break;

						case Snow:
							particleSize = 0.02f;
							mParticleSystemActor.setParticleImage("scene_effect_snow.png", Location.ASSETS);
							effectType = sceneEffect.getShowSceneEffect().getNumber();
							isReset = false;
							break;
							
						case Custom:
							String sceneEffectPath = mScene.getEffectIconPath(sceneEffect.getEffectIconPath()); // 自定义效果图标路径
							boolean isNeedLoadPicture = sceneEffect.hasEffectIconFilePos();	// 是否需要读取图片
							BaseData.FilePositionInfo iconFilePos = null;
							if(isNeedLoadPicture) {		// 如果设置有值则赋值操作
								iconFilePos = new BaseData.FilePositionInfo(sceneEffect.getEffectIconFilePos().getPosition(),
										sceneEffect.getEffectIconFilePos().getSize());
							}
							
							// 需要时从数据管理器中查找文件位置信息
							if(CreatorHelper.isNeedGetFileInfo) {
								iconFilePos = mScene.getHotPotDataManager().getFilePositionInfo(
										sceneEffect.getEffectIconPath());
								if(iconFilePos != null) {
									isNeedLoadPicture = true;
								}
							}
							
							mParticleSystemActor.setParticleImage("transparent.png", Location.ASSETS);
							if(sceneEffectPath.endsWith(".ktx")) {
								if(CreatorHelper.isNpxEncrypted) {	// 如果NPX加文件需要加载ktx的文件
									ImageLoaderUtils.loadImage(mScene, iconFilePos, sceneEffectPath, new KtxLoadListener() {
										
										@Override
										public void onLoadComplete(String filePath) {
											mParticleSystemActor.setParticleImage(filePath, Location.ASSETS);
										}
									});
								} else {	// 普通文件直接加载即可
									mParticleSystemActor.setParticleImage(sceneEffectPath, Location.SDCARD);
								}
							} else {
								ImageLoaderUtils.loadImage(mScene, isNeedLoadPicture, iconFilePos, sceneEffectPath,
										new ImageLoadListener() {
											
											@Override
											public void onLoadComplete(Bitmap bitmap) {
												if(bitmap != null && ! bitmap.isRecycled() ) {
													PicturesUtil.createBitmapTexture(bitmap,
															PARTICLE_ACTOR_TEXTURE_NAME,
															 new IXBitmapTextureCreateSuccessListener() {
																
																@Override
																public void onCreateSuccess(String picPath, boolean isSuccess) {
																	mParticleSystemActor.setParticleImage(picPath, Location.ASSETS);
																}
													});
												}
											}
										});
							}
							effectType = sceneEffect.getShowSceneEffect().getNumber();
							isReset = false;
							break;

						default:
							break;
						}

						// Switching to a particle effect drops any flare left from an earlier sun
						// effect.
						if (!isReset && mLensFlare != null) {
							mLensFlare.clear();
							mLensFlare = null;
						}

						if (mParticleSystemActor != null) {
							// 粒子大小
							float fallSpeed = 0.5f;
							float width = particleSize;
							float height = particleSize;

							switch (effectType) {
							case 0:
								fallSpeed = 0.5f;
								width = particleSize * 1f;
								height = particleSize * 1f;
								break;

							case 1:
								fallSpeed = 0.75f;
								width = particleSize * 1.5f;
								height = particleSize * 1.5f;
								break;

							case 2:
								fallSpeed = 1.0f;
								width = particleSize * 2f;
								height = particleSize * 2f;
								break;
								
							// Same values as level 0, so missing intensity data gives the base
							// size and speed.
							case -1:	// 如果数据读不出来为-1
								fallSpeed = 0.5f;
								width = particleSize * 1f;
								height = particleSize * 1f;
								break;

							default:
								break;
							}

							mParticleSystemActor.setFallSpeed(fallSpeed);
							mParticleSystemActor.setParticleSize(width, height);
							
							// Sun or unknown effects hide the particles; rain, snow and custom
							// effects show them.
							if(isReset) {	// 非粒子效果时隐藏粒子
								mParticleSystemActor.setEnabled(false);
							} else {
								mParticleSystemActor.setEnabled(true);
							}
						}
					}
				}
			});
		}
	}
}

/*
 * Manages a panel actor group that owns at most one background child image, `backGround`, created
 * by the first background setter and afterwards updated in place. A null or empty source disables
 * that image rather than removing it. Backgrounds can come from asset or sdcard names, drawables,
 * a solid color or a native pointer. Bitmaps are first uploaded as textures, and their success
 * callbacks re-enter the name-based setters. setInfoFromNative parses a JSON description on the GL
 * thread and routes it to the pointer-based setters, while setSize keeps the background sized with
 * the panel.
 */
package x.core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.listener.IXBitmapTextureCreateSuccessListener;

public class XPanel extends XActorGroup {

    /**
     * Null until a background is first set; every setter tests it to choose between creating the
     * child through init and updating the existing image, so once clearChildren nulls it the next
     * setter builds and attaches a fresh child.
     */
    public XImage backGround;
    /**
     * Written by the Location-taking setters, the pointer setter, the drawable setters and the
     * color setters; the renderOrder-taking setters store it only on the init path, not when an
     * image already exists.
     */
    public String backGroundName;
    public String backGroundNameUnselected;

    public XPanel() {
        super();
    }

    public XPanel(long jniPointer, long[] id, long[] pointer_ID,
                     String[] stringID, boolean usingParentAlpha) {
        super(jniPointer, id, pointer_ID, stringID, usingParentAlpha);
    }

    // Creates a bitmap filled with the given color, with a 2px transparent border on each side
    public static Bitmap generateBitmap(int width, int height, int color) {
        // Example: width 100, height 50 gives a 104x54 ARGB_8888 bitmap with the rectangle drawn
        // from (2,2) to (102,52); the untouched border pixels stay at the bitmap's initial
        // transparent value.
        Bitmap bitmap = Bitmap.createBitmap(width + 4, height + 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawRect(new RectF(2.0F, 2.0F, width + 2, height + 2), paint);
        return bitmap;
    }

    @Override
    public void clearChildren() {
        super.clearChildren();
        // The background is among the children just cleared, so the reference must go too;
        // otherwise later setters would update a detached image instead of adding a new one.
        backGround = null;
    }

    public XImage getBackGround() {
        return backGround;
    }

    public String getBackGroundName() {
        return backGroundName;
    }

    public String getBackGroundNameUnselected() {
        return backGroundNameUnselected;
    }

    @Override
    public int getRenderOrder() {
        return super.getRenderOrder();
    }

    /**
     * Builds the background from a drawable, then sizes and attaches it with the given render
     * order as the LayoutParam's last argument.
     */
    private void init(Drawable backGroundName, int renderOrder) {
        backGround = new XImage(backGroundName);
        backGround.setName("backGround");
        // Called after backGround is assigned so the overridden setSize forwards the panel's
        // current width and height to the new image too.
        setSize(getWidth(), getHeight());
        addChild(backGround, new LayoutParam(0, 0, 0, renderOrder));
    }

    /**
     * Wraps an existing native image and records the name; unlike the other init overloads it
     * neither sizes nor attaches the image, and location and renderOrder go unused.
     */
    private void init(long jniPointer, String backGroundName, XUI.Location location, int renderOrder) {
        backGround = new XImage(jniPointer);
        backGround.name = "backGround";
        this.backGroundName = backGroundName;
    }

    private void init(Drawable backGroundName, Drawable backGroundNameUnselected,
                      int renderOrder) {
        backGround = new XImage(backGroundName, backGroundNameUnselected);
        backGround.setName("backGround");
        setSize(getWidth(), getHeight());
        addChild(backGround, new LayoutParam(0, 0, 0, renderOrder));
    }

    private void init(String backGroundName, XUI.Location location, int renderOrder) {
        backGround = new XImage(backGroundName, location);
        backGround.setName("backGround");
        this.backGroundName = backGroundName;
        setSize(getWidth(), getHeight());
        addChild(backGround, new LayoutParam(0, 0, 0, renderOrder));
    }

    private void init(String backGroundName, String backGroundNameUnselected,
                      XUI.Location location, int renderOrder) {
        backGround = new XImage(backGroundName, backGroundNameUnselected, location);
        backGround.setName("backGround");
        this.backGroundName = backGroundName;
        this.backGroundNameUnselected = backGroundNameUnselected;
        setSize(getWidth(), getHeight());
        addChild(backGround, new LayoutParam(0, 0, 0, renderOrder));
    }

    /**
     * Shorthand that fixes the location to ASSETS.
     */
    private void init(String backGroundName, int renderOrder) {
        init(backGroundName, XUI.Location.ASSETS, renderOrder);
    }

    /**
     * Shorthand that fixes the location to ASSETS.
     */
    private void init(String backGroundName, String backGroundNameUnselected, int renderOrder) {
        init(backGroundName, backGroundNameUnselected, XUI.Location.ASSETS, renderOrder);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    /**
     * Uploads the bitmap as a texture under a time-stamped name; the background only changes when
     * the success callback applies the reported texture name through setBackGround(String). A null
     * or recycled bitmap does nothing, leaving the current background untouched.
     */
    public void setBackGround(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            final String name = "panel_background_" + System.currentTimeMillis();
            XUI.getInstance().createTexture(bmp, name, false, new IXBitmapTextureCreateSuccessListener() {

                @Override
                public void onCreateSuccess(String textureName, boolean generateMipMap) {
                    setBackGround(textureName);
                }
            });
        }
    }

    /**
     * Both uploads are started at once and may finish in either order; each callback checks the
     * other texture, so the one finishing last applies the pair. Nothing happens if either bitmap
     * is null or recycled.
     */
    public void setBackGround(Bitmap bmp_selected, Bitmap bmp_unselected) {
        if (bmp_selected != null && !bmp_selected.isRecycled() && bmp_unselected != null && !bmp_unselected.isRecycled()) {
            final String selectedTextureName = "panel_background_" + System.currentTimeMillis();
            final String unselectedTextureName = "panel_background_selected_" + System.currentTimeMillis();

            XUI.getInstance().createTexture(bmp_selected, selectedTextureName, false, new IXBitmapTextureCreateSuccessListener() {

                @Override
                public void onCreateSuccess(String textureName, boolean generateMipMap) {
                    // apply the background only once both textures have been created
                    if (XUI.getInstance().getHasTextureCreate(unselectedTextureName)) {
                        setBackGround(selectedTextureName, unselectedTextureName);
                    }
                }
            });

            XUI.getInstance().createTexture(bmp_unselected, unselectedTextureName, false, new IXBitmapTextureCreateSuccessListener() {

                @Override
                public void onCreateSuccess(String textureName, boolean generateMipMap) {
                    if (XUI.getInstance().getHasTextureCreate(selectedTextureName)) {
                        setBackGround(selectedTextureName, unselectedTextureName);
                    }
                }
            });
        }
    }

    /**
     * A non-null drawable creates the child with render order 1 or swaps the drawable into the
     * existing image and re-enables it; a null drawable only hides an existing background.
     */
    public void setBackGround(Drawable drawable) {
        if (drawable != null) {
            if (backGround == null) {
                init(drawable, 1);
            } else {
                backGround.setImageDrawable(drawable);
                // Read back from the image after the swap so getBackGroundName reports what is now
                // displayed.
                backGroundName = backGround.getImageName();
                backGround.setEnabled(true);
            }
        } else {
            if (backGround != null) {
                backGround.setEnabled(false);
            }
        }
    }

    /**
     * Both drawables must be non-null; if only one is given, the existing background is disabled
     * rather than partly updated.
     */
    public void setBackGround(Drawable backGroundDefault, Drawable backGroundSelected) {
        if (backGroundDefault != null && backGroundSelected != null) {
            if (backGround == null) {
                init(backGroundDefault, backGroundSelected, 1);
            } else {
                backGround.setImageDrawable(backGroundDefault, backGroundSelected);
                // The first argument ends up as the selected name and the second as the unselected
                // one.
                backGroundName = backGround.getImgSelectedName();
                backGroundNameUnselected = backGround.getImgUnselectedName();
                backGround.setEnabled(true);
            }
        } else {
            if (backGround != null) {
                backGround.setEnabled(false);
            }
        }
    }

    public void setBackGround(long jnipointer, String backGroundName) {
        setBackGround(jnipointer, backGroundName, XUI.Location.ASSETS);
    }


    /**
     * A pointer of zero or below returns before anything changes, so even an empty name leaves the
     * background enabled then. For an existing image only the panel's location and stored name are
     * updated before re-enabling; the image itself isn't handed the new name or location here.
     */
    public void setBackGround(long jnipointer, String backGroundName, XUI.Location location) {
        if (jnipointer <= 0) {
            return;
        }
        if (!TextUtils.isEmpty(backGroundName)) {
            if (backGround == null) {
                init(jnipointer, backGroundName, location, 1);
            } else {
                this.location = location;
                this.backGroundName = backGroundName;
                backGround.setEnabled(true);
            }
        } else {
            if (backGround != null) {
                backGround.setEnabled(false);
            }
        }
    }

    /**
     * Shorthand that fixes the location to ASSETS.
     */
    public void setBackGround(String backGroundName) {
        setBackGround(backGroundName, XUI.Location.ASSETS);
    }

    /**
     * Only null counts as missing here; an empty string is passed on as a name.
     */
    public void setBackGround(String backGroundName, int renderOrder) {
        if (backGroundName != null) {
            if (backGround == null) {
                init(backGroundName, renderOrder);
            } else {
                // This update path leaves backGroundName and location as they were.
                backGround.setImageName(backGroundName);
                backGround.setEnabled(true);
            }
        } else {
            if (backGround != null) {
                backGround.setEnabled(false);
            }
        }
    }

    public void setBackGround(String backGroundName, String backGroundNameUnselected) {
        setBackGround(backGroundName, backGroundNameUnselected, XUI.Location.ASSETS);
    }

    /**
     * Only a null selected name disables the background; a null unselected name is passed through
     * to the image.
     */
    public void setBackGround(String backGroundName, String backGroundNameUnselected, int renderOrder) {
        if (backGroundName != null) {
            if (backGround == null) {
                init(backGroundName, backGroundNameUnselected, renderOrder);
            } else {
                backGround.setImageName(backGroundName, backGroundNameUnselected);
                backGround.setEnabled(true);
            }
        } else {
            if (backGround != null) {
                backGround.setEnabled(false);
            }
        }
    }

    /**
     * Updates the image's names and location together with the stored names, so the getters stay
     * in step with what is displayed.
     */
    public void setBackGround(String backGroundName, String backGroundNameUnselected, XUI.Location location) {
        if (backGroundName != null) {
            if (backGround == null) {
                init(backGroundName, backGroundNameUnselected, location, 1);
            } else {
                backGround.setImageName(backGroundName, backGroundNameUnselected);
                backGround.setLocation(location);
                this.backGroundName = backGroundName;
                this.backGroundNameUnselected = backGroundNameUnselected;
                backGround.setEnabled(true);
            }
        } else {
            if (backGround != null) {
                backGround.setEnabled(false);
            }
        }
    }


    /**
     * Same pattern for a single image: create with render order 1, or rename, relocate and
     * re-enable the existing one.
     */
    public void setBackGround(String backGroundName, XUI.Location location) {
        if (backGroundName != null) {
            if (backGround == null) {
                init(backGroundName, location, 1);
            } else {
                backGround.setImageName(backGroundName);
                backGround.setLocation(location);
                this.backGroundName = backGroundName;
                backGround.setEnabled(true);
            }
        } else {
            if (backGround != null) {
                backGround.setEnabled(false);
            }
        }
    }

    /**
     * Changes only the background image's alpha, not the panel's; does nothing before a background
     * exists.
     */
    public void setBackGroundAlpha(float alpha) {
        if(backGround != null) {
            backGround.setAlpha(alpha);
        }
    }

    public void setBackGroundEnabled(boolean enabled) {
        if(backGround != null) {
            // Calls setEnabled only when the state actually differs.
            if(backGround.isEnabled() != enabled)
                backGround.setEnabled(enabled);
        }
    }

    public void setBackGroundRenderOrder(int renderOrder) {
        if(backGround != null)
            backGround.setRenderOrder(renderOrder);
    }

    /**
     * Creates a solid-color background under a time-stamped name using the panel's location, or
     * recolors the existing image. Color.parseColor accepts strings such as "#FF0000" and throws
     * IllegalArgumentException for an unparseable one.
     */
    private void setColorBackgroud(String color) {
        if (backGround == null) {
            backGroundName = "panel_background_" + System.currentTimeMillis();
            backGround = new XImage(backGroundName, location);
            backGround.setColor(Color.parseColor(color));
            backGround.setName("backGround");
            setSize(getWidth(), getHeight());
            addChild(backGround, new LayoutParam(0, 0, 0, 1));
        } else {
            backGround.setColor(Color.parseColor(color));
        }
    }

    /**
     * Writes the color fields directly and copies the panel's width and height into the image,
     * without addChild or setSize; a pointer of zero or below changes nothing.
     */
    private void setColorBackgroud(long jniPointer, String color) {
        if (jniPointer <= 0) {
            return;
        }
        if (backGround == null) {
            backGroundName = "panel_background_" + System.currentTimeMillis();
            backGround = new XImage(jniPointer);
            backGround.name = "backGround";
            backGround.mColor = Color.parseColor(color);
            backGround.mEnableColor = true;
            backGround.width = getWidth();
            backGround.height = getHeight();

        } else {
            backGround.mColor = Color.parseColor(color);
            backGround.mEnableColor = true;
        }
    }

    @Override
    public void setInfoFromNative(final String info, final int location, final String sdcardPath, boolean usingParentAlpha) {
        // The base class processes the info first; the JSON work below then runs on the GL thread.
        super.setInfoFromNative(info, location, sdcardPath, usingParentAlpha);
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jo;
                try {
                    String backName = "";
                    jo = new JSONObject(info);
                    jo = jo.getJSONObject("SceneObject");
                    String type = jo.getString("Type");
                    // A missing RenderLevel gives 0. ImageText stops after setting renderOrder,
                    // and TextEdit stops when PreferColor is set.
                    int order = jo.optInt("RenderLevel");
                    renderOrder = order;

                    if (type.equals("ImageText")) {
                        return;
                    }
                    backName = jo.optString("Background");
                    boolean preferColor = jo.optBoolean("PreferColor");
                    if (preferColor && type.equals("TextEdit")) {
                        return;
                    }

                    name = jo.getString("ID");
                    // The ID from the JSON is the key for finding this actor's native pointer,
                    // from which the native background pointer is fetched.
                    long jni = actorMap.get(name);
                    final long backgroundJniPointer = XUI.getInstance().nativeGetBackgroud(jni);
                    // A non-empty Background without PreferColor wins. Names containing "Plists"
                    // keep only the part after the last '/', e.g. "a/Plists/bg.png" becomes
                    // "bg.png"; when the last '/' is at index 0 or absent, nothing is set.
                    if (!preferColor && !TextUtils.isEmpty(backName)) {
                        if (backName.contains("Plists")) {
                            int index = backName.lastIndexOf("/");
                            if (index > 0) {
                                setBackGround(backgroundJniPointer, backName.substring(index + 1));
                            }
                        } else {
                            // location is an ordinal into XUI.Location; SDCARD prefixes sdcardPath
                            // to the name, and every other value is treated as ASSETS.
                            setBackGround(backgroundJniPointer, XUI.Location.values()[location] == XUI.Location.SDCARD ? sdcardPath + backName : backName,
                                    XUI.Location.values()[location] == XUI.Location.SDCARD ? XUI.Location.SDCARD : XUI.Location.ASSETS);
                        }
                    } else {
                        // getString throws JSONException when Color is absent, which the catch
                        // only logs; a color is applied only when it starts with "#".
                        String colorStr = jo.getString("Color");
                        if (!TextUtils.isEmpty(colorStr) && colorStr.startsWith("#")) {
                            setColorBackgroud(backgroundJniPointer, colorStr);
                        }
                    }
                    // For a Panel the ID maps are cleared and released once the background has
                    // been resolved.
                    if (type.equals("Panel")) {
                        if (childrenIDMap != null) {
                            childrenIDMap.clear();
                            childrenIDMap = null;
                        }
                        if (null != actorMap) {
                            actorMap.clear();
                            actorMap = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, usingParentAlpha);
    }

    @Override
    public void setSize(float width, float height) {
        // The background is resized before the panel so both end up the same size.
        if (backGround != null) {
            backGround.setSize(width, height);
        }
        super.setSize(width, height);
    }

    /**
     * Changes only the background's height; the panel keeps its size, so the two can differ
     * afterwards.
     */
    public void setbackGroundHeight(float height) {
        if (backGround != null) {
            backGround.setHeight(height);
        }
    }

    /**
     * Changes only the background's width, leaving the panel's width as it was.
     */
    public void setbackGroundWidth(float width) {
        if (backGround != null) {
            backGround.setWidth(width);
        }
    }


}

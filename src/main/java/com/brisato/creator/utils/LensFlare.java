/*
 * Draws a lens flare for a fixed sun position. init turns each FlareElement into a hidden XImage
 * in the scene; update, called per eye, shows those images along the line from the sun toward the
 * view center when the sun projects inside the screen and hides them otherwise. mFlareImages is
 * filled in the same order as mFlareElements and update indexes both with the same i, so every
 * addFlare must come before init. clear takes the images back out of the scene.
 */
package com.brisato.creator.utils;

import android.opengl.Matrix;
import android.util.Log;

import com.brisato.lib.vr.NVREye;

import java.util.ArrayList;
import java.util.List;

import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.util.XVec3;

public class LensFlare {

    //All the flares needed for add in this lens
    public List<FlareElement> mFlareElements = new ArrayList<>();
    /**
     * Images built by init, one per element at the same index.
     */
    public List<XImage> mFlareImages = new ArrayList<>();

    //real position of the origin sun this will not change
    public XVec3 mPosition;

    //the xyz of origin sun
    public float mX, mY, mZ;

    //scene that holds the flare images
    public XBaseScene mXBaseScene;

    public LensFlare(float xpos, float ypos, float zpos, XBaseScene xBaseScene) {
        mPosition = new XVec3(xpos, ypos, zpos);

        mX = xpos;
        mY = ypos;
        mZ = zpos;

        mXBaseScene = xBaseScene;
    }

    /**
     * True when the sun's x and y each lie within 0.1 of the given point.
     */
    private boolean isFaceSun(float centerx,float centery){
        if((Math.abs(mPosition.m_X-centerx)<0.1f) && (Math.abs(mPosition.m_Y-centery)<0.1f)){
            return true;
        }
        return false;
    }

    /**
     * Perspective divide returning (x/w, y/w, z/w, 1); a w of 0 yields Infinity or NaN components.
     */
    private float[] vec4toVec3(float[] values){
        float w = values[3];
        float x=values[0]/w;
        float y=values[1]/w;
        float z=values[2]/w;
        float[] result = new float[] {x, y , z, 1.0f};
        return result;
    }

    public void addFlare(FlareElement flareElement){
        mFlareElements.add(flareElement);
    }

    /**
     * Takes every image built by init out of the scene.
     */
    public void clear(){
        //remove this flare
        for(int i = 0; i < mFlareImages.size(); i++){
            mXBaseScene.removeActor(mFlareImages.get(i));
        }
    }

    /**
     * Each image starts disabled at (0, 0, -4) with its element's size and alpha, render order
     * 500, and a depth test that always passes so scene depth cannot hide it.
     */
    public void init(){

        for(int i = 0; i < mFlareElements.size(); i++){
            XImage image=new XImage(mFlareElements.get(i).imageName);
            image.setSize(mFlareElements.get(i).size, mFlareElements.get(i).size);
            image.setCenterPosition(0,0, -4.0f);
            image.setEnabled(false);
            image.setRenderOrder(500);
            image.setAlpha(mFlareElements.get(i).alpha);

            mFlareImages.add(image);
            mXBaseScene.addActor(image);
            image.setDepthTestAlwaysPass(true);
        }
    }

    /**
     * Runs only for eye type 0 and only when elements exist; otherwise the images keep their last
     * state.
     */
    public void update(NVREye eye){
        if(mFlareElements.size() > 0 && eye != null && eye.getType() == 0){
            float[] perspectiveMatrix = eye.getPerspectiveMatrix();
            float[] viewMatrix = eye.getView();
            XVec3 posVec =  new XVec3(mX, mY, mZ);
            //check if the sun is in frustum
            XVec3 viewPos = new XVec3(mX, mY, mZ);
            XVec3 viewProj = new XVec3(mX, mY, mZ);
            // Starts as the sun in homogeneous form and is overwritten with its view-space
            // position.
            float[] viewPosFloat = viewPos.get4Values();
            float[] viewProjFloat = new float[4];
            //ViewPos

            if (ProductType.isPhone() && mXBaseScene != null)
            {
                //cal the rotate matrix from the gyro
                float[] rotateMatrix= new float[16];
                // On phones the scene's external rotation (y first, then x) is multiplied into
                // viewMatrix before projecting.
                Matrix.setIdentityM(rotateMatrix,0);

                float[] result= new float[16];
                Matrix.setIdentityM(result,0);
                //rotate y first
                Matrix.rotateM(result, 0,  mXBaseScene.getExternalRotate(1), 0, 1, 0);
                // Android's multiplyMM gives undefined results when the output overlaps an input,
                // hence the clone. After both steps rotateMatrix is Rx times Ry, and the view
                // becomes viewMatrix times Rx times Ry.
                Matrix.multiplyMM(rotateMatrix, 0, rotateMatrix.clone(), 0, result, 0);
                //rotate x second
                Matrix.setIdentityM(result,0);
                Matrix.rotateM(result, 0,  mXBaseScene.getExternalRotate(0), 1, 0, 0);
                Matrix.multiplyMM(rotateMatrix, 0, result, 0, rotateMatrix.clone(), 0);

                float[] rotatedView = new float[16];
                Matrix.multiplyMM(rotatedView, 0, viewMatrix, 0, rotateMatrix, 0);
                viewMatrix = rotatedView;
            }

            Matrix.multiplyMV(viewPosFloat, 0, viewMatrix, 0, posVec.get4Values(), 0);
            viewPos.setValue(vec4toVec3(viewPosFloat));

            {
                // Projects the view-space sun and divides by w to reach normalized device
                // coordinates.
                Matrix.multiplyMV(viewProjFloat, 0, perspectiveMatrix, 0, viewPos.get4Values(), 0);
                viewProj.setValue(vec4toVec3(viewProjFloat));
                // The sun counts as visible when x and y fall in [-1, 1] and view z is negative,
                // i.e. in front of a camera looking down -z. NaN from a zero w fails these
                // comparisons, so the flares are hidden.
                if((viewProj.m_X >= -1 && viewProj.m_X <= 1) &&
                        (viewProj.m_Y >= -1 && viewProj.m_Y <= 1) && viewPos.m_Z < 0){

                    //sun is into frustrum
                    Log.d(LensFlare.class.getSimpleName(), " viewPos.m_Z = " + viewPos.m_Z);

                    float[] invertView = new float[16];
                    Matrix.invertM(invertView, 0 ,viewMatrix,0);

                    //sun center camera coordinates
                    XVec3 sunCameraCoord = new XVec3(mX, mY, mZ);
                    float[] sunCameraCoordFloat = sunCameraCoord.get4Values();
                    // A point on the camera's forward axis 2 units nearer than the sun's depth;
                    // the inverse view maps it to world space, where it serves as the
                    // screen-center anchor.
                    float[] cameraCoord = {0, 0, viewPos.m_Z+2, 1};

                    //sun in fixed coord!
                    Matrix.multiplyMV(sunCameraCoordFloat, 0, invertView, 0, cameraCoord, 0);
                    sunCameraCoord.setValue(vec4toVec3(sunCameraCoordFloat));

                    //assign pos for each element, and make them toward center
                    for (int i = 0; i< mFlareElements.size(); i++)
                    {
                        // Each image sits at sun + (anchor - sun) * distance, so 0 places it on
                        // the sun and 1 on the anchor. With an identity view and the sun at (0, 0,
                        // -10), the anchor is (0, 0, -8) and distance 0.5 gives (0, 0, -9).
                        XVec3 function1 = (sunCameraCoord.minus(posVec)).multiply( mFlareElements.get(i).distance);
                        XVec3 result = posVec.plus(function1);
                        mFlareImages.get(i).setEnabled(true);
                        mFlareImages.get(i).setCenterPosition(result.m_X, result.m_Y, result.m_Z);
                        mFlareImages.get(i).towardOrigin();
                    }
                }
                else {
                    //sun is out frustrum, just disable
                    for (int i = 0; i < mFlareElements.size(); i++) {
                        mFlareImages.get(i).setEnabled(false);
                    }
                }
            }
        }
    }

}

/*
 * NVRConfig holds headset and screen geometry for VR rendering: lens spacing, screen-to-lens
 * distances, field of view, distortion coefficients, resolutions and mesh size. It moves this data
 * between three forms: an Android Parcel of strings, a flat 23-slot float array, and a
 * CardboardDeviceParams object. Every constructor first assigns the same defaults and then
 * overwrites them from its own source. The older fields (eye_ipd, screen_to_lens_distance,
 * distortion_coef_x/y) feed the Cardboard path, while the "_v2" fields and lens_ipd feed the float
 * array. The view and eye resolutions and the aspect ratios follow screen_width/height only where
 * a constructor or setScreen_width/height recomputes them.
 */
package com.brisato.vrconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.vrtoolkit.cardboard.CardboardDeviceParams;
import com.brisato.lib.vr.BrisatoVR;

public class NVRConfig implements Parcelable {
    public static int DISTORTION = 0;
    /**
     * Android calls createFromParcel to rebuild an instance, so the Parcel constructor must read
     * strings in exactly the order writeToParcel writes them.
     */
    public static final Creator<NVRConfig> CREATOR = new Creator() {
        @Override
        public NVRConfig createFromParcel(Parcel parcel) {
            return new NVRConfig(parcel);
        }

        @Override
        public NVRConfig[] newArray(int size) {
            return new NVRConfig[size];
        }
    };
    public float distortion_coef_v2_k1;
    public float distortion_coef_v2_k2;
    /**
     * This pair is the one handed to the Cardboard distortion and returned by
     * getDistortion_coef_k1/k2; the v2 pair below is a separate set used by getNativeData.
     */
    public float distortion_coef_x;
    public float distortion_coef_y;
    /**
     * Computed once in each constructor as eye_ipd / screen_size_x, which is 0.061 / 0.125 = 0.488
     * with the defaults; later changes to either field, including setDpi or parcel reads, do not
     * refresh it.
     */
    public float default_point_ratio;
    public float eye_fb_aspect_ratio;
    public float eye_fb_res_x;
    public float eye_fb_res_y;
    public float eye_ipd;
    public float eye_ipd_v2;
    public float lens_ipd;
    public float left_eye_fov_bottom;
    public float left_eye_fov_left;
    public float left_eye_fov_right;
    public float left_eye_fov_top;
    public int multi_samples;
    public float screen_size_x;
    public float screen_to_lens_distance;
    public float screen_to_lens_distance_v2;
    public float screen_width;
    public float screen_height;
    public float border_size_meters;
    public float screen_size_y;
    public float vertical_distance_to_lens_center;
    public float view_aspect_ratio;
    public float view_res_x;
    public float view_res_y;
    public int wrap_mesh_res_x;
    public int wrap_mesh_res_y;
    /**
     * Set only by setDpi, so both values stay 0 until it is called.
     */
    public float yMetersPerPixel;
    public float xMetersPerPixel;
    /**
     * Set only through setChannel; it is neither parceled nor stored in the float array.
     */
    public String channel;
    /**
     * Carried as the last parceled string; it stays 0 unless a parcel supplies a parseable value.
     */
    public long timestamp;
    /**
     * Stays 0 except in the Parcel constructor, which sets it to 1 when the parcel carries a
     * positive screen size in both axes.
     */
    public int version;
    public float point_z;
    /**
     * The three v3 fields are filled only from a float array of at least 23 slots; otherwise they
     * stay 0.
     */
    public float viewport_y_v3;
    public float viewport_x_v3;
    public float fillscale_v3;

    /**
     * Beyond the defaults, this constructor adopts BrisatoVR.SCREEN_WIDTH/HEIGHT when they are
     * positive and re-derives the resolutions. For example, 2560x1440 gives view_res_x = 1280 and
     * view_aspect_ratio = 1280/1440 ≈ 0.889. screen_size_x/y and default_point_ratio keep their
     * defaults.
     */
    public NVRConfig() {
        this.vertical_distance_to_lens_center = 0.035F;
        this.screen_to_lens_distance = 0.042F;
        this.screen_to_lens_distance_v2 = 0.042F;
        this.left_eye_fov_left = 45.0F;
        this.left_eye_fov_right = 45.0F;
        this.left_eye_fov_bottom = 45.0F;
        this.left_eye_fov_top = 45.0F;
        this.distortion_coef_x = 0.182F;
        this.distortion_coef_y = 0.146F;
        this.distortion_coef_v2_k1 = 0.182F;
        this.distortion_coef_v2_k2 = 0.146F;
        this.screen_width = 1920.0F;
        this.screen_height = 1080.0F;
        this.border_size_meters = 0.003F;
        this.screen_size_x = 0.125F;
        this.screen_size_y = 0.072F;
        // Each view and eye buffer gets half the screen width at full height: 1920/2 = 960 by
        // 1080, so the aspect ratio is 960/1080 ≈ 0.889.
        this.view_res_x = this.screen_width / 2.0F;
        this.view_res_y = this.screen_height;
        this.eye_fb_res_x = this.screen_width / 2.0F;
        this.eye_fb_res_y = this.screen_height;
        this.multi_samples = 4;
        this.eye_ipd = 0.061F;
        this.eye_ipd_v2 = 0.061F;
        this.lens_ipd = this.eye_ipd_v2;
        this.default_point_ratio = this.eye_ipd / this.screen_size_x;
        this.view_aspect_ratio = this.view_res_x / this.view_res_y;
        this.eye_fb_aspect_ratio = this.eye_fb_res_x / this.eye_fb_res_y;
        this.wrap_mesh_res_x = 16;
        this.wrap_mesh_res_y = 16;
        this.version = 0;
        this.point_z = 1.5F;
        // A non-positive static value counts as not known, so the 1920x1080 default stays in
        // place.
        int screenWidth = BrisatoVR.SCREEN_WIDTH;
        if (screenWidth > 0) {
            this.screen_width = screenWidth;
        }

        int screenHeight = BrisatoVR.SCREEN_HEIGHT;
        if (screenHeight > 0) {
            this.screen_height = screenHeight;
        }

        // Recomputed because the earlier derivation used the default width and height, which may
        // have just been replaced.
        this.eye_fb_res_x = this.screen_width / 2.0F;
        this.eye_fb_res_y = this.screen_height;
        this.view_res_x = this.screen_width / 2.0F;
        this.view_res_y = this.screen_height;
        this.view_aspect_ratio = this.view_res_x / this.view_res_y;
        this.eye_fb_aspect_ratio = this.eye_fb_res_x / this.eye_fb_res_y;
    }

    /**
     * Reads the layout produced by getNativeData. A null array or one shorter than 20 leaves every
     * field at its default, and any slot beyond the defined ones is ignored. eye_ipd,
     * screen_to_lens_distance and distortion_coef_x/y are not in the array, so they always keep
     * their defaults here.
     */
    public NVRConfig(float[] data) {
        this.vertical_distance_to_lens_center = 0.035F;
        this.screen_to_lens_distance = 0.042F;
        this.screen_to_lens_distance_v2 = 0.042F;
        this.left_eye_fov_left = 45.0F;
        this.left_eye_fov_right = 45.0F;
        this.left_eye_fov_bottom = 45.0F;
        this.left_eye_fov_top = 45.0F;
        this.distortion_coef_x = 0.182F;
        this.distortion_coef_y = 0.146F;
        this.distortion_coef_v2_k1 = 0.182F;
        this.distortion_coef_v2_k2 = 0.146F;
        this.screen_width = 1920.0F;
        this.screen_height = 1080.0F;
        this.border_size_meters = 0.003F;
        this.screen_size_x = 0.125F;
        this.screen_size_y = 0.072F;
        this.view_res_x = this.screen_width / 2.0F;
        this.view_res_y = this.screen_height;
        this.eye_fb_res_x = this.screen_width / 2.0F;
        this.eye_fb_res_y = this.screen_height;
        this.multi_samples = 4;
        this.eye_ipd = 0.061F;
        this.eye_ipd_v2 = 0.061F;
        this.lens_ipd = this.eye_ipd_v2;
        this.default_point_ratio = this.eye_ipd / this.screen_size_x;
        this.view_aspect_ratio = this.view_res_x / this.view_res_y;
        this.eye_fb_aspect_ratio = this.eye_fb_res_x / this.eye_fb_res_y;
        this.wrap_mesh_res_x = 16;
        this.wrap_mesh_res_y = 16;
        this.version = 0;
        this.point_z = 1.5F;
        // Slot 14 is never read, and the resolutions and aspect ratios are taken as given rather
        // than re-derived from the screen size.
        if (data != null && data.length >= 20) {
            this.screen_size_x = data[0];
            this.screen_size_y = data[1];
            this.screen_width = data[2];
            this.screen_height = data[3];
            this.view_res_x = data[4];
            this.view_res_y = data[5];
            this.eye_fb_res_x = data[6];
            this.eye_fb_res_y = data[7];
            this.multi_samples = (int) data[8];
            this.eye_ipd_v2 = data[9];
            // Slots 10 and 13 both target screen_to_lens_distance_v2, so slot 13, assigned later,
            // is the value that remains.
            this.screen_to_lens_distance_v2 = data[10];
            this.view_aspect_ratio = data[11];
            this.eye_fb_aspect_ratio = data[12];
            this.screen_to_lens_distance_v2 = data[13];
            // The float-to-int cast truncates toward zero, so 16.9 becomes 16.
            this.wrap_mesh_res_x = (int) data[15];
            this.wrap_mesh_res_y = (int) data[16];
            this.distortion_coef_v2_k1 = data[17];
            this.distortion_coef_v2_k2 = data[18];
            this.lens_ipd = data[19];
            // The v3 slots are optional; an array of length 20 to 22 leaves the v3 fields at 0.
            if (data.length >= 23) {
                this.viewport_x_v3 = data[20];
                this.viewport_y_v3 = data[21];
                this.fillscale_v3 = data[22];
            }
        }

    }

    /**
     * The first twelve strings must be present and numeric, because Float.parseFloat throws on
     * null or malformed text and the exception leaves this constructor. The later strings are
     * optional and fall back to values read earlier. multi_samples, channel and the v3 fields are
     * not in the parcel and keep their defaults.
     */
    public NVRConfig(Parcel parcel) {
        this.vertical_distance_to_lens_center = 0.035F;
        this.screen_to_lens_distance = 0.042F;
        this.screen_to_lens_distance_v2 = 0.042F;
        this.left_eye_fov_left = 45.0F;
        this.left_eye_fov_right = 45.0F;
        this.left_eye_fov_bottom = 45.0F;
        this.left_eye_fov_top = 45.0F;
        this.distortion_coef_x = 0.182F;
        this.distortion_coef_y = 0.146F;
        this.distortion_coef_v2_k1 = 0.182F;
        this.distortion_coef_v2_k2 = 0.146F;
        this.screen_width = 1920.0F;
        this.screen_height = 1080.0F;
        this.border_size_meters = 0.003F;
        this.screen_size_x = 0.125F;
        this.screen_size_y = 0.072F;
        this.view_res_x = this.screen_width / 2.0F;
        this.view_res_y = this.screen_height;
        this.eye_fb_res_x = this.screen_width / 2.0F;
        this.eye_fb_res_y = this.screen_height;
        this.multi_samples = 4;
        this.eye_ipd = 0.061F;
        this.eye_ipd_v2 = 0.061F;
        this.lens_ipd = this.eye_ipd_v2;
        this.default_point_ratio = this.eye_ipd / this.screen_size_x;
        this.view_aspect_ratio = this.view_res_x / this.view_res_y;
        this.eye_fb_aspect_ratio = this.eye_fb_res_x / this.eye_fb_res_y;
        this.wrap_mesh_res_x = 16;
        this.wrap_mesh_res_y = 16;
        this.version = 0;
        this.point_z = 1.5F;
        this.eye_ipd = Float.parseFloat(parcel.readString());
        this.vertical_distance_to_lens_center = Float.parseFloat(parcel.readString());
        this.screen_to_lens_distance = Float.parseFloat(parcel.readString());
        this.left_eye_fov_left = Float.parseFloat(parcel.readString());
        this.left_eye_fov_right = Float.parseFloat(parcel.readString());
        this.left_eye_fov_bottom = Float.parseFloat(parcel.readString());
        this.left_eye_fov_top = Float.parseFloat(parcel.readString());
        this.distortion_coef_x = Float.parseFloat(parcel.readString());
        this.distortion_coef_y = Float.parseFloat(parcel.readString());
        this.screen_width = Float.parseFloat(parcel.readString());
        this.screen_height = Float.parseFloat(parcel.readString());
        this.border_size_meters = Float.parseFloat(parcel.readString());
        // The size pair is used only when both strings are present. If either parsed value is zero
        // or negative, both reset to the 0.125 x 0.072 defaults and version stays 0.
        String sizeX = parcel.readString();
        String sizeY = parcel.readString();
        if (sizeX != null && sizeY != null) {
            this.screen_size_x = Float.parseFloat(sizeX);
            this.screen_size_y = Float.parseFloat(sizeY);
            if (this.screen_size_x <= 0.0F || this.screen_size_y <= 0.0F) {
                this.screen_size_x = 0.125F;
                this.screen_size_y = 0.072F;
            } else {
                this.version = 1;
            }
        }

        String coefK1 = parcel.readString();
        String coefK2 = parcel.readString();
        // A null k1 or k2 falls back to the coefficient parsed just above, so a parcel without the
        // v2 pair gives both sets the same values. A non-null string is parsed as is.
        this.distortion_coef_v2_k1 = coefK1 != null ? Float.parseFloat(coefK1) : this.distortion_coef_x;
        this.distortion_coef_v2_k2 = coefK2 != null ? Float.parseFloat(coefK2) : this.distortion_coef_y;
        String eyeIpdV2 = parcel.readString();
        String lensDistanceV2 = parcel.readString();
        // Both null and empty strings fall back here. With no v2 strings and eye_ipd = 0.063,
        // eye_ipd_v2 becomes 0.063 and lens_ipd, through the line below, also becomes 0.063.
        this.eye_ipd_v2 = eyeIpdV2 != null && eyeIpdV2.length() > 0 ? Float.parseFloat(eyeIpdV2) : this.eye_ipd;
        this.screen_to_lens_distance_v2 = lensDistanceV2 != null && lensDistanceV2.length() > 0 ? Float.parseFloat(lensDistanceV2) : this.screen_to_lens_distance;
        String lensIpd = parcel.readString();
        this.lens_ipd = lensIpd != null && lensIpd.length() > 0 ? Float.parseFloat(lensIpd) : this.eye_ipd_v2;
        // The mesh sizes are written as integer text, so Integer.parseInt reads them back. A null
        // or empty string restores 16.
        String meshResX = parcel.readString();
        if (meshResX != null && meshResX.length() > 0) {
            this.wrap_mesh_res_x = Integer.parseInt(meshResX);
        } else {
            this.wrap_mesh_res_x = 16;
        }

        String meshResY = parcel.readString();
        if (meshResY != null && meshResY.length() > 0) {
            this.wrap_mesh_res_y = Integer.parseInt(meshResY);
        } else {
            this.wrap_mesh_res_y = 16;
        }

        // Re-derived from the parsed screen size, because resolutions are not parceled. For
        // example, 2560x1440 gives 1280x1440 per view with aspect ratio ≈ 0.889.
        this.view_res_x = this.screen_width / 2.0F;
        this.view_res_y = this.screen_height;
        this.eye_fb_res_x = this.screen_width / 2.0F;
        this.eye_fb_res_y = this.screen_height;
        this.view_aspect_ratio = this.view_res_x / this.view_res_y;
        this.eye_fb_aspect_ratio = this.eye_fb_res_x / this.eye_fb_res_y;
        // The timestamp is optional. A malformed value is printed and skipped, so timestamp stays
        // 0 and the rest of the object is still usable.
        String timestampText = parcel.readString();
        if (timestampText != null && timestampText.length() > 0) {
            try {
                this.timestamp = Long.parseLong(timestampText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public float getBorder_size_meters() {
        return this.border_size_meters;
    }

    /**
     * Builds Cardboard parameters only from the older fields: eye_ipd, screen_to_lens_distance,
     * distortion_coef_x/y and the four left-eye FOV limits. The v2 fields and lens_ipd do not
     * reach this path. The model name is a fixed prefix followed by modelSuffix, with no magnet
     * and bottom vertical alignment.
     */
    public CardboardDeviceParams getCardboardParam(String modelSuffix) {
        CardboardDeviceParams params = new CardboardDeviceParams();
        params.setHasMagnet(false);
        params.setInterLensDistance(this.eye_ipd);
        params.setModel("Brisato OS" + modelSuffix);
        params.setScreenToLensDistance(this.screen_to_lens_distance);
        params.setVendor("Ralvaren");
        params.setVerticalAlignment(CardboardDeviceParams.VerticalAlignmentType.BOTTOM);
        params.setVerticalDistanceToLensCenter(this.vertical_distance_to_lens_center);
        // The two distortion coefficients are passed as a two-element array, x first.
        float[] coefficients = new float[]{this.distortion_coef_x, this.distortion_coef_y};
        params.getDistortion().setCoefficients(coefficients);
        params.getLeftEyeMaxFov().setLeft(this.left_eye_fov_left);
        params.getLeftEyeMaxFov().setRight(this.left_eye_fov_right);
        params.getLeftEyeMaxFov().setTop(this.left_eye_fov_top);
        params.getLeftEyeMaxFov().setBottom(this.left_eye_fov_bottom);
        return params;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * Despite the k1 name, this returns distortion_coef_x, not distortion_coef_v2_k1; the k2
     * getter below likewise returns distortion_coef_y.
     */
    public float getDistortion_coef_k1() {
        return this.distortion_coef_x;
    }

    public float getDistortion_coef_k2() {
        return this.distortion_coef_y;
    }

    public float getDistortion_coef_v2_k1() {
        return this.distortion_coef_v2_k1;
    }

    public float getDistortion_coef_v2_k2() {
        return this.distortion_coef_v2_k2;
    }

    /**
     * Returns eye_ipd, the value used for the Cardboard inter-lens distance, not lens_ipd.
     */
    public float getInter_lens_distance() {
        return this.eye_ipd;
    }

    public float getLeft_eye_fov_bottom() {
        return this.left_eye_fov_bottom;
    }

    public float getLeft_eye_fov_left() {
        return this.left_eye_fov_left;
    }

    public float getLeft_eye_fov_right() {
        return this.left_eye_fov_right;
    }

    public float getLeft_eye_fov_top() {
        return this.left_eye_fov_top;
    }

    public float getLens_ipd() {
        return this.lens_ipd;
    }

    /**
     * Fills the 23-slot layout that the float-array constructor reads back, with integer fields
     * stored as floats. Slots 10 and 13 both hold screen_to_lens_distance_v2. Slot 14 is a fixed
     * 1000 that the array constructor skips. Slots 20 to 22 are the v3 fields, so a round trip
     * through the constructor restores them.
     */
    public float[] getNativeData() {
        float[] data = new float[23];
        data[0] = this.screen_size_x;
        data[1] = this.screen_size_y;
        data[2] = this.screen_width;
        data[3] = this.screen_height;
        data[4] = this.view_res_x;
        data[5] = this.view_res_y;
        data[6] = this.eye_fb_res_x;
        data[7] = this.eye_fb_res_y;
        data[8] = (float) this.multi_samples;
        data[9] = this.eye_ipd_v2;
        data[10] = this.screen_to_lens_distance_v2;
        data[11] = this.view_aspect_ratio;
        data[12] = this.eye_fb_aspect_ratio;
        data[13] = this.screen_to_lens_distance_v2;
        data[15] = (float) this.wrap_mesh_res_x;
        data[16] = (float) this.wrap_mesh_res_y;
        data[17] = this.distortion_coef_v2_k1;
        data[18] = this.distortion_coef_v2_k2;
        data[19] = this.lens_ipd;
        data[14] = 1000.0F;
        data[20] = this.viewport_x_v3;
        data[21] = this.viewport_y_v3;
        data[22] = this.fillscale_v3;
        return data;
    }

    public float getScreen_height() {
        return this.screen_height;
    }

    public float getScreen_to_lens_distance() {
        return this.screen_to_lens_distance;
    }

    public float getScreen_to_lens_distance_v2() {
        return this.screen_to_lens_distance_v2;
    }

    public float getScreen_width() {
        return this.screen_width;
    }

    public float getVertical_distance_to_lens_center() {
        return this.vertical_distance_to_lens_center;
    }

    public int getWrap_mesh_res_x() {
        return this.wrap_mesh_res_x;
    }

    public int getWrap_mesh_res_y() {
        return this.wrap_mesh_res_y;
    }

    public void setBorder_size_meters(float border_size_meters) {
        this.border_size_meters = border_size_meters;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDistortion_coef_v2_k1(float distortion_coef_v2_k1) {
        this.distortion_coef_v2_k1 = distortion_coef_v2_k1;
    }

    public void setDistortion_coef_v2_k2(float distortion_coef_v2_k2) {
        this.distortion_coef_v2_k2 = distortion_coef_v2_k2;
    }

    public void setDistortion_coef_x(float distortion_coef_x) {
        this.distortion_coef_x = distortion_coef_x;
    }

    public void setDistortion_coef_y(float distortion_coef_y) {
        this.distortion_coef_y = distortion_coef_y;
    }

    /**
     * Divides the 0.0254 meters in an inch by the dots per inch to get meters per pixel, then
     * scales the current pixel counts. For example, 480 dpi gives 0.0254/480 ≈ 5.29e-5 m, and
     * ×1920 ≈ 0.1016 m. Set the screen width and height before calling this. A zero dpi yields
     * Infinity through float division.
     */
    public void setDpi(float xDpi, float yDpi) {
        this.xMetersPerPixel = 0.0254F / xDpi;
        this.yMetersPerPixel = 0.0254F / yDpi;
        this.screen_size_x = this.xMetersPerPixel * this.screen_width;
        this.screen_size_y = this.yMetersPerPixel * this.screen_height;
    }

    /**
     * Changes only eye_ipd, which feeds getCardboardParam, the parcel and toFullString.
     * eye_ipd_v2, lens_ipd and the float array are untouched.
     */
    public void setInter_lens_distance(float eye_ipd) {
        this.eye_ipd = eye_ipd;
    }

    public void setLeft_eye_fov_bottom(float left_eye_fov_bottom) {
        this.left_eye_fov_bottom = left_eye_fov_bottom;
    }

    public void setLeft_eye_fov_left(float left_eye_fov_left) {
        this.left_eye_fov_left = left_eye_fov_left;
    }

    public void setLeft_eye_fov_right(float left_eye_fov_right) {
        this.left_eye_fov_right = left_eye_fov_right;
    }

    public void setLeft_eye_fov_top(float left_eye_fov_top) {
        this.left_eye_fov_top = left_eye_fov_top;
    }

    /**
     * lens_ipd reaches only the float array, the parcel and the string forms, not
     * getCardboardParam.
     */
    public void setLens_ipd(float lens_ipd) {
        this.lens_ipd = lens_ipd;
    }

    /**
     * Updates the y resolutions and recomputes both aspect ratios against the current x
     * resolutions. For example, 1440 with view_res_x 960 gives 960/1440 ≈ 0.667.
     */
    public void setScreen_height(int height) {
        this.screen_height = (float) height;
        this.view_res_y = this.screen_height;
        this.eye_fb_res_y = this.screen_height;
        this.view_aspect_ratio = this.view_res_x / this.view_res_y;
        this.eye_fb_aspect_ratio = this.eye_fb_res_x / this.eye_fb_res_y;
    }

    public void setScreen_to_lens_distance(float screen_to_lens_distance) {
        this.screen_to_lens_distance = screen_to_lens_distance;
    }

    public void setScreen_to_lens_distance_v2(float screen_to_lens_distance_v2) {
        this.screen_to_lens_distance_v2 = screen_to_lens_distance_v2;
    }

    /**
     * width / 2 is integer division before conversion to float, so an odd width of 1081 gives 540,
     * not the 540.5 the constructors' float division would give.
     */
    public void setScreen_width(int width) {
        this.screen_width = width;
        this.view_res_x = width / 2;
        this.eye_fb_res_x = width / 2;
        this.view_aspect_ratio = this.view_res_x / this.view_res_y;
        this.eye_fb_aspect_ratio = this.eye_fb_res_x / this.eye_fb_res_y;
    }

    public void setVertical_distance_to_lens_center(float vertical_distance_to_lens_center) {
        this.vertical_distance_to_lens_center = vertical_distance_to_lens_center;
    }

    public void setWrap_mesh_res_x(int wrap_mesh_res_x) {
        this.wrap_mesh_res_x = wrap_mesh_res_x;
    }

    public void setWrap_mesh_res_y(int wrap_mesh_res_y) {
        this.wrap_mesh_res_y = wrap_mesh_res_y;
    }

    /**
     * Joins values with underscores. The first fourteen follow the parcel's order, but eye_ipd_v2
     * and screen_to_lens_distance_v2 come before the v2 coefficients, the reverse of the parcel.
     * The first two coefficients shown are distortion_coef_x/y via the k1/k2 getters. Timestamp,
     * channel and version are left out.
     */
    public String toFullString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.getInter_lens_distance()).append('_').append(this.getVertical_distance_to_lens_center()).append('_').append(this.getScreen_to_lens_distance()).append('_').append(this.getLeft_eye_fov_left()).append('_').append(this.getLeft_eye_fov_right()).append('_').append(this.getLeft_eye_fov_top()).append('_').append(this.getLeft_eye_fov_bottom()).append('_').append(this.getDistortion_coef_k1()).append('_').append(this.getDistortion_coef_k2()).append('_').append(this.getScreen_width()).append('_').append(this.getScreen_height()).append('_').append(this.getBorder_size_meters()).append('_').append(this.screen_size_x).append('_').append(this.screen_size_y).append('_').append(this.eye_ipd_v2).append('_').append(this.screen_to_lens_distance_v2).append('_').append(this.getDistortion_coef_v2_k1()).append('_').append(this.getDistortion_coef_v2_k2()).append('_').append(this.getLens_ipd()).append('_').append(this.wrap_mesh_res_x).append('_').append(this.wrap_mesh_res_y);
        return builder.toString();
    }

    /**
     * Unlike toFullString, this includes derived and unparceled fields such as resolutions, aspect
     * ratios, meters per pixel and version. A channel that was never set appears as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("NVRConfig [vertical_distance_to_lens_center=").append(this.vertical_distance_to_lens_center).append(", screen_to_lens_distance=").append(this.screen_to_lens_distance).append(", screen_to_lens_distance_v2=").append(this.screen_to_lens_distance_v2).append(", left_eye_fov_left=").append(this.left_eye_fov_left).append(", left_eye_fov_right=").append(this.left_eye_fov_right).append(", left_eye_fov_bottom=").append(this.left_eye_fov_bottom).append(", left_eye_fov_top=").append(this.left_eye_fov_top).append(", distortion_coef_x=").append(this.distortion_coef_x).append(", distortion_coef_y=").append(this.distortion_coef_y).append(", distortion_coef_v2_k1=").append(this.distortion_coef_v2_k1).append(", distortion_coef_v2_k2=").append(this.distortion_coef_v2_k2).append(", screen_width=").append(this.screen_width).append(", screen_height=").append(this.screen_height).append(", border_size_meters=").append(this.border_size_meters).append(", screen_size_x=").append(this.screen_size_x).append(", screen_size_y=").append(this.screen_size_y).append(", view_res_x=").append(this.view_res_x).append(", view_res_y=").append(this.view_res_y).append(", eye_fb_res_x=").append(this.eye_fb_res_x).append(", eye_fb_res_y=").append(this.eye_fb_res_y).append(", multi_samples=").append(this.multi_samples).append(", eye_ipd=").append(this.eye_ipd).append(", eye_ipd_v2=").append(this.eye_ipd_v2).append(", lens_ipd=").append(this.lens_ipd).append(", default_point_ratio=").append(this.default_point_ratio).append(", view_aspect_ratio=").append(this.view_aspect_ratio).append(", eye_fb_aspect_ratio=").append(this.eye_fb_aspect_ratio).append(", wrap_mesh_res_x=").append(this.wrap_mesh_res_x).append(", wrap_mesh_res_y=").append(this.wrap_mesh_res_y).append(", xMetersPerPixel=").append(this.xMetersPerPixel).append(", yMetersPerPixel=").append(this.yMetersPerPixel).append(", channel=").append(this.channel).append(", timestamp=").append(this.timestamp).append(", version=").append(this.version).append(", point_z=").append(this.point_z).append("]");
        return builder.toString();
    }

    /**
     * Writes 22 values as decimal strings built by string concatenation, in the order the Parcel
     * constructor reads them; changing one side requires changing the other. Resolutions, aspect
     * ratios, multi_samples, channel, version, point_z and the v3 fields are not written; the
     * reader re-derives resolutions and version and leaves the rest at defaults.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString("" + this.eye_ipd);
        parcel.writeString("" + this.vertical_distance_to_lens_center);
        parcel.writeString("" + this.screen_to_lens_distance);
        parcel.writeString("" + this.left_eye_fov_left);
        parcel.writeString("" + this.left_eye_fov_right);
        parcel.writeString("" + this.left_eye_fov_bottom);
        parcel.writeString("" + this.left_eye_fov_top);
        parcel.writeString("" + this.distortion_coef_x);
        parcel.writeString("" + this.distortion_coef_y);
        parcel.writeString("" + this.screen_width);
        parcel.writeString("" + this.screen_height);
        parcel.writeString("" + this.border_size_meters);
        parcel.writeString("" + this.screen_size_x);
        parcel.writeString("" + this.screen_size_y);
        parcel.writeString("" + this.distortion_coef_v2_k1);
        parcel.writeString("" + this.distortion_coef_v2_k2);
        parcel.writeString("" + this.eye_ipd_v2);
        parcel.writeString("" + this.screen_to_lens_distance_v2);
        parcel.writeString("" + this.lens_ipd);
        // The mesh sizes are ints, so they are written as integer text and match the
        // Integer.parseInt on the reading side.
        parcel.writeString("" + this.wrap_mesh_res_x);
        parcel.writeString("" + this.wrap_mesh_res_y);
        parcel.writeString("" + this.timestamp);
    }
}

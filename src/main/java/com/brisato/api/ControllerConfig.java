/*
 * Parses the two JSON strings an engine reports into public fields: paths and float arrays from
 * the first, and from the second a list of key entries, each with its tips per language. Every
 * value is read with an opt call, so an absent key gives a null string, a null array or a zero int
 * rather than an exception. Only malformed JSON, or an array element that is not an object,
 * throws. The constructor catches that, and the object keeps whatever fields were set before the
 * failure.
 */
package com.brisato.api;

import com.brisato.interaction.NVRAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Controller model config the engine reports per engine type (Studio, Unity, Unreal). modelConfig
 * is a JSON object whose keys are the field names below; modelConfigV2 (may be null) is a JSON
 * object with "keyList": [{key, type, picName, desc, configList: [{lan, position, rotation, size,
 * picPath, desc, info}]}]. A field missing from the JSON stays null.
 */
public class ControllerConfig {
    public static final int CONFIG_TYPE_STUDIO = 0;
    public static final int CONFIG_TYPE_UNITY = 1;
    public static final int CONFIG_TYPE_UNREAL = 2;

    /**
     * The constructor never sets configType or the two flags, so they stay 0 and false until a
     * caller assigns them.
     */
    public int configType;
    public boolean isSptModelConfigV2;
    public boolean isV2ModelParameterConfigured;

    public String modelPath;
    public String leftCtrlObjPath;
    public String leftCtrlPngPath;
    public String leftCtrlMtlPath;
    public String rightCtrlObjPath;
    public String rightCtrlPngPath;
    public String rightCtrlMtlPath;
    public float[] rayStartPosition;
    public float[] rayEndPosition;
    public float[] batteryPosition;
    public float[] batteryRotation;
    public float[] batteryScale;
    public float[] modelPosition;
    public float[] modelRotation;
    public float[] modelScale;

    public String keyListDataString;
    public ArrayList<NVRAction.NACTION_Key> keyList;

    /**
     * Fields are filled in the order below, so a parse error part way through leaves the earlier
     * fields set and the later ones null.
     */
    public ControllerConfig(String modelConfig, String modelConfigV2) {
        try {
            JSONObject json = new JSONObject(modelConfig);
            modelPath = json.optString("modelPath", null);
            leftCtrlObjPath = json.optString("leftCtrlObjPath", null);
            leftCtrlPngPath = json.optString("leftCtrlPngPath", null);
            leftCtrlMtlPath = json.optString("leftCtrlMtlPath", null);
            rightCtrlObjPath = json.optString("rightCtrlObjPath", null);
            rightCtrlPngPath = json.optString("rightCtrlPngPath", null);
            rightCtrlMtlPath = json.optString("rightCtrlMtlPath", null);
            rayStartPosition = toFloats(json.optJSONArray("rayStartPosition"));
            rayEndPosition = toFloats(json.optJSONArray("rayEndPosition"));
            batteryPosition = toFloats(json.optJSONArray("batteryPosition"));
            batteryRotation = toFloats(json.optJSONArray("batteryRotation"));
            batteryScale = toFloats(json.optJSONArray("batteryScale"));
            modelPosition = toFloats(json.optJSONArray("modelPosition"));
            modelRotation = toFloats(json.optJSONArray("modelRotation"));
            modelScale = toFloats(json.optJSONArray("modelScale"));
            // A null modelConfigV2 leaves keyListDataString and keyList null. A V2 string with no
            // keys gives an empty list instead, so callers can tell the two cases apart.
            if (modelConfigV2 != null) {
                // The raw string is stored before it is parsed, so it is kept even when the parse
                // below fails.
                keyListDataString = modelConfigV2;
                keyList = new ArrayList<>();
                // A V2 object without keyList gives a null array; the loop guard then stops at
                // once and keyList stays empty.
                JSONArray keys = new JSONObject(modelConfigV2).optJSONArray("keyList");
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    // Unlike the opt calls, getJSONObject throws if an element is not an object;
                    // the catch then ends parsing with the keys added so far.
                    JSONObject k = keys.getJSONObject(i);
                    NVRAction.NACTION_Key key = new NVRAction.NACTION_Key();
                    // optInt gives 0 for a missing or non-numeric key.
                    key.key = k.optInt("key");
                    key.type = k.optInt("type");
                    key.picName = k.optString("picName", null);
                    key.desc = k.optString("desc", null);
                    JSONArray configs = k.optJSONArray("configList");
                    for (int j = 0; configs != null && j < configs.length(); j++) {
                        JSONObject c = configs.getJSONObject(j);
                        NVRAction.NACTION_Tip_Config tip = new NVRAction.NACTION_Tip_Config();
                        tip.lan = c.optString("lan", null);
                        tip.position = toFloats(c.optJSONArray("position"));
                        tip.rotation = toFloats(c.optJSONArray("rotation"));
                        tip.size = toFloats(c.optJSONArray("size"));
                        tip.picPath = c.optString("picPath", null);
                        tip.desc = c.optString("desc", null);
                        tip.info = c.optString("info", null);
                        // Relies on NACTION_Key to create configList itself, since this code only
                        // adds to it and never assigns it.
                        key.configList.add(tip);
                    }
                    keyList.add(key);
                }
            }
        } catch (JSONException e) {
            // The error is only printed; construction still completes with the fields read up to
            // that point.
            e.printStackTrace();
        }
    }

    /**
     * Converts a JSON array to floats one element at a time; null in gives null out, and an empty
     * array gives a zero-length array.
     */
    private static float[] toFloats(JSONArray array) {
        if (array == null) {
            return null;
        }
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            // optDouble gives NaN for an element that is not a number, e.g. [1, "a", 2.5] becomes
            // {1.0, NaN, 2.5}.
            values[i] = (float) array.optDouble(i);
        }
        return values;
    }
}

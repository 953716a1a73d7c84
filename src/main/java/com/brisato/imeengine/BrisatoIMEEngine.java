/*
 * Wraps several language input back ends behind one object, and the language code fixed in the
 * constructor decides which back end is built and which branch each public call takes. Candidate
 * lookup through getCandidateList serves Chinese, Japanese and traditional Chinese. Per-character
 * editing through handleAddChar, handleDelete, handleClear and getOutput serves Arabic and Korean.
 * Only the chosen language's back end is created, so the other fields stay null, and unsupported
 * languages fall to a default of null or no action. The Japanese path calls a() on the shared
 * composing object, appends the input as one segment, runs the converter, then reads results until
 * b() returns null.
 */
package com.brisato.imeengine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import c.d.a.a.a_2;
import c.d.a.a.b.c_2;
import c.d.a.a.b.d_2;
import c.d.a.a.e_2;
import c.d.a.a.i_2;

import java.util.ArrayList;
import java.util.List;

/**
 * brisato IME引擎类
 */

public class BrisatoIMEEngine{
    public String TAG = "BrisatoIMEEngine";

    public static final int LANG_ZH = 1;
    public static final int LANG_JA = 2;
    public static final int LANG_TW = 3;
    public static final int LANG_AR = 4;
    public static final int LANG_KO = 5;

    /**
     * Cap on the number of entries in mComposingText.a[1]; once the cap is reached,
     * appendStrSegment ignores further input.
     */
    public static final int LIMIT_INPUT_NUMBER = 30;

    public TraditionalChineseManager twCodeManager;

    public ZhuyinDictionary zhuyinDictionary;

    public Arabic arabic;

    public KoreanAutomata kauto;

    public Context context;

    // 日本语
    public c_2 mConverterJAJP;
    public d_2 mPreConverterHiragana;
    public a_2 mComposingText;

    // 中文
    public CodeDataManager mCodeManager;

    /**
     * Set only in the constructor; 0 or any value outside LANG_ZH..LANG_KO builds no back end, so
     * every dispatch returns null or does nothing.
     */
    public int language = 0;

    public BrisatoIMEEngine(Context context, int language) {
        this.context = context;
        this.language = language;

        // Only the matching back end is created, so a later call that reached another language's
        // field would dereference null.
        switch (this.language) {
            case LANG_ZH:
                // 初始化引擎状态
                this.mCodeManager = new CodeDataManager(this.context);
                this.mCodeManager.openDatabase();
                break;
            case LANG_JA:
                // initailize Japanese ime
                String packageName = this.context.getPackageName();
                // The writable dictionary path is built from this app's package name under
                // /data/data.
                mConverterJAJP = new c_2("/data/data/" + packageName + "/writableJAJP.dic");
                mConverterJAJP.c();
                mPreConverterHiragana = new d_2();
                mComposingText = new a_2();
                if(mConverterJAJP != null) {
                    mConverterJAJP.c();
                }
                if(mComposingText != null) {
                    mComposingText.a();
                }
                break;
            case LANG_TW:
                //initailize TradionalChinese ime
                this.twCodeManager = new TraditionalChineseManager(context);
                this.zhuyinDictionary = new ZhuyinDictionary(context);
                break;
            case LANG_AR:
                this.arabic = new Arabic();
                break;
            case LANG_KO:
                this.kauto = new KoreanAutomata();
                break;
        }
    }

    //将新输入的字符生成文字片段，参数为字符
    private void appendStrSegment(e_2 elm){
        // Once a[1] holds LIMIT_INPUT_NUMBER (30) entries, the new element is dropped and no
        // cursor or list is changed.
        if(mComposingText.a[1].size() >= LIMIT_INPUT_NUMBER) {
            return;
        }
        // Inserts elm into layer 0 at cursor b[0], then advances that cursor past the new entry.
        mComposingText.a[0].add(mComposingText.b[0], elm);//记忆输入文字
        ++mComposingText.b[0];
        int numberCrntComSegObj = 1; //构造的文节数量

        int tmpPos = mComposingText.b[0] - 1; //取前位置
        int insertIdx;
        // The loop runs exactly once, with insertIdx equal to 1. For example, with b[0] = 3 after
        // the increment, tmpPos is 2 and the new layer-1 entry gets b and c both equal to 2, which
        // ties it to the layer-0 slot just filled.
        for (insertIdx = numberCrntComSegObj; insertIdx <= numberCrntComSegObj; insertIdx++) {
            e_2 strSegObjHiragana = new e_2(elm.a,tmpPos - insertIdx + 1, tmpPos - insertIdx + 1);
            ArrayList cmpSegArray = mComposingText.a[insertIdx];
            cmpSegArray.add(mComposingText.b[insertIdx], strSegObjHiragana);
            ++mComposingText.b[insertIdx];
            // Entries after the insertion point move one place right, so their b and c fields are
            // raised by one to stay in line with layer 0.
            for (int idx = mComposingText.b[insertIdx]; idx < cmpSegArray.size(); ++idx) {
                e_2 idxCmpSegObj = (e_2) cmpSegArray.get(idx);
                idxCmpSegObj.b++;
                idxCmpSegObj.c++;
            }
        }

        // insertIdx is reused to hold the layer-1 cursor after insertion; the next call receives
        // cursor minus 1, which is the index of the segment just added.
        insertIdx = mComposingText.b[1];
        mComposingText.a(numberCrntComSegObj, insertIdx - 1, numberCrntComSegObj, 0);
        mComposingText.c(1, insertIdx);
    }

    private List<String> getStringsCN(String text) {
        List<CodeData> tempCodeData = new ArrayList<>();
        // Null or empty text skips the lookup, and the empty list then leads to a null return.
        if (text != null && !"".equals(text) && text.length() > 0) {
            if (this.mCodeManager != null) {
                tempCodeData.addAll(this.mCodeManager.getAllCodeDataByStr(text));
            }
        }
        if (tempCodeData.size() > 0) {
            List<String> candidateList = new ArrayList<String>();
            for (int i = 0; i < tempCodeData.size(); i++) {
                // Keeps only entries of at most 6 characters; if every match is longer, the result
                // is an empty list rather than null.
                if (tempCodeData.get(i).getChina().length() <= 6) {
                    candidateList.add(tempCodeData.get(i).getChina());
                }
            }
            return candidateList;
        } else {
            return null;
        }
    }

    private List<String> getStringsJP(String str) {
        // Same steps as the non-TDK branch of getStringsJP(String, boolean), so the two must be
        // changed together.
        mConverterJAJP.b = 2;
        mComposingText.a();
        e_2 elm = new e_2(str);
        appendStrSegment(elm);
        mPreConverterHiragana.a(mComposingText);
        mConverterJAJP.a(mComposingText,-1);

        List<String> list = new ArrayList<String>();
        i_2 result = mConverterJAJP.b();
        // Drains b() until it returns null, keeping only results whose b field is shorter than 2
        // characters.
        while(result != null) {
            if(result.b.length() < 2) {
                list.add(result.b);
            }
            result = mConverterJAJP.b();
        }
        Log.d(TAG,"listJPSize: "+list.size());
        return list;
    }

    /**
     * Arabic, Korean and unknown languages get null; LANG_TW uses the code table and never the
     * zhuyin dictionary.
     */
    public List<String> getCandidateList(String composition){
        switch (this.language) {
            case LANG_ZH:
                return this.getStringsCN(composition);
            case LANG_JA:
                return this.getStringsJP(composition);
            case LANG_TW:
                return this.getStringsTW(composition);
            default:
                return null;
        }
    }

    // 获取当前文本
    public String getOutput(){
        // Chinese and Japanese also get null here, because their text comes from getCandidateList
        // instead.
        switch (this.language){
            case LANG_AR:
                return this.arabic.getOutput();
            case LANG_KO:
                return this.kauto.getOutput();
            default:
                return null;

        }

    }

    // add char
    public void handleAddChar(char c){
        switch (this.language){
            case LANG_AR:
                this.arabic.add(c);
                break;
            case LANG_KO:
                this.kauto.handleAddChar(c);
                break;
            default:
                break;
        }
    }

    //清空输入，非删除
    public void handleClear(){

        switch (this.language){
            case LANG_AR:
                this.arabic.clear();
                break;
            case LANG_KO:
                this.kauto.handleClear();
                break;
            default:
                break;
        }
    }

    //删除输入
    public void handleDelete(){
        switch (this.language){
            case LANG_AR:
                this.arabic.delete();
                break;
            case LANG_KO:
                this.kauto.handleDelete();
                break;
            default:
                break;
        }

    }

    /**
     * With useTDK, the zhuyin dictionary returns one string, and each of its characters becomes a
     * separate candidate; for example, a three-character result yields three entries. An empty
     * result gives null. Without useTDK the method behaves like getStringsTW(String).
     */
    private List<String> getStringsTW(String code, boolean useTDK) {
        if (useTDK) {
            String words = this.zhuyinDictionary.getWords(code);
            if (!TextUtils.isEmpty(words)) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < words.length(); i++) {
                    list.add(String.valueOf(words.charAt(i)));
                }
                return list;
            } else {
                return null;
            }
        } else {
            return this.twCodeManager.querySymbol(code);
        }
    }

    private List<String> getStringsTW(String code) {
        return this.twCodeManager.querySymbol(code);
    }

    /**
     * Dispatches like getCandidateList(String), except that useTDK selects the zhuyin dictionary
     * for LANG_TW and skips hiragana pre-conversion for LANG_JA; LANG_ZH ignores the flag.
     */
    public List<String> getCandidateList(String composition, boolean useTDK) {
        switch (this.language) {
            case LANG_ZH:
                return this.getStringsCN(composition);
            case LANG_JA:
                return this.getStringsJP(composition, useTDK);
            case LANG_TW:
                return this.getStringsTW(composition, useTDK);
            default:
                return null;
        }
    }

    // useTDK时不经过平假名预转换
    private List<String> getStringsJP(String code, boolean useTDK) {

        // The TDK branch sets converter field b to 1 and does not call the pre-converter; apart
        // from that, its steps and its under-2-character filter match the branch below.
        if (useTDK) {

            mConverterJAJP.b = 1;
            mComposingText.a();
            e_2 elm = new e_2(code);
            appendStrSegment(elm);
            mConverterJAJP.a(mComposingText, -1);

            List<String> list = new ArrayList<String>();
            i_2 result = mConverterJAJP.b();
            while(result != null) {
                if(result.b.length() < 2) {
                    list.add(result.b);
                }
                result = mConverterJAJP.b();
            }
            Log.d(TAG,"listJPSize: "+list.size());
            return list;

        } else {
            mConverterJAJP.b = 2;
            mComposingText.a();
            e_2 elm = new e_2(code);
            appendStrSegment(elm);
            mPreConverterHiragana.a(mComposingText);
            mConverterJAJP.a(mComposingText, -1);

            List<String> list = new ArrayList<String>();
            i_2 result = mConverterJAJP.b();
            while(result != null) {
                if(result.b.length() < 2) {
                    list.add(result.b);
                }
                result = mConverterJAJP.b();
            }
            Log.d(TAG,"listJPSize: "+list.size());
            return list;
        }
    }

}

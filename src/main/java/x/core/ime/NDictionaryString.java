/*
 * Buffers typed keys for one input-method language and turns them into output text, optionally
 * through a BrisatoIMEEngine. The engine is created only when isShouldInitIMEEngine accepts the
 * language code and the panel about to be shown. Without it, getOutPut returns the raw buffer.
 * addChar, deleteLastString and clearDictionary keep mImeInString and the engine in step. Codes 1
 * to 3 query candidates for the whole buffer, while the other codes feed the engine key by key.
 */
package x.core.ime;

import app.text.StringUtil;

import com.brisato.imeengine.BrisatoIMEEngine;

import java.util.List;

import x.core.ui.XMultiLanguageInputMethod;
import x.core.ui.XMultiLanguageInputMethod.XInputPageType;
import x.core.ui.XUI;

public class NDictionaryString {
	/**
	 * Code from switchLanguageToInt: 1 simplified Chinese, 2 Japanese, 3 traditional Chinese, 4
	 * Arabic, 5 Korean, 0 anything else.
	 */
	public int mLanguage = 0;
	public String mImeInString = new String("");
	public XMultiLanguageInputMethod mInputMethod = null;	
	/**
	 * Null when no engine was wanted; every engine call here checks for null except
	 * findCharInDictionary, which getOutPut reaches only after that check.
	 */
	public BrisatoIMEEngine brisatoIMEEngine;
	
	public NDictionaryString(int language, XMultiLanguageInputMethod target){
		mLanguage = language;
		mInputMethod = target;
		// 取得目前page的index
		int currentPage = XUI.getInstance().getCurrentPanelType(target);	
		XMultiLanguageInputMethod.XInputPageType type = XMultiLanguageInputMethod.XInputPageType.values()[currentPage];
		// The engine decision uses the panel shown next, not the current one; indexing values()
		// throws if the panel number is outside the enum.
		int nextPage = XUI.getInstance().getNextShowPanelType(target);
		XMultiLanguageInputMethod.XInputPageType nextPageType = XMultiLanguageInputMethod.XInputPageType.values()[nextPage];
		// 根据语言和下一个显示的页面决定是否创建引擎
		if (isShouldInitIMEEngine(language, nextPageType)) {
			brisatoIMEEngine = new BrisatoIMEEngine(XUI.getInstance().getContext(), mLanguage);
		}
		else {
			brisatoIMEEngine = null;
		}
	
	}
	
	public static NDictionaryString create(XMultiLanguageInputMethod target){
		int cur = switchLanguageToInt(target.getCurrentLanguage());
		return new NDictionaryString(cur, target);
	}
	
	/**
	 *  根据输入返回候选词 */
	private String findCharInDictionary(String imeInString){
		if(imeInString == null || imeInString.equals("")){
			return "";
		}
		
		// isUpper is true only on the uppercase panel, so the query follows the current panel's
		// case.
		List<String> outlist = brisatoIMEEngine.getCandidateList(imeInString, isUpper());
		if (outlist == null) {
			return "";
		}
		//获取候选词，最多100个。
		String strOutPut = "";
		// At most 100 candidates are used: 250 candidates give 100, and 7 give all 7.
		int cnt = outlist.size() > 100 ? 100 : outlist.size();
		for(int c = 0 ; c < cnt ; c++){
			strOutPut = StringUtil.newStringBuilder(strOutPut).append(outlist.get(c)).toString();
			if (outlist.get(c).length() > 1) {
				for (int i = 0 ; i < 12 - outlist.get(c).length() ; i++) {
					strOutPut = StringUtil.joinStrings(strOutPut, "");
				}
			}
			else {
				strOutPut = StringUtil.joinStrings(strOutPut, "");
			}
		}
		
		return strOutPut;
	}
	
	
	
	/**
	 * 是否要初始化输入法引擎。*/
	public static boolean isShouldInitIMEEngine(int language, XInputPageType type){
		// Codes 1 and 4 use the engine only on the lowercase panel, codes 2, 3 and 5 on lowercase
		// or uppercase, and code 0 or unknown codes never.
		if (language == 1) {
			return (type == XInputPageType.PageType_LowerCase) ? true : false;
		}
		else if (language == 2) {
			if (type == XInputPageType.PageType_LowerCase || type == XInputPageType.PageType_UpperCase) {
				return true;
			}
			else {	
				return false;
			}
		}
		else if (language == 3) {
			if (type == XInputPageType.PageType_LowerCase || type == XInputPageType.PageType_UpperCase) {
				return true;
			}
			else {	
				return false;
			}
		}
		else if (language == 4) {
			return (type == XInputPageType.PageType_LowerCase) ? true : false;
		}
		else if (language == 5) {
			return (type == XInputPageType.PageType_LowerCase || type == XInputPageType.PageType_UpperCase) ? true : false;
		}
		else {
			return false;
		}
	}
	
	private boolean isUpper(){
		int currentPage = XUI.getInstance().getCurrentPanelType(mInputMethod); 
		if (currentPage == XInputPageType.PageType_LowerCase.ordinal()) {
			return false;
		}
		else if(currentPage == XInputPageType.PageType_UpperCase.ordinal()){
			return true;
		}
		else {	
			return false;
		}
	}
	
	static public int switchLanguageToInt(GlobalIME.LANGUAGE language){
		if(language == GlobalIME.LANGUAGE.CHINESE_SIMPLE){
			return 1;
		}
		else if(language == GlobalIME.LANGUAGE.JAPANESE){
			return 2;
		}
		else if(language == GlobalIME.LANGUAGE.CHINESE_TRADITION){
			return 3;
		}
		else if (language == GlobalIME.LANGUAGE.ARABIC) {
		    return 4;
		}
		else if (language == GlobalIME.LANGUAGE.KOREAN) {
		    return 5;
		}
		else{
			return 0;
		}
	}
	
	/**
	 * 判断当前页面下输入是否直接追加。
	 * 
	 * */
	public boolean isShouldAppend(){
		int currentChoose = XUI.getInstance().getCurrentPanelType(mInputMethod);
		XInputPageType type = XInputPageType.values()[currentChoose];
		int currentLanguage = switchLanguageToInt(mInputMethod.getCurrentLanguage());
		boolean shouldAppend = false;
		// Codes 1 to 3 give false on the panels where their engine works; code 5 has no case and
		// falls to default, so it gives true even there.
		switch (currentLanguage) {
		case 1:
			shouldAppend = (type == XInputPageType.PageType_LowerCase) ? false : true;
			break;
		case 2:
			shouldAppend = (type == XInputPageType.PageType_LowerCase || type == XInputPageType.PageType_UpperCase) ? false : true;
			break;
		case 3:
			shouldAppend = (type == XInputPageType.PageType_LowerCase || type == XInputPageType.PageType_UpperCase) ? false : true;
			break;
		case 0:
			shouldAppend = true;	
			break;
		case 4:
			shouldAppend = true; 
			break;
		default:
			shouldAppend = true;
			break;
		}
		return shouldAppend;
	}
	
	/**
	 * 阿拉伯语，输入的文字顺序要反一下
	 *  */
	public boolean isNeedReverse(){
		int currentChoose = XUI.getInstance().getCurrentPanelType(mInputMethod);
		XInputPageType type = XInputPageType.values()[currentChoose];
		if (type == XInputPageType.PageType_LowerCase && mLanguage == 4) {
			return true;//小写字母键盘状态下才反转
		}
		return false;
	}
	public void addChar(String c){
		mImeInString = StringUtil.appendStrings(new StringBuilder(), mImeInString, c);
		// Codes 1 to 3 are not fed per key, because getOutPut hands their engine the whole buffer;
		// for codes 4 and 5, c must not be empty.
		if (brisatoIMEEngine != null && (mLanguage != 1 && mLanguage != 2 && mLanguage != 3)) {
			char color = c.charAt(0);
			brisatoIMEEngine.handleAddChar(color);
		}
	}

	public void clearDictionary(){
			if (brisatoIMEEngine != null) {
				brisatoIMEEngine.handleClear();
			}
			mImeInString = "";
	}
	public boolean deleteLastString()
	{
		// An empty buffer is left alone and the engine gets no delete, and false reports that
		// nothing was removed.
		if (mImeInString.length() > 0 ) {
			mImeInString = mImeInString.substring(0, mImeInString.length()-1);
			if (brisatoIMEEngine != null) {
				brisatoIMEEngine.handleDelete();
			}
			return true;
		} else {
			return false;
		}
	}
	public String getOutPut(){
		String outPut = "";
		if (brisatoIMEEngine == null) {
			return mImeInString;
		}
		// Example: Japanese (2) with the lowercase panel next has an engine; after addChar of k
		// then a, this queries candidates for ka with isUpper false.
		if (mLanguage == 1 || mLanguage == 2 ||
				mLanguage == 3) {
			//如果是日文、简繁中文，调用获取候选词方法
			outPut = findCharInDictionary(mImeInString);
		}
		else {
			outPut = brisatoIMEEngine.getOutput();
		}
		return outPut;
	}
	public String getmImeInString() {
		return mImeInString;
	}
}

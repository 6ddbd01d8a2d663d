package com.dorrirex.jinfu.tools;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class QTProtocol {
	
	public static final String QT_DOMAIN        			= "app-portal.example";
	public static final String QT_HOST          			= "http://mobile.app-portal.example";
	/**
	 * Page names are appended directly after viewName=, so "login" gives a URL ending in
	 * view.do?viewName=login.
	 */
	public static final String QT_BASE_URL      			= QT_HOST + "/h5/page/view.do?viewName=";
	public static final String QT_LOGIN_URL     			= QT_BASE_URL + "login";
	public static final String QT_UPLOAD_URL	  			= QT_HOST + "/h5/user/uploadFile.do";
	public static final String QT_LOGINOUT_URL  			= QT_HOST + "/h5/user/logout.do";
	public static final String QT_ENCRYPTLOGIN_URL			= QT_HOST + "/h5/user/logDecrypt.do?encrypt=";
	
	public static final String QT_PROTOCOL_SCHEME 			= "QTD";
	public static final String QT_FUNC_NEWTAB   			= "NewTabUrl";
	public static final String QT_FUNC_CLOSETAB 			= "CloseThisTab";
	public static final String QT_FUNC_CLOSEANDRELOAD		= "CloseThisTabReload";
	public static final String QT_FUNC_NEWMENU  			= "NewMenuUrl";
	public static final String QT_FUNC_APPCALLBACK			= "App_Call"; //APP CallBack to Page Callback
	public static final String QT_JS_APPCALLBACK			= "App_Callback"; //APP CallBack to Page Callback
	public static final String QT_FUNC_STARTLOADING			= "ShowLoading";//显示等待圈 startLoading
	public static final String QT_FUNC_STOPLOADING			= "HideLoading";//隐藏等待圈 stopLoading
	public static final String QT_FUNC_DISABLEDOWNREFRESH	= "DisableDownRefresh";//禁止下拉事件
	public static final String QT_FUNC_ENABLEDOWNREFRESH	= "EnableDownRefresh";//打开下拉事件
	public static final String QT_FUNC_SETENCRYPT			= "setEncrypt";
	public static final String QT_JS_RELOADCALLBACK			= "reloadPage";
	public static final String QT_FUNC_SETGESTURE			= "setGesture";
	public static final String QT_FUNC_CANCELGESTURE		= "cancelGesture";
	public static final String QT_FUNC_CHANGEGESTURE		= "changeGesture";
	public static final String QT_FUNC_GETGESTURE           = "getGesture";
	/**
	 * The #status placeholder is replaced by getSetGestureStatusJS.
	 */
	public static final String QT_JS_SETGESTURESTATUS		= "javascript:setGestureStatus(#status);";
	public static final String QT_FUNC_OPENAPPMSG			= "OpenAppMsg";
	public static final String QT_FUNC_OPENSETTING          = "OpenSetting";
	public static final String QT_FUNC_OPENJS               = "OpenJS";
	public static final String QT_FUNC_UPLOADPIC            = "UploadPic";
	/**
	 * The #imgUrl placeholder is replaced by getUploadPicJS with an escaped value, inside the
	 * double quotes.
	 */
	public static final String QT_JS_UPLOADPIC              = "javascript:uploadImageHead(\"#imgUrl\");";
	public static final String QT_FUNC_OPENSHARE            = "Share";
	
	
	/**
	 * Case is kept as the page sent it; it is null until set, and every predicate returns false
	 * while it is null.
	 */
	private String   function;
	private String   parameters;
	/**
	 * fromURL sets this to true only when the scheme matched; a fresh instance holds false.
	 */
	private boolean  valid;
	/**
	 * This is null when parameters is null or empty, and otherwise holds at least one element.
	 */
	private String[] paramList = null;

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
		if(parameters == null || parameters.isEmpty()){ 
			paramList = null;
		}
		else
		{
			String paramCase = parameters.toLowerCase();
			if(paramCase.startsWith("http://") || paramCase.startsWith("https://"))
			{
				paramList = new String[1];
				paramList[0] = parameters;
			}
			else
			{
				paramList = parameters.split("/");
			}
		}
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String[] getParamList() {
		return paramList;
	}
	
	/**
	 * A null URL returns false, and the prefix check ignores case.
	 */
	public static boolean isQTProtocol(String url){
		boolean ret = false;
		if(url != null && url.toUpperCase().startsWith( QT_PROTOCOL_SCHEME+"://" ))
			ret = true;
		return ret;
	}
	
	// Parses "QTD://function/parameters;" into function and parameters
	public static QTProtocol fromURL(String url){
		QTProtocol protocol = new QTProtocol();
		if(url != null){
			String urlUCase = url.toUpperCase();
			String scheme = QT_PROTOCOL_SCHEME+"://";
			if(urlUCase.startsWith(scheme)){
				// Slicing uses the original URL so that the function name and parameters keep
				// their case.
				String subUrl = url.substring(scheme.length());
				int index = subUrl.indexOf('/', 0);
				if(index > 0){
					protocol.setFunction(subUrl.substring(0, index));
					subUrl = subUrl.substring(index + 1);
					// Only one trailing semicolon is removed.
					if(!subUrl.isEmpty() && subUrl.endsWith(";")){
						subUrl = subUrl.substring(0, subUrl.length() - 1);
					}
					protocol.setParameters(subUrl);
				}else{
					// With no slash after the first character, the whole remainder becomes the
					// function, and the empty parameters leave paramList null.
					protocol.setFunction(subUrl);
					protocol.setParameters("");
				}
				
				// Valid only means the scheme matched, not that the function is one this class
				// knows. A URL that does not match is returned with valid false and null fields.
				protocol.setValid(true);
				Log.v("Debugger",url + "," + protocol.getFunction() + "," + protocol.getParameters());
			}
		}
		return protocol;
	}
		
	public boolean isNewTab(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_NEWTAB);
	}
	
	public boolean isCloseTab(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_CLOSETAB);
	}

	public boolean isCloseTabAndReload(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_CLOSEANDRELOAD);
	}

	public boolean isNewMenu(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_NEWMENU);
	}
	
	public boolean isAppCallBack(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_APPCALLBACK);
	}
	
	/**
	 * At least two parameters are needed, and any beyond the first two are ignored. ["cb","data"]
	 * gives javascript:App_Callback('cb','data'); while anything shorter gives null.
	 */
	public String getAppCallBackJS(){
		if(paramList != null && paramList.length > 1)
			return "javascript:"+ QT_JS_APPCALLBACK + "('" + escapeJSString(paramList[0]) + "','"+escapeJSString(paramList[1])+"');";
		return null;
	}	
	
	public static String getReloadCallBackJS(){
		return "javascript:"+ QT_JS_RELOADCALLBACK + "();";
	}	
	
	/**
	 * A status of 1 gives javascript:setGestureStatus(1);
	 */
	public static String getSetGestureStatusJS(int status){
		return QT_JS_SETGESTURESTATUS.replace("#status", String.valueOf(status));
	}	
	
	public boolean isStartLoading(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_STARTLOADING);
	}
	
	public boolean isStopLoading(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_STOPLOADING);
	}
	
	public boolean isDisableDownRefresh(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_DISABLEDOWNREFRESH);
	}

	public boolean isEnableDownRefresh(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_ENABLEDOWNREFRESH);
	}
	
	public boolean isSetEncrypt(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_SETENCRYPT);
	}
	
	public boolean isSetGesture(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_SETGESTURE);
	}

	public boolean isCancelGesture(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_CANCELGESTURE);
	}

	public boolean isChangeGesture(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_CHANGEGESTURE);
	}
	
	public boolean isOpenAppMsg(){
		return function != null && function.equalsIgnoreCase(QT_FUNC_OPENAPPMSG);
	}
	
	public boolean isGetGesture() {
		return function != null && function.equalsIgnoreCase(QT_FUNC_GETGESTURE);
	}

	public boolean isOpenSetting() {
		return function != null && function.equalsIgnoreCase(QT_FUNC_OPENSETTING);
	}
	
	public boolean isOpenJS() {
		return function != null && function.equalsIgnoreCase(QT_FUNC_OPENJS);
	}
	
	public boolean isUploadPic() {
		return function != null && function.equalsIgnoreCase(QT_FUNC_UPLOADPIC);
	}
	
	public boolean isOpenShare() {
		return function != null && function.equalsIgnoreCase(QT_FUNC_OPENSHARE);
	}
	
	
	public static String getUploadPicJS(String picURL) {
		return QT_JS_UPLOADPIC.replace("#imgUrl", escapeJSString(picURL));
	}

	private static String escapeJSString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * This uses the raw parameters string rather than paramList, so slashes stay as written.
	 */
	public String getOpenJS() {
		return "javascript:"+ parameters + ";";
	}
	
	/**
	 * The base URL already has a query, so the name is added with "&". A null name becomes an
	 * empty value.
	 */
	public static String getLoginURL(String userName){
		StringBuilder sb = new StringBuilder();
		sb.append(QT_LOGIN_URL);
		sb.append("&username=");
		sb.append(userName == null ? "" : userName);
		return sb.toString();
	}
	
	public static String getMessageURL(){
		StringBuilder sb = new StringBuilder();
		sb.append(QT_BASE_URL);
		sb.append("message");
		return sb.toString();
	}
	
	public static String getFeedbackURL(){
		StringBuilder sb = new StringBuilder();
		sb.append(QT_BASE_URL);
		sb.append("feed");
		return sb.toString();
	}
	
	public static String getSettingURL(){
		StringBuilder sb = new StringBuilder();
		sb.append(QT_BASE_URL);
		sb.append("setting");
		return sb.toString();
	}
	
	public static String getEncryptLoginURL(String sEncrypt){
		StringBuilder sb = new StringBuilder();
		sb.append(QT_ENCRYPTLOGIN_URL);
		sb.append(sEncrypt);
		return sb.toString();
	}
	
	public static String getUploadUrl(){
		return QT_UPLOAD_URL;
	}
	
	/**
	 * The image is sent as the single form field "fileStream".
	 */
	public static Map<String,String> getUploadParams(String imgValue) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("fileStream", imgValue);
		return map;
	}
	
	/**
	 * This matches the exact host or any subdomain of it. The leading dot stops a host that only
	 * ends with the same characters from matching. A null URL, or one with no host, returns false.
	 */
	public static boolean isDomain(String url){
		String host = url == null ? null : Uri.parse(url).getHost();
		return host != null && (host.equals(QT_DOMAIN) || host.endsWith("." + QT_DOMAIN));
	}

}

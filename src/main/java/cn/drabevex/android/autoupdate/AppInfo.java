/*
 * Plain serializable holder for one app-update reply: version data, a download link, an optional
 * recommended app, store-style details and two minimum thresholds. AppUpdateChecker asks the
 * update endpoint for this type and reads it through the getters. Each setter only stores its
 * argument, with no checks.
 */
package cn.drabevex.android.autoupdate;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Serializable {

	/**
	 * Fixed serial version; if it changes, instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String appPackage;//应用包名
	private String verName;//版本号名称
	private int verCode;//版本号
	private String updateAt;//更新时间
	private String updateContent;//更新说明
	private String channel;//包的渠道标识

	private String downloadAppName;//客户端广告推荐应用名称
	private String downloadAppPackage;//客户端广告推荐应用包名
	private String downloadUrl;//安装包下载链接

	private String appName;//应用名称
	private String appIcon;//应用图标图片
	/**
	 * The getter hands back this same list object, so a caller that edits it changes this
	 * instance.
	 */
	private List<String> appImages;//应用图片
	private String appContent;//应用说明

	/**
	 * The update check compares this with Build.VERSION.SDK_INT: a device below it gets no update
	 * prompt at all, and the default 0 lets every device through.
	 */
	private int minSdkCode;
	/**
	 * An installed version code less than or equal to this value gets the forced, non-cancelable
	 * update dialog; for example, 40 against 40 is forced.
	 */
	private int minVerCode;

	public String getAppPackage() {
		return appPackage;
	}

	public String getVerName() {
		return verName;
	}

	public int getVerCode() {
		return verCode;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public String getChannel() {
		return channel;
	}

	public String getDownloadAppName() {
		return downloadAppName;
	}

	public String getDownloadAppPackage() {
		return downloadAppPackage;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public List<String> getAppImages() {
		return appImages;
	}

	public String getAppContent() {
		return appContent;
	}

	public int getMinSdkCode() {
		return minSdkCode;
	}

	public int getMinVerCode() {
		return minVerCode;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDownloadAppName(String downloadAppName) {
		this.downloadAppName = downloadAppName;
	}

	public void setDownloadAppPackage(String downloadAppPackage) {
		this.downloadAppPackage = downloadAppPackage;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppImages(List<String> appImages) {
		this.appImages = appImages;
	}

	public void setAppContent(String appContent) {
		this.appContent = appContent;
	}

	public void setMinSdkCode(int minSdkCode) {
		this.minSdkCode = minSdkCode;
	}

	public void setMinVerCode(int minVerCode) {
		this.minVerCode = minVerCode;
	}

}

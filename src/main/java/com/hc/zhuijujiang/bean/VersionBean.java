/*
 * Read-only version info: a version string, feature text, a download source and a force-upgrade
 * flag that defaults to false.
 */
package com.hc.zhuijujiang.bean;

/**
 * 版本信息
 */
public class VersionBean {

	private String version;
	private String feature;
	private String src;
	private boolean forceUpgrade;

	public String getVersion() {
		return version;
	}

	public String getFeature() {
		return feature;
	}

	public String getSrc() {
		return src;
	}

	public boolean isForceUpgrade() {
		return forceUpgrade;
	}
}

/*
 * Mutable topic entry with an integer id, a name and an image source, each with a getter and a
 * setter.
 */
package com.hc.zhuijujiang.bean;

/**
 * 专题
 */
public class SoapSettingCategoryBean {

	private int id;
	private String name;
	private String src;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}

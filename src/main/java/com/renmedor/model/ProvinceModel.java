/*
 * Mutable holder that pairs one top-level name with the list of second-level names under it. It is
 * filled through setters, and both fields stay null until set.
 */
package com.renmedor.model;

import java.util.List;

/**
 * 第一级名称和它的第二级名称列表
 */
public class ProvinceModel {
	private String province;
	private List<String> city_list;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public List<String> getCity_list() {
		return city_list;
	}

	public void setCity_list(List<String> city_list) {
		this.city_list = city_list;
	}
}

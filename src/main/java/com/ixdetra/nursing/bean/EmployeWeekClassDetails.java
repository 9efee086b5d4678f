/*
 * Bundles one employee with a map of ClassDetailsBean lists and a RestHolidayBean, so one object
 * carries that person's class details and rest-hour figures together. It does not extend
 * BaseModel, so unlike most beans here it is not Serializable.
 */
package com.ixdetra.nursing.bean;

import java.util.HashMap;
import java.util.List;

public class EmployeWeekClassDetails {
	/**
	 * The fields are public, so callers may read or assign them directly as well as through the
	 * accessors; both routes change the same state.
	 */
	public EmployesBean employesBean;
	/**
	 * Each Integer key chosen by the caller maps to its own list. A HashMap keeps no key order, so
	 * callers that need keys in sequence must sort them. Null until set.
	 */
	public HashMap<Integer, List<ClassDetailsBean>> listHashMap;
	public RestHolidayBean restHolidayBean;

	public EmployesBean getEmployesBean() {
		return employesBean;
	}

	public void setEmployesBean(EmployesBean employesBean) {
		this.employesBean = employesBean;
	}

	public HashMap<Integer, List<ClassDetailsBean>> getListHashMap() {
		return listHashMap;
	}

	public void setListHashMap(HashMap<Integer, List<ClassDetailsBean>> listHashMap) {
		this.listHashMap = listHashMap;
	}

	public RestHolidayBean getRestHolidayBean() {
		return restHolidayBean;
	}

	public void setRestHolidayBean(RestHolidayBean restHolidayBean) {
		this.restHolidayBean = restHolidayBean;
	}
}

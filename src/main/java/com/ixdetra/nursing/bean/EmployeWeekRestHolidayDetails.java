/*
 * Pairs one employee with that employee's RestHolidayBean; the fields are public as well as
 * exposed by accessors, and the class is not Serializable.
 */
package com.ixdetra.nursing.bean;

public class EmployeWeekRestHolidayDetails {
	public EmployesBean employesBean;
	public RestHolidayBean restHolidayBean;

	public EmployesBean getEmployesBean() {
		return employesBean;
	}

	public void setEmployesBean(EmployesBean employesBean) {
		this.employesBean = employesBean;
	}

	public RestHolidayBean getRestHolidayBean() {
		return restHolidayBean;
	}

	public void setRestHolidayBean(RestHolidayBean restHolidayBean) {
		this.restHolidayBean = restHolidayBean;
	}
}

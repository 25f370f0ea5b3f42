/*
 * Embedded block of eleven free-text report fields about the imaging device, installation site,
 * operator and tester. Each getter carries a length constraint of MAX_TEXTFIELD_LENGTH characters,
 * and the setters store values unchecked, so over-long or null values remain until validation
 * evaluates the constraints. ConformanceTestReportData creates an empty instance on demand, so
 * every field may be null.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.api;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

import org.hibernate.validator.Length;

@Embeddable
public class MiscellaneousConformanceTestData {

	/**
	 * Single limit shared by every text field's Length constraint and by getMaximumLength.
	 */
	public static final int MAX_TEXTFIELD_LENGTH = 255;

	private String imagingDeviceManufacturer;
	private String imagingDeviceType;
	private String installationSite;
	private String installationSiteDescription;
	private String operatorCity;
	private String operatorDepartment;
	private String operatorInstitution;
	private String operatorZipCode;
	private String responsibleForDevice;
	private String testerCompany;
	private String testerName;

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getImagingDeviceManufacturer() {
		return imagingDeviceManufacturer;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getImagingDeviceType() {
		return imagingDeviceType;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getInstallationSite() {
		return installationSite;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getInstallationSiteDescription() {
		return installationSiteDescription;
	}

	/**
	 * Marked transient so the limit is exposed to callers without becoming a persisted column.
	 */
	@Transient
	public int getMaximumLength() {
		return MAX_TEXTFIELD_LENGTH;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getOperatorCity() {
		return operatorCity;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getOperatorDepartment() {
		return operatorDepartment;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getOperatorInstitution() {
		return operatorInstitution;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getOperatorZipCode() {
		return operatorZipCode;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getResponsibleForDevice() {
		return responsibleForDevice;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getTesterCompany() {
		return testerCompany;
	}

	@Length(max = MAX_TEXTFIELD_LENGTH)
	public String getTesterName() {
		return testerName;
	}

	/**
	 * Stores the value as given; the length limit on the getter is not enforced here.
	 */
	public void setImagingDeviceManufacturer(String imagingDeviceManufacturer) {
		this.imagingDeviceManufacturer = imagingDeviceManufacturer;
	}

	public void setImagingDeviceType(String imagingDeviceType) {
		this.imagingDeviceType = imagingDeviceType;
	}

	public void setInstallationSite(String installationSite) {
		this.installationSite = installationSite;
	}

	public void setInstallationSiteDescription(String installationSiteDescription) {
		this.installationSiteDescription = installationSiteDescription;
	}

	public void setOperatorCity(String operatorCity) {
		this.operatorCity = operatorCity;
	}

	public void setOperatorDepartment(String operatorDepartment) {
		this.operatorDepartment = operatorDepartment;
	}

	public void setOperatorInstitution(String operatorInstitution) {
		this.operatorInstitution = operatorInstitution;
	}

	public void setOperatorZipCode(String operatorZipCode) {
		this.operatorZipCode = operatorZipCode;
	}

	public void setResponsibleForDevice(String responsibleForDevice) {
		this.responsibleForDevice = responsibleForDevice;
	}

	public void setTesterCompany(String testerCompany) {
		this.testerCompany = testerCompany;
	}

	public void setTesterName(String testerName) {
		this.testerName = testerName;
	}

}

/*
 * Replacement written for this project from its own callers: the bridge's configuration. Values
 * left unset are null, so a partial configuration can be sent (the CLIP builder writes only the
 * set ones).
 */
package com.philips.lighting.model;

public class PHBridgeConfiguration {

	private String ipAddress;
	private String macAddress;
	private String name;
	private String proxy;
	private Integer proxyPort;
	private String netmask;
	private String gateway;
	private Boolean dhcpEnabled;
	private Boolean portalServicesEnabled;
	private PHSoftwareUpdateStatus softwareStatus;
	private String timeZone;
	private String apiVersion;

	public PHBridgeConfiguration() {
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public Integer getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(Integer proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public Boolean getDhcpEnabled() {
		return dhcpEnabled;
	}

	public void setDhcpEnabled(Boolean dhcpEnabled) {
		this.dhcpEnabled = dhcpEnabled;
	}

	public Boolean getPortalServicesEnabled() {
		return portalServicesEnabled;
	}

	public void setPortalServicesEnabled(Boolean portalServicesEnabled) {
		this.portalServicesEnabled = portalServicesEnabled;
	}

	public PHSoftwareUpdateStatus getSoftwareStatus() {
		return softwareStatus;
	}

	public void setSoftwareStatus(PHSoftwareUpdateStatus softwareStatus) {
		this.softwareStatus = softwareStatus;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * The config's "apiversion" (e.g. "1.1.0"); connecting picks the bridge delegator by it.
	 */
	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}
}

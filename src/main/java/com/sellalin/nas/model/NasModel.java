package com.sellalin.nas.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The NAS number plan served by utilities/nas_xml: countries, their networks and the numbers of
 * each network. userCountryCode names the country the user's calls use ("ZZ" is the fallback).
 */
public class NasModel extends DocumentObject {

	private static final long serialVersionUID = 1L;

	private List<NasCountryModel> nasCountries = new ArrayList<NasCountryModel>();
	private String userCountryCode;
	private long lastUpdated;

	public NasModel() {
		super("nas");
	}

	@Override
	public void reset() {
		super.reset();
		nasCountries.clear();
	}

	public void addNasCountry(NasCountryModel country) {
		nasCountries.add(country);
	}

	public List<NasCountryModel> getNasCountries() {
		return nasCountries;
	}

	public boolean hasNasCountries() {
		return !nasCountries.isEmpty();
	}

	/**
	 * The country with this code, compared case-insensitively, or null.
	 */
	public NasCountryModel getCountryModel(String countryCode) {
		for (NasCountryModel country : nasCountries) {
			if (country.getCountryCode() != null && country.getCountryCode().equalsIgnoreCase(countryCode)) {
				return country;
			}
		}
		return null;
	}

	public NasCountryModel getUserCountryModel() {
		return getCountryModel(userCountryCode);
	}

	/**
	 * The network of the user's country with this name (its first network when the name is not
	 * listed), or null when the user's country is unknown or has no networks.
	 */
	public NasNetworkModel getNasNetworkModel(String networkName) {
		NasCountryModel country = getUserCountryModel();
		if (country == null || !country.hasNasNetworks()) {
			return null;
		}
		return country.getNasNetworkModel(networkName);
	}

	/**
	 * The number with this code on the named network of the user's country, or null.
	 */
	public NasNumberModel getNasNumberModel(String networkName, String numberCode) {
		NasNetworkModel network = getNasNetworkModel(networkName);
		if (network == null) {
			return null;
		}
		return network.getNumberByName(numberCode);
	}

	public String getUserCountryCode() {
		return userCountryCode;
	}

	public void setUserCountryCode(String userCountryCode) {
		this.userCountryCode = userCountryCode;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}

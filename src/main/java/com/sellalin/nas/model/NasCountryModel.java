package com.sellalin.nas.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One country of the NAS plan with its networks. networkSelection tells whether the user picks the
 * network; otherwise the first one is used.
 */
public class NasCountryModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String countryCode;
	private Boolean networkSelection;
	private List<NasNetworkModel> nasNetworks = new ArrayList<NasNetworkModel>();

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public boolean isNetworkSelection() {
		return networkSelection != null && networkSelection;
	}

	public void setNetworkSelection(Boolean networkSelection) {
		this.networkSelection = networkSelection;
	}

	public void addNetwork(NasNetworkModel network) {
		nasNetworks.add(network);
	}

	public List<NasNetworkModel> getNasNetworks() {
		return nasNetworks;
	}

	public boolean hasNasNetworks() {
		return !nasNetworks.isEmpty();
	}

	/**
	 * The network with this name, compared case-insensitively; the first network when the name is
	 * null or not listed, and null when there are no networks.
	 */
	public NasNetworkModel getNasNetworkModel(String networkName) {
		for (NasNetworkModel network : nasNetworks) {
			if (network.getNetworkName() != null && network.getNetworkName().equalsIgnoreCase(networkName)) {
				return network;
			}
		}
		return nasNetworks.isEmpty() ? null : nasNetworks.get(0);
	}
}

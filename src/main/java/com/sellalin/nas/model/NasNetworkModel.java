package com.sellalin.nas.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One phone network of a NAS country and the numbers it offers, each found by its code.
 */
public class NasNetworkModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String networkName;
	private List<NasNumberModel> nasNumbers = new ArrayList<NasNumberModel>();

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public void addNumber(NasNumberModel number) {
		nasNumbers.add(number);
	}

	public List<NasNumberModel> getNasNumbers() {
		return nasNumbers;
	}

	/**
	 * The number whose code equals the given name (e.g. "NAS_PN_PREFIX"), or null.
	 */
	public NasNumberModel getNumberByName(String numberCode) {
		for (NasNumberModel number : nasNumbers) {
			if (number.getNumberCode() != null && number.getNumberCode().equals(numberCode)) {
				return number;
			}
		}
		return null;
	}
}

package com.sellalin.nas.model;

import java.io.Serializable;

/**
 * One NAS number: the number to dial or the shortcode and keyword to text, with its cost. The
 * cost reads as pre_currency + cost + post_currency (e.g. "£1.50" or "150p"), followed by the
 * rate (e.g. "/min").
 */
public class NasNumberModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String numberCode;
	private Boolean isSMS;
	private String dial;
	private String shortcode;
	private String keyword;
	private String cost;
	private String preCurrency;
	private String postCurrency;
	private String rate;
	private String tariff;

	public String getNumberCode() {
		return numberCode;
	}

	public void setNumberCode(String numberCode) {
		this.numberCode = numberCode;
	}

	public void setIsSMS(Boolean isSMS) {
		this.isSMS = isSMS;
	}

	public String getDial() {
		return dial;
	}

	public void setDial(String dial) {
		this.dial = dial;
	}

	public boolean hasDialNumber() {
		return dial != null && dial.length() > 0;
	}

	public String getShortcode() {
		return shortcode;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public boolean hasShortcodeAndKeyword() {
		return shortcode != null && shortcode.length() > 0 && keyword != null && keyword.length() > 0;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setPreCurrency(String preCurrency) {
		this.preCurrency = preCurrency;
	}

	public void setPostCurrency(String postCurrency) {
		this.postCurrency = postCurrency;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	/**
	 * The cost with its currency, or null when the number has no cost.
	 */
	public String getCostCurrency() {
		if (cost == null) {
			return null;
		}
		return (preCurrency != null ? preCurrency : "") + cost + (postCurrency != null ? postCurrency : "");
	}

	/**
	 * The cost with its currency and rate, or null when the number has no cost.
	 */
	public String getCostCurrencyRate() {
		String costCurrency = getCostCurrency();
		if (costCurrency == null) {
			return null;
		}
		return costCurrency + (rate != null ? rate : "");
	}

	public String getTariff() {
		return tariff;
	}

	public void setTariff(String tariff) {
		this.tariff = tariff;
	}
}

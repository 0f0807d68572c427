/*
 * Extends CountryModel with a sortLetters key, left null by the constructor, and a separate
 * CountrySortToken for each instance.
 */
package com.telveno.coco.model;

public class CountrySortModel extends CountryModel {
	public String sortLetters;//显示数据拼音的首字母
	public CountrySortToken sortToken = new CountrySortToken();
	public CountrySortModel(String countryName, String countryNumber, String countrySortKey, String countryShortName) {
		super(countryName,countryNumber,countrySortKey,countryShortName);
	}
}

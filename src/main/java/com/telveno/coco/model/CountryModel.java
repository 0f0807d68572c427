/*
 * Public-field country record; the constructor stores the name, code, sort key and short name, and
 * derives simpleCountryNumber from the code.
 */
package com.telveno.coco.model;

import android.graphics.drawable.Drawable;

public class CountryModel {
	//国家名称、国家码、简单号、真实号
	public String countryName;
	public String countryNumber;
	public String countryShortName;
	public String simpleCountryNumber;

	public String countrySortKey;
	public Drawable contactPhoto;

	public CountryModel(String countryName, String countryCode, String countrySortKey, String countryShortName) {
		this.countryName = countryName;
		this.countryNumber = countryCode;
		this.countrySortKey = countrySortKey;
		this.countryShortName = countryShortName;

		if(countryCode != null) {
			// Example: "+1-684" becomes "+1684"; a null code skips this step and leaves
			// simpleCountryNumber null.
			String simpleCountryNumber = countryCode.replaceAll("\\-|\\s", "");//移除国家码中的间隔符
			this.simpleCountryNumber = simpleCountryNumber;
		}
	}

}

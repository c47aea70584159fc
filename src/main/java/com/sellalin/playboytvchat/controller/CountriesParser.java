/*
 * Rebuilds the country list of a user filter's location model from a countries element. The
 * constructor resets that location model before any parsing, so each parse replaces earlier
 * countries instead of adding to them. Each country element creates a model with its code
 * attribute, takes its trimmed text as the name and is added at its end.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.FilterCountryModel;
import com.sellalin.playboytvchat.model.UserFilterModel;

public class CountriesParser extends XmlElementHandler {

    private FilterCountryModel currentCountry = null;
    UserFilterModel userFilter;


    public CountriesParser(UserFilterModel userFilterModel) {
        super("countries");

        this.userFilter = userFilterModel;
        userFilter.getFilterLocationModel().resetModel();
        addChild(createCountryNode());
    }

    private XmlElementHandler createCountryNode() {
        return new XmlElementHandler("country") {
            @Override
            public void onStartElement() {
                currentCountry = new FilterCountryModel();
                currentCountry.setCode(getStringAttribute("code"));
            }

            @Override
            public void onText(String chars) {
                if (chars != null) {
                    chars = chars.trim();
                    currentCountry.setName(chars);
                }
            }

            @Override
            public void onEndElement() {
                userFilter.getFilterLocationModel().addCountry(currentCountry);
            }

        };
    }

}

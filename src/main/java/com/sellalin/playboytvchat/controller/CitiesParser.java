/*
 * Reads a cities element into the country passed to the constructor. Each city element gets a new
 * model holding its id attribute, and its trimmed text becomes the name. At its end the city is
 * added to that country, and the city field carries the current city across these three callbacks.
 */
package com.sellalin.playboytvchat.controller;

import app.xml.XmlElementHandler;

import com.sellalin.playboytvchat.model.FilterCityModel;
import com.sellalin.playboytvchat.model.FilterCountryModel;

public class CitiesParser extends XmlElementHandler {
    private FilterCountryModel country = null;
    private FilterCityModel city = null;

    public CitiesParser(FilterCountryModel userCountry) {
        super("cities");

        this.country = userCountry;

        addChild(createCityNode());
    }

    private XmlElementHandler createCityNode() {
        return new XmlElementHandler("city") {
            @Override
            public void onStartElement() {
                city = new FilterCityModel();
                city.setCityId(getLongAttribute("id"));
            }

            @Override
            public void onText(String chars) {
                if (chars != null) {
                    chars = chars.trim();
                    city.setName(chars);
                }
            }

            @Override
            public void onEndElement() {
                country.addCity(city);
            }
        };
    }
}

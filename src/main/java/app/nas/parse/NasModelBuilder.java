/*
 * Builds a NasModel from a nas XML document by registering a tree of element handlers: nas, then
 * country, network and number, with leaf handlers for the text fields of a number. Four fields
 * hold the element currently open at each level. A start event creates a fresh object and fills it
 * from attributes. The matching end event attaches it to its open parent and clears the field.
 * Leaf text always goes to the innermost open number, so documents must keep this nesting.
 */
package app.nas.parse;

import app.xml.XmlElementHandler;

import com.sellalin.nas.model.NasCountryModel;
import com.sellalin.nas.model.NasModel;
import com.sellalin.nas.model.NasNetworkModel;
import com.sellalin.nas.model.NasNumberModel;

public class NasModelBuilder extends XmlElementHandler {

    /**
     * Target model; it is reset whenever the root element starts, and countries are added to it as
     * each one closes.
     */
    private NasModel model = null;

    /**
     * The element open at this level, or null between elements; child handlers attach their
     * objects to it.
     */
    private NasCountryModel country = null;

    private NasNetworkModel network = null;

    private NasNumberModel number = null;

    public NasModelBuilder(final NasModel model) {

        // The root handler matches elements named nas; all other handlers are reached only through
        // the children registered below.
        super("nas");

        this.model = model;

        XmlElementHandler country = new XmlElementHandler("country") {
            @Override
            public void onEndElement() {

                // The country is added only at its end event, after its networks were attached,
                // and the field is then cleared for the next one.
                NasModelBuilder.this.model.addNasCountry(NasModelBuilder.this.country);

                NasModelBuilder.this.country = null;
            }

            @Override
            public void onStartElement() {

                NasModelBuilder.this.country = new NasCountryModel();
                // Both values come from attributes on the start tag, so they are set before any
                // child element runs.
                NasModelBuilder.this.country.setCountryCode(getStringAttribute("code"));
                NasModelBuilder.this.country.setNetworkSelection(getBooleanAttribute("network-selection"));

                String message = "COUNTRY_CODE: " + NasModelBuilder.this.country.getCountryCode();
            }
        };

        XmlElementHandler network = new XmlElementHandler("network") {
            @Override
            public void onEndElement() {
                String message = "Network Added: " + NasModelBuilder.this.network.getNetworkName();

                // Needs an open country: a network element outside a country finds the country
                // field null and throws a NullPointerException.
                NasModelBuilder.this.country.addNetwork(NasModelBuilder.this.network);

                NasModelBuilder.this.network = null;
            }

            @Override
            public void onStartElement() {

                NasModelBuilder.this.network = new NasNetworkModel();
                NasModelBuilder.this.network.setNetworkName(getStringAttribute("name"));
            }
        };
        country.addChild(network);

        XmlElementHandler number = new XmlElementHandler("number") {
            @Override
            public void onEndElement() {
                // Same rule one level down: a number outside a network finds the network field
                // null and throws.
                NasModelBuilder.this.network.addNumber(NasModelBuilder.this.number);

                NasModelBuilder.this.number = null;
            }

            @Override
            public void onStartElement() {

                NasModelBuilder.this.number = new NasNumberModel();
                NasModelBuilder.this.number.setNumberCode(getStringAttribute("code"));
                NasModelBuilder.this.number.setIsSMS(getBooleanAttribute("is_sms"));
            }
        };
        network.addChild(number);

        XmlElementHandler dial = new XmlElementHandler("dial") {
            @Override
            public void onText(String text) {

                // Each leaf handler writes its text onto the open number; if the leaf appears
                // outside a number, that field is null and the call throws.
                NasModelBuilder.this.number.setDial(text);
            }
        };
        number.addChild(dial);

        XmlElementHandler shortCode = new XmlElementHandler("shortcode") {
            @Override
            public void onText(String text) {

                NasModelBuilder.this.number.setShortcode(text);
            }
        };
        number.addChild(shortCode);

        XmlElementHandler keyword = new XmlElementHandler("keyword") {
            @Override
            public void onText(String text) {

                NasModelBuilder.this.number.setKeyword(text);
            }
        };
        number.addChild(keyword);

        XmlElementHandler cost = new XmlElementHandler("cost") {
            @Override
            public void onText(String text) {

                NasModelBuilder.this.number.setCost(text);
            }
        };
        number.addChild(cost);

        XmlElementHandler prePaidCurrency = new XmlElementHandler("pre_currency") {
            @Override
            public void onText(String text) {

                NasModelBuilder.this.number.setPreCurrency(text);
            }
        };
        number.addChild(prePaidCurrency);

        XmlElementHandler postPaidCurrency = new XmlElementHandler("post_currency") {
            @Override
            public void onText(String text) {

                NasModelBuilder.this.number.setPostCurrency(text);
            }
        };
        number.addChild(postPaidCurrency);

        XmlElementHandler rate = new XmlElementHandler("rate") {
            @Override
            public void onText(String text) {

                NasModelBuilder.this.number.setRate(text);
            }
        };
        number.addChild(rate);

        XmlElementHandler tariff = new XmlElementHandler("tariff") {
            @Override
            public void onText(String text) {

                NasModelBuilder.this.number.setTariff(text);
            }
        };
        number.addChild(tariff);

        // Only country hangs off the root, so the recognised paths run nas, country, network,
        // number, then the leaf fields.
        addChild(country);
    }

    @Override
    public void onStartElement() {

        // Runs at each root start, so a model reused for another document starts from a reset
        // state.
        this.model.reset();
    }

    /**
     * Nothing left to do at the root end, because each country was already added to the model when
     * it closed.
     */
    @Override
    public void onEndElement() {

    }

}

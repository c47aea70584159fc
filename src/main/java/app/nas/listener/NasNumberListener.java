/*
 * Receives number entries with their country, operator, title and network flags; it also takes a
 * NasCallback and can open the points or login views.
 */
package app.nas.listener;

import com.sellalin.nas.model.NasNumberModel;

public interface NasNumberListener {

    void setCallback(NasCallback listener);

    void addNumber(NasNumberModel number, String country, String operator, String title,
                   boolean hasMultipleNetworks, boolean isDefaultOperator);

    void updateNumber(NasNumberModel model, String country, String operator, String title,
                      boolean hasMultipleNetworks, boolean isDefaultOperator);

    void openBuyPoints();

    void openLogin();

}

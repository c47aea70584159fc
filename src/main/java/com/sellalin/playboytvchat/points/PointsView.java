/*
 * Callbacks the points presenter drives: the host activity for requests and UI threading, plus
 * login prompts, product lists, prices and balance.
 */
package com.sellalin.playboytvchat.points;

import android.app.Activity;

import com.sellalin.playboytvchat.base.ErrorView;
import com.sellalin.playboytvchat.model.ProductIAPModel;

import java.util.List;

public interface PointsView extends ErrorView {

    Activity getHostActivity();

    void showLoginRequired();

    void showProducts(List<ProductIAPModel> products);

    void showProductPrices(List<ProductIAPModel> products);

    void setPointsText(int balance);
}

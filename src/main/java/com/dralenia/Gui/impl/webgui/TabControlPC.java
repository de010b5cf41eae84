/*
 * Mirrors the shared tab model onto the desktop window. Each override first lets TabControl update
 * its own state, then, if FxApp.app is set, repeats the change in the window and returns the
 * model's tab. A normal tab is added and selected, while a shadow tab is only added. Without a
 * window, only the model changes.
 */
package com.dralenia.Gui.impl.webgui;

import com.dralenia.env.Tab;
import com.dralenia.env.TabControl;
import com.dralenia.env.WebGuiPrototype;

public class TabControlPC extends TabControl {

    public TabControlPC(WebGuiPrototype webGui) {
        super(webGui);
    }

    public FxApp getFrame() {
        return FxApp.app;
    }

    @Override
    public Tab addTab(String url) {
        Tab tab = super.addTab(url);
        if (getFrame() != null)
            getFrame().addAndSelectTab(tab);
        return tab;
    }

    @Override
    public Tab addShadowTab(String url) {
        Tab tab = super.addShadowTab(url);
        if (getFrame() != null)
            getFrame().addTab(tab);
        return tab;
    }

    @Override
    public Tab selectTab(String index) {
        Tab tab = super.selectTab(index);
        if (getFrame() != null)
            getFrame().selectTab(tab);
        return tab;
    }

    @Override
    public Tab closeTab(String index) {
        Tab tab = super.closeTab(index);
        if (getFrame() != null)
            getFrame().closeTab(tab);
        return tab;
    }

}

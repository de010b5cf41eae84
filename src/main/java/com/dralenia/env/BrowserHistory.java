/*
 * Plain holder for one history entry: URL, title, vertical offset, icon and a confirmed flag that
 * starts true. toString returns only the URL, so it gives null when no URL was set.
 */
package com.dralenia.env;

/**
 * Instance of this object represents history item of AuthPoint
 */
public class BrowserHistory {

    private String url;
    private String title;
    /**
     * Integer rather than int, so null means no offset was set.
     */
    private Integer yOffset;
    private String icon;
    private boolean confimred = true;

    public String getUrl() {
        return url;
    }

    public void setUrl(String x) {
        this.url = x;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String x) {
        this.title = x;
    }

    public Integer getyOffset() {
        return yOffset;
    }

    public void setyOffset(Integer x) {
        this.yOffset = x;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String x) {
        this.icon = x;
    }

    public boolean isConfimred() {
        return confimred;
    }

    public void setConfimred(boolean confimred) {
        this.confimred = confimred;
    }

    @Override
    public String toString() {
        return url;
    }

}

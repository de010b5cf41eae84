package com.dralenia.env;

/**
 * Result of processing a control or content URL: the action type (null when unset) and the URL
 * it applies to.
 */
public class WebGuiAction
{
    private WebGuiActionType actionType;
    private String url;
    private String xUrl;

    public WebGuiAction()
    {
    }

    public WebGuiActionType getActionType()
    {
        return actionType;
    }

    public void setActionType(WebGuiActionType actionType)
    {
        this.actionType = actionType;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getXUrl()
    {
        return xUrl;
    }

    public void setXUrl(String xUrl)
    {
        this.xUrl = xUrl;
    }
}

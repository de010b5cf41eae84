package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One action of a server command, chosen when a page URL matches the url regex. The keys are the
 * field names, so the Gson form of a command (WebGuiPC.processUserCommands) reads back through
 * unmap. The transient fields are run-time state: they are neither stored nor sent, so a cached
 * script holding the user's values never leaves the process.
 */
public class ServerMethod implements Mapable
{
    /**
     * Custom element indexes of the auto-login script: login, password and button.
     */
    private static final int LOGIN = 0;
    private static final int PASSWORD = 1;
    private static final int BUTTON = 2;

    private String url;
    private CommandType type = CommandType.NONE;
    private String script;
    private String urlCheck;
    private String urlRedirect;
    private long sessionTime;
    /**
     * Captured elements of a user command: the value of the attribute customAttr[i] of element i.
     */
    private List<String> customEl;
    private List<String> customAttr;
    /**
     * Preauth state: 1 while the redirect runs, 2 once it has finished.
     */
    private transient int level;
    private transient long sessionExpiration;
    /**
     * The script with the {name} placeholders filled.
     */
    private transient String cachedScript;
    private transient long cachedScriptTime;

    public ServerMethod()
    {
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public CommandType getType()
    {
        return type;
    }

    public void setType(CommandType type)
    {
        this.type = type;
    }

    public String getScript()
    {
        return script;
    }

    public String getUrlCheck()
    {
        return urlCheck;
    }

    public String getUrlRedirect()
    {
        return urlRedirect;
    }

    public long getSessionTime()
    {
        return sessionTime;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setSessionExpiration(long sessionExpiration)
    {
        this.sessionExpiration = sessionExpiration;
    }

    public String getCachedScript()
    {
        return cachedScript;
    }

    public void setCachedScript(String cachedScript)
    {
        this.cachedScript = cachedScript;
    }

    public long getCachedScriptTime()
    {
        return cachedScriptTime;
    }

    public void setCachedScriptTime(long cachedScriptTime)
    {
        this.cachedScriptTime = cachedScriptTime;
    }

    /**
     * A time of 0 lets the cached script be reused (WebGuiPrototype.readProviderValues).
     */
    public void resetCachedScriptTime()
    {
        this.cachedScriptTime = 0;
    }

    public List<String> getCustomEl()
    {
        return customEl;
    }

    public List<String> getCustomAttr()
    {
        return customAttr;
    }

    /**
     * Starts a user command: login, password and button not captured yet.
     */
    public void initCustomScript()
    {
        customEl = new ArrayList<String>();
        customAttr = new ArrayList<String>();
        for (int i = LOGIN; i <= BUTTON; i++)
        {
            customEl.add("");
            customAttr.add("");
        }
    }

    /**
     * Stores a captured element: its id (attr null), its name (attr "name") or its type (attr
     * "type", value "submit").
     */
    public void setCustomScript(int index, String elementId, String attr)
    {
        customEl.set(index, elementId);
        customAttr.set(index, attr == null ? "id" : attr);
    }

    /**
     * Builds the login script from the captured elements: fills login and password with the
     * placeholders {login} and {password} (the variables of the user command, replaced by the
     * stored values before the script runs) and clicks the button. Elements not captured are
     * left out.
     */
    public void processCustomScript()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(function(){var e;");
        appendCustomElement(sb, LOGIN, "e.value='{login}';e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));");
        appendCustomElement(sb, PASSWORD, "e.value='{password}';e.dispatchEvent(new Event('input',{bubbles:true}));e.dispatchEvent(new Event('change',{bubbles:true}));");
        appendCustomElement(sb, BUTTON, "e.click();");
        sb.append("})();");
        script = sb.toString();
    }

    private void appendCustomElement(StringBuilder sb, int index, String action)
    {
        String element = customEl.get(index);
        if (element == null || "".equals(element))
        {
            return;
        }
        sb.append("e=document.querySelector('[" + customAttr.get(index) + "=\"" + element + "\"]');");
        sb.append("if(e){" + action + "}");
    }

    @Override
    public void map(MappedObject m)
    {
        m.add("url", url);
        // The raw field is written, so a null type leaves the key out; unmap reads it as NONE.
        if (type != null)
            m.add("type", type.name());
        m.add("script", script);
        m.add("urlCheck", urlCheck);
        m.add("urlRedirect", urlRedirect);
        m.add("sessionTime", sessionTime);
        m.add("customEl", customEl);
        m.add("customAttr", customAttr);
    }

    @Override
    public void unmap(MappedObject m)
    {
        url = m.getString("url", null);
        type = CommandType.create(m.getString("type", null));
        script = m.getString("script", null);
        urlCheck = m.getString("urlCheck", null);
        urlRedirect = m.getString("urlRedirect", null);
        sessionTime = m.getLong("sessionTime", 0);
        customEl = m.getList("customEl", String.class, null);
        customAttr = m.getList("customAttr", String.class, null);
    }
}

/*
 * Describes one server-defined control and maps it through MappedObject: name, display name,
 * groups, type, URL, method and variable objects, security, certificate, icon, version and a
 * disabled flag. map and unmap use the same keys, but the spid is neither written nor read, so it
 * exists only in memory. The type is stored as the enum name and rebuilt through
 * ControlType.create, and getType answers BROWSER when the field is null.
 */
package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.util.List;

public class ServerCommand implements Mapable
{
    private String spid;
    private String name;
    private String displayName;
    private List<String> groups;
    /**
     * New commands start as browser controls until setType or unmap changes the type.
     */
    private ControlType type = ControlType.BROWSER;
    private String url;
    private ServerMethods methods;
    private ServerVars variables;
    private int security;
    private String certificate;
    private String icon;
    private int version;
    private boolean disabled = false;

    public ServerCommand()
    {
    }

    public String getSpid()
    {
        return spid;
    }

    public void setSpid(String spid)
    {
        this.spid = spid;
    }

    public String getName()
    {
        // A USER control reports its type name instead of the stored name, so every USER command
        // has the same name when ServerCommands matches entries.
        if(type==ControlType.USER)
        {
            // User controls are named by their type
            return type.name();
        }
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public ControlType getType()
    {
        // The field can be null through setType(null) or through unmap, and callers then see
        // BROWSER.
        if(type==null)
        {
            return ControlType.BROWSER;
        }
        return type;
    }

    public void setType(ControlType type)
    {
        this.type = type;
    }

    public List<String> getGroups()
    {
        return groups;
    }

    public void setGroups(List<String> groups)
    {
        this.groups = groups;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public ServerMethods getMethods()
    {
        return methods;
    }

    public void setMethods(ServerMethods methods)
    {
        this.methods = methods;
    }

    public ServerVars getVariables()
    {
        return variables;
    }

    public void setVariables(ServerVars variables)
    {
        this.variables = variables;
    }

    public int getSecurity()
    {
        return security;
    }

    public void setSecurity(int security)
    {
        this.security = security;
    }

    public String getCertificate()
    {
        return certificate;
    }

    public void setCertificate(String certificate)
    {
        this.certificate = certificate;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    @Override
    public void map(MappedObject m)
    {
        m.add("name", name);
        m.add("displayName", displayName);
        // A null type leaves out the key, and unmap then passes null to ControlType.create.
        if(type!=null)
            m.add("type", type.name());
        m.add("groups", groups);
        m.add("url", url);
        m.add("methods", methods);
        m.add("variables", variables);
        m.add("security", security);
        m.add("certificate", certificate);
        m.add("icon", icon);
        m.add("version", version);
        m.add("disabled", disabled);
    }

    @Override
    public void unmap(MappedObject m)
    {
        // Missing keys fall back to null, 0 or false; reading order differs from map but uses the
        // same keys.
        name = m.getString("name", null);
        displayName = m.getString("displayName", null);
        type = ControlType.create(m.getString("type", null));
        groups = m.getList("groups", String.class, null);
        url = m.getString("url", null);
        security = m.getInt("security", 0);
        methods = m.getObject("methods", ServerMethods.class, null);
        variables = m.getObject("variables", ServerVars.class, null);
        certificate = m.getString("certificate", null);
        icon = m.getString("icon", null);
        version = m.getInt("version", 0);
        disabled = m.getBoolean("disabled", false);
    }
}

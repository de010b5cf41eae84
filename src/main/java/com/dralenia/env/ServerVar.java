package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

/**
 * Named variable of a server command. text is its label; value is filled in the stored copy
 * (the serialized ServerVars of a browser variable) and replaces {name} in the login scripts.
 */
public class ServerVar implements Mapable
{
    private String name;
    private String text;
    private String value;

    public ServerVar()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public void map(MappedObject m)
    {
        m.add("name", name);
        m.add("text", text);
        m.add("value", value);
    }

    @Override
    public void unmap(MappedObject m)
    {
        name = m.getString("name", null);
        text = m.getString("text", null);
        value = m.getString("value", null);
    }
}

package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods of a server command. The key is the field name, so the Gson form of a command
 * (WebGuiPC.processUserCommands) reads back through unmap.
 */
public class ServerMethods implements Mapable
{
    private List<ServerMethod> list = new ArrayList<ServerMethod>();

    public ServerMethods()
    {
    }

    public List<ServerMethod> getList()
    {
        return list;
    }

    @Override
    public void map(MappedObject m)
    {
        m.add("list", list);
    }

    @Override
    public void unmap(MappedObject m)
    {
        list = m.getList("list", ServerMethod.class, new ArrayList<ServerMethod>());
    }
}

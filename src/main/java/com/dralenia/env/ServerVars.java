package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Variables of a server command. The key is the field name, so the Gson form of a command
 * (WebGuiPC.processUserCommands) reads back through unmap.
 */
public class ServerVars implements Mapable
{
    private List<ServerVar> list = new ArrayList<ServerVar>();

    public ServerVars()
    {
    }

    public List<ServerVar> getList()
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
        list = m.getList("list", ServerVar.class, new ArrayList<ServerVar>());
    }
}

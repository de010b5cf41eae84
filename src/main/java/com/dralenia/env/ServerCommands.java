/*
 * Keeps an ordered list of server commands stored under a single mapped key. insertOrUpdate
 * replaces the first entry whose getName equals the new one's, or else appends it, so the list
 * stays in insertion order.
 */
package com.dralenia.env;

import com.dralenia.mapping.Mapable;
import com.dralenia.mapping.MappedObject;

import java.util.ArrayList;
import java.util.List;

public class ServerCommands implements Mapable {
    private ArrayList<ServerCommand> serverCommands = new ArrayList<>();

    public ServerCommands() {
    }

    public ArrayList<ServerCommand> getServerCommands() {
        return serverCommands;
    }

    @Override
    public void map(MappedObject m) {
        m.add("serverCommands", serverCommands);
    }

    @Override
    public void unmap(MappedObject m) {
        // The current list is the default when the key is missing, and its entries are copied into
        // a new ArrayList, so a missing key keeps the old commands and a null result leaves the
        // list empty.
        List<ServerCommand> tmp = m.getList("serverCommands", ServerCommand.class, serverCommands);
        serverCommands = new ArrayList<>();
        if (null != tmp) {
            for (ServerCommand cmd : tmp) {
                serverCommands.add(cmd);
            }
        }
    }

    public void insertOrUpdate(ServerCommand cmd) {
        int i = 0;
        // Example: with [A, B], inserting a new B replaces index 1, while inserting C appends it
        // as index 2.
        for (ServerCommand x : serverCommands) {
            if (x.getName().equals(cmd.getName())) {
                serverCommands.set(i, cmd);
                return;
            }
            i++;
        }
        serverCommands.add(cmd);
    }
}

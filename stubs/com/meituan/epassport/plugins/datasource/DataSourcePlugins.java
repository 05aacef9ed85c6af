// Stand-in for the EPassport SDK's data-source plugin: keeps the accounts added on this device in memory.
package com.meituan.epassport.plugins.datasource;

import com.meituan.epassport.modules.login.model.User;

import java.util.ArrayList;
import java.util.List;

public class DataSourcePlugins {

    private static final DataSourcePlugins INSTANCE = new DataSourcePlugins();

    private final List<User> accounts = new ArrayList<>();

    public static DataSourcePlugins getInstance() {
        return INSTANCE;
    }

    /** Adds the account; false when there is none to add. */
    public synchronized boolean addAccount(User user) {
        if (user == null) {
            return false;
        }
        accounts.add(user);
        return true;
    }
}

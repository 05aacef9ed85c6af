/*
 * Accounts keyed by username and read back as User objects. add and update each accept either a
 * TokenBaseModel or a User, so a token response can be stored without first building a User.
 */
package com.meituan.epassport.base.datastore;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import java.util.Map;

public interface IRelatedAccountStore extends IDataStore {

    void addAccount(String username, TokenBaseModel model);

    void addAccount(String username, User user);

    User getAccount(String username);

    void updateAccount(String username, TokenBaseModel model);

    void updateAccount(String username, User user);

    void removeAccount(String username);

    int count();

    Map<String, User> getAllAccounts();
}

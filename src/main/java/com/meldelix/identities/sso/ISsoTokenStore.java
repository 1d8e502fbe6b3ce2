/*
 * Contract for keeping SSO tokens, one per user account id.
 */
package com.meldelix.identities.sso;

import java.util.Collection;

public interface ISsoTokenStore
{
    Collection<SsoTokenInfo> get();

    void save(SsoTokenInfo token);

    void delete(long userId);

    void deleteAll();
}

/*
 * Persists SSO tokens in a private SharedPreferences file, keyed by the decimal user id with the
 * raw token JSON as the value. Saving for an id that is already present replaces the earlier
 * token, so the store holds at most one token per user, and delete removes a user's entry by the
 * same key.
 */
package com.meldelix.identities.sso;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;

public class SsoTokenStoreSharedPreferences implements ISsoTokenStore
{
    private final SharedPreferences preferences;

    public SsoTokenStoreSharedPreferences(Context context)
    {
        this.preferences = context.getSharedPreferences("sso_tokens", Context.MODE_PRIVATE);
    }

    @Override
    public Collection<SsoTokenInfo> get()
    {
        Collection<SsoTokenInfo> tokens = new ArrayList<>();
        // Every entry in the file is cast to String and reparsed, so a single value that is not
        // valid token JSON makes the whole call throw.
        for (Object json : this.preferences.getAll().values()) {
            tokens.add(SsoTokenInfo.Parse((String) json));
        }
        return tokens;
    }

    @Override
    public void save(SsoTokenInfo token)
    {
        // The key comes from the parsed id and the value from the original JSON text, so reading
        // it back with Parse restores the same id.
        this.preferences.edit().putString(String.valueOf(token.userAccount.id), token.toString()).apply();
    }

    @Override
    public void delete(long userId)
    {
        this.preferences.edit().remove(String.valueOf(userId)).apply();
    }

    @Override
    public void deleteAll()
    {
        // apply commits asynchronously to disk, but the in-memory preferences reflect the change
        // immediately.
        this.preferences.edit().clear().apply();
    }
}

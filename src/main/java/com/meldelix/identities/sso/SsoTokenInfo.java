/*
 * Wraps a raw SSO token JSON string, keeping it verbatim as its string form and pulling out only
 * the user account id.
 */
package com.meldelix.identities.sso;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoTokenInfo
{
    public static class UserAccount
    {
        public long id;
    }

    public final UserAccount userAccount = new UserAccount();

    private String json;

    public static SsoTokenInfo Parse(String json)
    {
        try {
            SsoTokenInfo token = new SsoTokenInfo();
            token.json = json;
            // Only userAccount.id is read; a missing key, a non-object or a non-numeric id raises
            // JSONException, which is rethrown as IllegalArgumentException.
            token.userAccount.id = new JSONObject(json).getJSONObject("userAccount").getLong("id");
            return token;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString()
    {
        return this.json;
    }
}

package com.meldelix.identities.sso;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

public class SsoTokenContentProvider extends ContentProvider
{
    /**
     * Match codes returned by uriMatcher: 1 for the bare tokens path, 2 for tokens/# where # is a
     * numeric segment, as in tokens/42.
     */
    private static final int MATCH_CODE_TOKEN = 1;
    private static final int MATCH_CODE_TOKEN_INDEX = 2;

    private Uri baseUri;
    private UriMatcher uriMatcher;
    private ISsoTokenStore ssoTokenStore;

    @Override
    public boolean onCreate()
    {
        Context context = this.getContext();
        // Returning false reports that the provider failed to start, because it has no context to
        // read the package name from.
        if (context == null) {
            return false;
        }

        context = this.getContext().getApplicationContext();
        if (context == null) {
            return false;
        }

        String packageName = context.getPackageName();
        this.baseUri = Uri.parse("content://" + packageName + "/tokens");

        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.uriMatcher.addURI(packageName, "tokens", MATCH_CODE_TOKEN);
        // The # wildcard matches only digits, so tokens/abc gets NO_MATCH and reaches the default
        // branch, which throws.
        this.uriMatcher.addURI(packageName, "tokens/#", MATCH_CODE_TOKEN_INDEX);

        this.ssoTokenStore = new SsoTokenStoreSharedPreferences(getContext());

        return true;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder)
    {
        switch (this.uriMatcher.match(uri))
        {
            case MATCH_CODE_TOKEN:
            {
                // Each row holds one token serialized with toString under the single column token;
                // an empty store yields a cursor with no rows.
                MatrixCursor cursor = new MatrixCursor(new String[] {"token"});

                Collection<SsoTokenInfo> tokens = this.ssoTokenStore.get();
                for (SsoTokenInfo token : tokens) {
                    cursor.addRow(new Object[]{ token.toString() });
                }

                return cursor;
            }

            case MATCH_CODE_TOKEN_INDEX:
            {
                // The id is parsed, but querying a single token is not supported.
                long userId = Long.parseLong(uri.getPathSegments().get(1));
            }

            default:
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values)
    {
        switch (this.uriMatcher.match(uri))
        {
            // Both match codes save the token the same way, and any id in a tokens/# URI is
            // ignored. The returned URI takes the parsed token's user account id instead, so
            // account 42 gives tokens/42.
            case MATCH_CODE_TOKEN:
            {
                SsoTokenInfo token = SsoTokenInfo.Parse(values.getAsString("token"));
                this.ssoTokenStore.save(token);

                return this.baseUri.buildUpon().appendPath(String.valueOf(token.userAccount.id)).build();
            }

            case MATCH_CODE_TOKEN_INDEX:
            {
                SsoTokenInfo token = SsoTokenInfo.Parse(values.getAsString("token"));
                this.ssoTokenStore.save(token);

                return this.baseUri.buildUpon().appendPath(String.valueOf(token.userAccount.id)).build();
            }

            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        switch (this.uriMatcher.match(uri))
        {
            case MATCH_CODE_TOKEN:
            {
                // The count is read before deleteAll so that the caller learns how many tokens
                // were removed.
                int count = this.ssoTokenStore.get().size();
                this.ssoTokenStore.deleteAll();
                return count;
            }

            case MATCH_CODE_TOKEN_INDEX:
            {
                // Segment 0 is tokens and segment 1 is the user id. The matcher has already
                // checked that it is digits, but a digit string beyond the long range still throws
                // NumberFormatException.
                long userId = Long.parseLong(uri.getPathSegments().get(1));
                this.ssoTokenStore.delete(userId);
                return 1;
            }

            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri)
    {
        // Every URI, matched or not, reports the same JSON MIME type.
        return "application/json";
    }
}

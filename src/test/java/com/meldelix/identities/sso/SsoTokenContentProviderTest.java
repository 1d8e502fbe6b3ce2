/*
 * Runs under Robolectric against the app's tokens content provider through a ContentResolver. It
 * checks that inserts keep one token per user id, that deletes remove one token or all of them,
 * and that malformed requests are refused. State is observed only through a query on the
 * collection URI. A final test checks that the app's network security config trusts user-installed
 * certificates.
 */
package com.meldelix.identities.sso;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import com.meldelix.unitytech.charlesproxy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SsoTokenContentProviderTest
{
    /**
     * Collection URI; appending a user id, as in tokens/7, addresses a single token.
     */
    private static final Uri TOKENS = Uri.parse("content://com.meldelix.unitytech.charlesproxy/tokens");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static String json(long id)
    {
        // The extra k field repeats the id, so json(7) differs from a bare token for id 7 and a
        // replacement is visible in query results.
        return "{\"userAccount\":{\"id\":" + id + "},\"k\":" + id + "}";
    }

    private Uri insert(Uri uri, String json)
    {
        ContentValues values = new ContentValues();
        values.put("token", json);
        return resolver.insert(uri, values);
    }

    private List<String> tokens()
    {
        List<String> tokens = new ArrayList<>();
        try (Cursor cursor = resolver.query(TOKENS, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Only column 0 is read, expected to hold the raw token JSON.
                tokens.add(cursor.getString(0));
            }
        }
        return tokens;
    }

    @Test
    public void insertSavesOneTokenPerUser()
    {
        // The first insert for id 7 on the collection URI returns tokens/7. Inserting json(7) on
        // tokens/7 then replaces it, so the query returns only the second string.
        assertEquals(Uri.withAppendedPath(TOKENS, "7"), insert(TOKENS, "{\"userAccount\":{\"id\":7}}"));
        assertEquals(Uri.withAppendedPath(TOKENS, "7"), insert(Uri.withAppendedPath(TOKENS, "7"), json(7)));
        assertEquals(List.of(json(7)), tokens());
    }

    @Test
    public void deleteOneThenAll()
    {
        insert(TOKENS, json(1));
        insert(TOKENS, json(2));
        insert(TOKENS, json(3));
        // Deleting tokens/1 leaves ids 2 and 3, and the collection-wide delete then reports the 2
        // rows it removed.
        resolver.delete(Uri.withAppendedPath(TOKENS, "1"), null, null);
        assertEquals(List.of(json(2), json(3)), tokens());
        assertEquals(2, resolver.delete(TOKENS, null, null));
        assertEquals(List.of(), tokens());
    }

    @Test
    public void refusals()
    {
        // Querying an item URI, inserting under a non-numeric id, and inserting text that is not
        // JSON all throw IllegalArgumentException; update is unsupported.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.withAppendedPath(TOKENS, "1"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> insert(Uri.withAppendedPath(TOKENS, "x"), json(1)));
        assertThrows(IllegalArgumentException.class, () -> insert(TOKENS, "not json"));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(TOKENS, null, null, null));
    }

    @Test
    public void appTrustsUserCertificates() throws Exception
    {
        assertEquals(R.xml.network_security_config, RuntimeEnvironment.getApplication().getApplicationInfo().networkSecurityConfigRes);
        XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.network_security_config);
        // Steps through the XML until some element carries src="user"; reaching the end of the
        // document first fails the test.
        while (!"user".equals(xml.getAttributeValue(null, "src"))) {
            assertNotEquals(XmlResourceParser.END_DOCUMENT, xml.next());
        }
    }
}

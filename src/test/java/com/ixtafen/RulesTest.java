/*
 * Robolectric checks of small rules. Utils conversions fall back to -1 on bad input, and dates
 * format in the default time zone. Preferences returns the caller's default when the store is
 * empty, and stored values read back.
 */
package com.ixtafen;

import android.content.Context;

import com.ixtafen.helper.Preferences;
import com.ixtafen.model.FilterItem;
import com.ixtafen.model.Setting;
import com.ixtafen.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void conversionsFallBackToMinusOneAndDatesFormatInLocalTime() {
        assertEquals(12, Utils.convertStringToInt("12"));
        // "1.5" is not an integer, so it gets -1, the same fallback as null or text in the other
        // conversions.
        assertEquals(-1, Utils.convertStringToInt("1.5"));
        assertEquals(-1L, Utils.convertStringToLong(null));
        assertEquals(2.5, Utils.convertStringToDouble("2.5"), 0);
        assertEquals(-1.0, Utils.convertStringToDouble("n/a"), 0);

        // Fixing the default zone makes the expected string independent of the machine the test
        // runs on.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        assertEquals("Dec 06, 2025 05:46 AM", Utils.formatDate("1765021560000"));
        // Input that cannot be read as a number formats as an empty string rather than throwing.
        assertEquals("", Utils.formatDate("not a date"));
    }

    @Test
    public void anEmptyStoreGivesBackTheDefaultsAndAStoredValueReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        // A separate file named "rules" keeps these reads free of anything stored in the app's own
        // file.
        Preferences preferences = new Preferences(context, "rules");
        ArrayList<FilterItem> items = new ArrayList<>();
        ArrayList<Setting> settings = new ArrayList<>();
        assertEquals("d", preferences.getValueFromPreference("ANDROID_ID", "d"));
        assertTrue(preferences.getValueFromPreference("isToken", true));
        assertEquals(null, preferences.getValueFromPreference("USER", (User) null));
        // assertSame shows that the default instance itself is returned when nothing is stored.
        assertSame(items, preferences.getValueFromPreference(items));
        assertSame(settings, preferences.getSettingValueFromPreference(settings));

        User user = new User();
        user.userId = "42";
        preferences.saveValueIntoPreference("USER", user);
        // The user goes in as JSON and comes back as a new User with the same id.
        assertEquals("42", preferences.getValueFromPreference("USER", (User) null).userId);
        new Preferences(context, context.getPackageName()).savePreference("ANDROID_ID", "abc");
        // getDeviceId returns the value stored under "ANDROID_ID" in the package-named file.
        assertEquals("abc", Utils.getDeviceId(context));
    }
}

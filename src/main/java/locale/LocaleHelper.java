/*
 * Builds a configuration context with one forced locale and also makes it the process-wide default
 * Locale.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

/** Gives an activity a base context whose resources speak the chosen language, in the device's country. */
public class LocaleHelper {
    public static Context wrap(Context base, Locale locale) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // Language comes from the choice and country from the device's first locale, so choosing
        // de on an en_US device gives de_US.
        locale = new Locale(locale.getLanguage(), config.getLocales().get(0).getCountry());
        Locale.setDefault(locale);
        config.setLocales(new LocaleList(locale));
        return base.createConfigurationContext(config);
    }
}

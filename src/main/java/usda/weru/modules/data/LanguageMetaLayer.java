/*
 * Supplies language profiles from the model/language folder under the working directory, choosing
 * the default profile from the JVM default locale. Only subfolders holding profile.properties
 * become profiles, and each profile's locale is read from its folder name.
 */
package usda.weru.modules.data;

import java.io.File;
import java.util.Locale;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import usda.weru.spi.data.ProfileMetaProvider;

public class LanguageMetaLayer extends ProfileMetaProvider {

    private static LanguageMetaLayer c_default;
    
    public LanguageMetaLayer() {
        FileObject root = FileUtil.toFileObject(new File("model/language/").getAbsoluteFile());
        setRoot(root);
    }
    
    public static synchronized LanguageMetaLayer getDefault() {
        if (c_default == null)
            c_default = new LanguageMetaLayer();
        return c_default;
    }

    @Override
    protected String defaultProfileName () {
        // Returns null when no form of the default locale matches a profile.
        Profile profile = findProfile(Locale.getDefault());
        if (profile != null)
            return profile.getName();
        return null;
    }

    @Override
    public String getName() {
        return "language";
    }

    private Profile findProfile (Locale locale) {
        // For the locale en_US with no variant, the names tried are "en_US_", "en_US" and "en", in
        // that order; the empty variant leaves a trailing underscore in the first name.
        String[] names = new String[3];

        // find different combinations of the locale to try in order
        // LANG_COUNTRY_VARIANT, LANG_COUNTRY, LANG
        names[0] = locale.getLanguage() + "_" + locale.getCountry() + "_" + locale.getVariant();
        names[1] = locale.getLanguage() + "_" + locale.getCountry();
        names[2] = locale.getLanguage();

        // Try each combination as a profile; break and return on first match
        Profile profile = null;
        for (String name : names) {
            profile = getProfile(name);
            if (profile != null)
                break;
        }
        return profile;
    }

    private Locale findLocale (String name) {
        // The folder name is split on underscores into language, country and variant, so "en_US"
        // gives Locale("en", "US"); a name with more than three parts gives null.
        String[] parts = name.split("_");

        Locale locale = null;
        switch(parts.length) {
            case 1:
                locale = new Locale(parts[0]);
                break;
            case 2:
                locale = new Locale(parts[0], parts[1]);
                break;
            case 3:
                locale = new Locale(parts[0], parts[1], parts[2]);
                break;
            default:
                return null;
        }
        return locale;
    }

    @Override
    protected Profile createProfile (FileObject file) {
        if (file.isFolder() && file.getFileObject("profile.properties") != null)
            return new LanguageProfile(file);
        else
            return null;    
    }

    class LanguageProfile extends BasicProfile {

        private Locale c_locale;

        public LanguageProfile (FileObject file) {
            super(file);
        }

        public synchronized Locale getLocale () {
            // The locale is derived from the profile name on first use and then cached.
            if (c_locale == null)
                c_locale = findLocale(getName());
            return c_locale;
        }

        @Override
        public String getDisplayName() {
            // The display name follows the JVM default locale, e.g. "English (United States)" for
            // en_US under an English default.
            return getLocale().getDisplayName();
        }
    }
}

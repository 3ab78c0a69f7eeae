/*
 * MIDlet entry point. On its first start it reads application properties into static flags
 * (locales, upsell, more-games menu id, about title, version, client logo, cheat and in-game theme
 * sound), then creates the single game screen and hands it to ScreenManager. Later startApp calls
 * only tell the screen it is visible again. pauseApp and destroyApp forward to the same screen, so
 * both expect startApp to have run first. Locale setup runs in a fixed order: getLocales parses
 * the property, localeAltIds is sized to that list, getLocaleIds fills both id arrays, and
 * getLocaleCode maps a stored id to a code.
 */
package main;

import java.util.Vector;

import unnamed.GameEngine;
import unnamed.GameScreen2;
import unnamed.Layout;
import unnamed.ScreenManager;
import unnamed.AppMidlet;

public class GameMIDlet extends AppMidlet {

    /**
     * Set by the constructor to the most recently created instance. getInstance returns it, and
     * startApp reads properties through it.
     */
    public static GameMIDlet instance = null;
    public static boolean clientLogoEnabled;
    public static boolean cheatEnabled = false;
    public static boolean upsellEnabled = false;
    public static String moreGameName = null;
    public static boolean active = false;
    public static int moreGameMenuId = 0;
    /**
     * Parallel to locales: entry i holds the id for locale i, or 0 when that locale is not
     * recognised.
     */
    public static int[] localeIds;
    public static int[] localeAltIds;
    public static Vector locales;
    /**
     * Set only when exactly one locale is configured; otherwise null.
     */
    public static String singleLocale;
    public static String aboutGameTitle;
    public static String midletVersion;
    public static String midletVersionFallback;
    public static boolean ingameThemeSound = false;

    /**
     * Created on the first startApp and reused afterwards; null until then.
     */
    private GameEngine screen;
    /**
     * Parsed from the wap-type property, or 0 when that property is absent. Upsell requires the
     * value 2.
     */
    int wapType = 0;
    /**
     * True when the upsell-enabled property equals "true", ignoring case.
     */
    boolean upsellConfigured = false;
    public static String upsellUrl;

    public GameMIDlet() {
        instance = this;
    }

    public static GameMIDlet getInstance() {
        return instance;
    }

    /**
     * Fills ids[i] and localeAltIds[i] for each locale. The short and full forms give the same
     * pair, for example "fr" and "fr-FR". localeAltIds must already be at least locales.size()
     * long, as startApp arranges. Unrecognised locales leave 0 in both arrays.
     */
    public static int[] getLocaleIds() {
        int[] ids = new int[locales.size()];
        for (int i = 0; i < locales.size(); i++) {
            String locale = (String) locales.elementAt(i);
            if ((locale.equals("en-GB")) || (locale.equals("en"))) {
                ids[i] = 65;
                localeAltIds[i] = 71;
            } else if ((locale.equals("fr-FR")) || (locale.equals("fr"))) {
                ids[i] = 66;
                localeAltIds[i] = 72;
            } else if ((locale.equals("it-IT")) || (locale.equals("it"))) {
                ids[i] = 67;
                localeAltIds[i] = 73;
            } else if ((locale.equals("de-DE")) || (locale.equals("de"))) {
                ids[i] = 68;
                localeAltIds[i] = 74;
            } else if ((locale.equals("es-ES")) || (locale.equals("es"))) {
                ids[i] = 69;
                localeAltIds[i] = 75;
            } else if ((locale.equals("ptbr-PTBR")) || (locale.equals("ptbr"))) {
                ids[i] = 70;
                localeAltIds[i] = 76;
            }
        }
        return ids;
    }

    /**
     * Maps the id stored at indexID to a code. An id of 0 or any unlisted id falls back to the
     * same code as the first branch. indexID must be within localeIds.
     */
    public static int getLocaleCode(int indexID) {
        if (localeIds[indexID] == 65) {
            return 1025;
        }
        if (localeIds[indexID] == 66) {
            return 1026;
        }
        if (localeIds[indexID] == 69) {
            return 1030;
        }
        if (localeIds[indexID] == 68) {
            return 1027;
        }
        if (localeIds[indexID] == 67) {
            return 1028;
        }
        if (localeIds[indexID] == 70) {
            return 1029;
        }
        return 1025;
    }

    /**
     * Reads "Locale", then the prefixed alternate key. With neither present the list is just
     * "en-GB", and "multi" gives six short codes. Any other value is split on commas and trimmed,
     * so "en, fr ,de" gives en, fr, de, and a trailing comma as in "en," adds a final empty entry.
     */
    public Vector getLocales() {
        Vector vector = new Vector();
        String value = getInstance().getProperty("Locale");
        if (value == null) {
            value = getInstance().getProperty("Glu-Locale");
        }
        if (value == null) {
            vector.addElement("en-GB");
        } else if (value.equals("multi")) {
            vector.addElement("en");
            vector.addElement("fr");
            vector.addElement("it");
            vector.addElement("de");
            vector.addElement("es");
            vector.addElement("ptbr");
        } else {
            boolean done = false;
            while (!done) {
                int commaPos = value.indexOf(",");
                if (commaPos > 0) {
                    vector.addElement(value.substring(0, commaPos).trim());
                    value = value.substring(commaPos + 1);
                } else {
                    // a leading comma yields an empty entry and ends the list
                    vector.addElement(commaPos < 0 ? value.substring(0).trim() : value.substring(0, commaPos).trim());
                    done = true;
                }
            }
        }

        return vector;
    }

    @Override
    public void destroyApp(boolean unconditional) {
        // Asks the screen to enter pause state 3. This assumes startApp has already created
        // screen.
        screen.requestPauseState(3);
    }

    @Override
    public void startApp() {
        if (screen == null) {
            // Cleared first so the single-locale check below sees only this run's value.
            singleLocale = null;
            screen = new GameScreen2(this);
            {
                locales = getLocales();
                // Must be allocated before getLocaleIds, which writes into it.
                localeAltIds = new int[locales.size()];
                localeIds = getLocaleIds();
            }

            if ((locales.size() == 1) && (singleLocale == null)) {
                singleLocale = (String) locales.elementAt(0);
            }
            String wapTypeStr;
            wapTypeStr = GameMIDlet.getInstance().getProperty("Glu-Wap-Type");
            if (wapTypeStr == null) {
                wapTypeStr = GameMIDlet.getInstance().getProperty("Wap-Type");
            }
            if (wapTypeStr != null) {
                // parseInt throws NumberFormatException for a non-numeric value, so a malformed
                // property aborts startApp.
                wapType = Integer.parseInt(wapTypeStr.trim());

            } else {
                wapType = 0;
            }
            String upsellEnabledStr;
            upsellEnabledStr = GameMIDlet.getInstance().getProperty("Glu-Upsell-Enabled");
            if (upsellEnabledStr == null) {
                upsellEnabledStr = GameMIDlet.getInstance().getProperty("Upsell-Enabled");
            }

            if (upsellEnabledStr != null && upsellEnabledStr.equalsIgnoreCase("true")) {
                upsellConfigured = true;
            }

            upsellUrl = GameMIDlet.getInstance().getProperty("Glu-Upsell-URL");
            if (upsellUrl == null) {
                upsellUrl = GameMIDlet.getInstance().getProperty("Upsell-URL");
            }
            // Upsell turns on only when the wap type is 2, the flag is true and the URL is longer
            // than one character. For example, wapType 1 forces it off whatever the URL is.
            if (wapType == 2 && upsellConfigured && upsellUrl != null) {
                if (upsellUrl.length() > 1) {
                    upsellEnabled = true;
                }
            } else {
                upsellEnabled = false;
            }
            // The default menu id is 16. It is replaced only when upsell is on and MoreGameName
            // matches one of the two labels, ignoring case; for example, "get more games" gives
            // 86.
            moreGameMenuId = 16;
            if (upsellEnabled) {
                moreGameName = GameMIDlet.getInstance().getProperty("MoreGameName");
                if (moreGameName != null) {
                    String[] moreGametext = {
                        "More Glu Games",
                        "Get More Games",};
                    int[] menuid = {
                        87, 86
                    };
                    for (int i = 0; i < moreGametext.length; i++) {
                        String name = moreGametext[i];
                        if (moreGameName.toLowerCase().equals(name.toLowerCase())) {
                            moreGameMenuId = menuid[i];
                            break;
                        }
                    }
                }
            }
            aboutGameTitle = GameMIDlet.getInstance().getProperty("AboutGameTitle");
            if (aboutGameTitle == null) {
                // Falls back to the standard MIDlet-Name attribute.
                aboutGameTitle = GameMIDlet.getInstance().getProperty("MIDlet-Name");
            }
            midletVersion = GameMIDlet.getInstance().getProperty("MIDlet-Version");
            // Reads the same property as the line above, but through this object rather than the
            // static instance. The two differ only if another GameMIDlet has been constructed
            // since.
            midletVersionFallback = getProperty("MIDlet-Version");
            /*--- Enable or disable Client Logo------------------------*/
            String enableStr = GameMIDlet.getInstance().getProperty("ClientLogoEnable");
            // Needs an exact, case-sensitive "true", unlike the upsell flag, so "TRUE" leaves the
            // logo off. The same rule applies to the cheat and theme-sound flags below.
            if (enableStr != null && "true".equals(enableStr)) {
                clientLogoEnabled = true;
            } else {
                clientLogoEnabled = false;
            }
            /*----Cheat Enabling Code Start-------*/
            String cheat = GameMIDlet.getInstance().getProperty("CheatEnable");
            if (cheat != null && "true".equals(cheat)) {
                cheatEnabled = true;
            } else {
                cheatEnabled = false;
            }
            /*-----Cheat Enabling Code End--------*/
            //*------Ingame theme Sounds-------*
            String inGameThemeSound = GameMIDlet.getInstance().getProperty("IngameThemeSound");
            if (inGameThemeSound != null && "true".equals(inGameThemeSound)) {
                ingameThemeSound = true;
            } else {
                ingameThemeSound = false;
            }

            new Layout();
            // The screen is shown only after every flag above has been set.
            ScreenManager.getInstance(this).show(screen);
            return;
        } else {
            // Resume path: the screen already exists, so it is only told it is visible again. This
            // pairs with onHideNotify in pauseApp.
            screen.onShowNotify();
            return;
        }
    }

    @Override
    public void pauseApp() {
        // Assumes startApp has run, because screen is null until then.
        screen.onHideNotify();
    }

}

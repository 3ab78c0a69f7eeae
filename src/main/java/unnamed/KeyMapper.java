package unnamed;

import android.view.KeyEvent;

/**
 * Two lookup tables indexed by KeyEvent code. Entries left unset stay 0, and mapKey returns that 0
 * for unmapped keys.
 */
public class KeyMapper {

    // Maps Android KeyEvent codes to the game's character codes
    public static final int[] normalChars = new int[85];  // unmodified keys
    /**
     * Both tables must be longer than the largest key code written into them, KEYCODE_AT (77).
     */
    public static final int[] altChars   = new int[85];  // keys with alt modifier

    static {
        // Digits 0-9 → '0'(48)-'9'(57)
        normalChars[KeyEvent.KEYCODE_0]          = '0';
        normalChars[KeyEvent.KEYCODE_1]          = '1';
        normalChars[KeyEvent.KEYCODE_2]          = '2';
        normalChars[KeyEvent.KEYCODE_3]          = '3';
        normalChars[KeyEvent.KEYCODE_4]          = '4';
        normalChars[KeyEvent.KEYCODE_5]          = '5';
        normalChars[KeyEvent.KEYCODE_6]          = '6';
        normalChars[KeyEvent.KEYCODE_7]          = '7';
        normalChars[KeyEvent.KEYCODE_8]          = '8';
        normalChars[KeyEvent.KEYCODE_9]          = '9';

        // Special keys
        normalChars[KeyEvent.KEYCODE_POUND]      = '#';
        normalChars[KeyEvent.KEYCODE_STAR]       = '*';

        // D-pad / game controls
        normalChars[KeyEvent.KEYCODE_DPAD_DOWN]  = -2;  // down
        normalChars[KeyEvent.KEYCODE_DPAD_UP]    = -1;  // up
        normalChars[KeyEvent.KEYCODE_DPAD_LEFT]  = -3;  // left
        normalChars[KeyEvent.KEYCODE_DPAD_RIGHT] = -4;  // right
        normalChars[KeyEvent.KEYCODE_DPAD_CENTER] = -5; // select

        // Letters A(29)-Z(54) → 'a'(97)-'z'(122)
        for (int i = 29; i <= 54; i++) {
            normalChars[i] = 'a' + (i - 29);
        }

        // Function / utility keys
        normalChars[KeyEvent.KEYCODE_BACK]       = -9;  // back/cancel
        normalChars[KeyEvent.KEYCODE_MENU]       = -8;  // menu
        normalChars[KeyEvent.KEYCODE_CALL]       = -10; // call key
        normalChars[KeyEvent.KEYCODE_ENDCALL]    = -11; // end-call key
        normalChars[KeyEvent.KEYCODE_ENTER]      = '\n';
        normalChars[KeyEvent.KEYCODE_PERIOD]     = '.';
        normalChars[KeyEvent.KEYCODE_COMMA]      = ',';
        normalChars[KeyEvent.KEYCODE_AT]         = '@';
        normalChars[KeyEvent.KEYCODE_DEL]        = '\b';
        normalChars[KeyEvent.KEYCODE_SPACE]      = ' ';
        normalChars[KeyEvent.KEYCODE_VOLUME_UP]  = -36; // volume up
        normalChars[KeyEvent.KEYCODE_VOLUME_DOWN] = -37; // volume down

        // === Alternate (Alt) modified characters ===
        altChars[KeyEvent.KEYCODE_0]          = ')';
        altChars[KeyEvent.KEYCODE_1]          = '!';
        altChars[KeyEvent.KEYCODE_2]          = '@';
        altChars[KeyEvent.KEYCODE_3]          = '#';
        altChars[KeyEvent.KEYCODE_4]          = '$';
        altChars[KeyEvent.KEYCODE_5]          = '%';
        altChars[KeyEvent.KEYCODE_6]          = '^';
        altChars[KeyEvent.KEYCODE_7]          = '&';
        altChars[KeyEvent.KEYCODE_8]          = '*';
        altChars[KeyEvent.KEYCODE_9]          = '(';

        // Letter keys in alt mode (0 = no alt mapping)
        altChars[KeyEvent.KEYCODE_A]   = 0;
        altChars[KeyEvent.KEYCODE_B]   = ']';
        altChars[KeyEvent.KEYCODE_C]   = 0;
        altChars[KeyEvent.KEYCODE_D]   = '\\';
        altChars[KeyEvent.KEYCODE_E]   = '_';
        altChars[KeyEvent.KEYCODE_F]   = '{';
        altChars[KeyEvent.KEYCODE_G]   = '}';
        altChars[KeyEvent.KEYCODE_H]   = ':';
        altChars[KeyEvent.KEYCODE_I]   = '-';
        altChars[KeyEvent.KEYCODE_J]   = ';';
        altChars[KeyEvent.KEYCODE_K]   = '"';
        altChars[KeyEvent.KEYCODE_L]   = '\'';
        altChars[KeyEvent.KEYCODE_M]   = '>';
        altChars[KeyEvent.KEYCODE_N]   = '<';
        altChars[KeyEvent.KEYCODE_O]   = '+';
        altChars[KeyEvent.KEYCODE_P]   = '=';
        altChars[KeyEvent.KEYCODE_Q]   = '\t';
        altChars[KeyEvent.KEYCODE_R]   = 0;
        altChars[KeyEvent.KEYCODE_S]   = '|';
        altChars[KeyEvent.KEYCODE_T]   = 0;
        altChars[KeyEvent.KEYCODE_U]   = 0;
        altChars[KeyEvent.KEYCODE_V]   = '[';
        altChars[KeyEvent.KEYCODE_W]   = '`';
        altChars[KeyEvent.KEYCODE_X]   = 0;
        altChars[KeyEvent.KEYCODE_Y]   = 0;
        altChars[KeyEvent.KEYCODE_Z]   = 0;
        altChars[KeyEvent.KEYCODE_PERIOD] = '/';
        altChars[KeyEvent.KEYCODE_COMMA]  = '?';
        altChars[KeyEvent.KEYCODE_AT]     = '~';
    }

    /**
     * Maps a KeyEvent to the game's internal character/key code.
     * Uses the alt mapping when alt is pressed on the event.
     *
     * @param keyCode Android KeyEvent key code
     * @param event   the KeyEvent (used to check modifier state)
     * @return game key code to use for input handling
     */
    public static int mapKey(int keyCode, KeyEvent event) {
        // Only the upper bound is checked, so keyCode must not be negative.
        if (keyCode >= normalChars.length) {
            return 0; // keys past the table (media keys, a keyboard's extra keys) are unmapped, as unlisted keys are
        }
        // With alt held only altChars is consulted, so a key with no alt entry, such as the d-pad,
        // yields 0.
        return event.isAltPressed() ? altChars[keyCode] : normalChars[keyCode];
    }
}

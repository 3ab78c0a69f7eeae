/*
 * A line editor driven by a T9Input multi-tap helper. handleKey filters raw key codes and starts
 * editing again, and processKey, called each frame, applies the resulting character to editText.
 * On a commit, or on a delete from an empty line, committedText takes the value of editText and
 * editing ends. begin must run before processKey does anything, and it must be given non-null text
 * because editText.length() is read.
 */
package unnamed;

public class TextInput {
	private boolean active;
	private String committedText;
	private String editText;
	public T9Input multiTap;
	public int lastKeyCode;
	public boolean deletePending = false;
	public boolean commitPending = false;
	public GameEngine owner;
	public boolean cursorVisible;
	public static final String[] MODE_NAMES = { "abc", "Abc", "ABC" };

	public TextInput(GameEngine owner) {
		this.owner = owner;
		multiTap = new T9Input();
	}

	public String getCommittedText() {
		return this.committedText;
	}

	public String getEditText() {
		return this.editText;
	}

	public boolean processKey() {
		if (active) {
			multiTap.tick(owner.getFrameDelay());
			// Advances the multi-tap timing by the owner's frame delay before reading the
			// character.
			char keyChar = multiTap.getCommittedChar();

			// key codes 8 and 27 commit the text, key code 3 deletes a character
			if (lastKeyCode == 8
					|| lastKeyCode == 27 || commitPending) {
				commitPending = false;
				committedText = editText;
				active = false;
				multiTap.setEnabled(false);
			} else if (keyChar == '\b'
					|| keyChar == 127
					|| lastKeyCode == 3 || deletePending) {
				deletePending = false;
				if (editText.length() > 0) {
					editText = editText.substring(0, editText.length() - 1);
				} else {
					committedText = editText;
					active = false;
					multiTap.setEnabled(false);
				}
			} else if (keyChar != ' ' && keyChar > ' ') {
				// When wasCycled is true, the last character is replaced instead of appended, so
				// "ca" followed by 'b' becomes "cb".
				if (multiTap.wasCycled() && editText.length() > 0) {
					editText = editText.substring(0, editText.length() - 1);
				}

				editText = editText + keyChar;
			}

			return true;
		} else {
			return false;
		}
	}

	public int handleKey(int keyCode) {
		if (active && !deletePending) {
			keyCode = multiTap.filterKey(keyCode);
			// Once the length limit is reached, editing ends when the multi-tap timeout runs out,
			// or once on a change report, because the changed flag is cleared here.
			if (editText.length() >= EntryScreen.maxNameLength) {
				if (multiTap.timeout <= 0) {
					end(false);
				} else if (multiTap.changed) {
					multiTap.changed = false;
					end(false);
				}
			}
		} else if (owner.isKeyActive((byte) 4) || deletePending) {
			begin(editText);
		}

		lastKeyCode = keyCode;
		// Keys 8 and 27, or a pending commit, call begin so that the next processKey runs while
		// active, sees the same key code and commits.
		if (keyCode == 8
				|| keyCode == 27 || commitPending) {
			begin(editText);
		}

		return keyCode;
	}

	public void begin(String text) {
		active = true;
		committedText = text;
		editText = text;
		multiTap.setEnabled(true);
	}

	public boolean isActive() {
		return active;
	}

	public void end(boolean enabled) {
		active = false;
		multiTap.setEnabled(enabled);
		// The caller chooses whether multi-tap stays enabled, and the cursor is made visible
		// again.
		cursorVisible = true;
	}
}

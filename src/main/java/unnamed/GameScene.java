/*
 * Runs the startup screens as a state machine on the static phase. Phase 1 is a locale list, 3 and
 * 2 are timed logo splashes, 5 is a sound on/off prompt, and 4 is a title screen that waits for a
 * key before switching to scene 1. Each transition sets phase, then calls onDeactivate(false) to
 * drop the old images and menu, then calls loadResources(false) to load what the new phase needs.
 * paint and onKeyPressed both dispatch on phase, and the splashes end when the frame-time deltas
 * summed in elapsed reach splashDuration.
 */
package unnamed;

import main.GameMIDlet;

public class GameScene extends Scene {
	/**
	 * Static and therefore shared. The value 0, set on key 15, matches no case, so after that
	 * paint draws nothing and keys other than 15 are ignored.
	 */
	public static byte phase;
	/**
	 * Counts 0 to animLimit and then wraps. With animLimit 20 the title text shows while the tick
	 * is 10 or more, which is 11 of every 21 frames.
	 */
	public static int animTick = 0;
	public static int animLimit = 20;
	ScrollMenu menu;
	BitmapImage logo;
	BitmapImage footer;
	BitmapImage background;
	int[] localeIds;
	int frameDelay = 30;
	/**
	 * Measured in the same units as frameTimer.getElapsed(), against which elapsed is accumulated.
	 */
	int splashDuration = 3600;
	GameScreen2 canvas = GameScreen2.instance2;
	int elapsed;
	GameState game;

	public GameScene() {
		options.looping = true;
		options.timeoutMs = 70L;
		elapsed = 0;
		game = (GameState) getContext();

		// With more than one locale, the list comes first. Otherwise play starts at the client
		// logo (phase 3) if it is enabled, or at phase 2.
		if (GameMIDlet.locales.size() > 1) {
			phase = 1;
		} else {
			phase = (byte) (GameMIDlet.clientLogoEnabled ? 3 : 2);
		}

		GameState.menuSelection = 0;
		// A configured single locale loads strings for locale code 0 right away and forces a
		// splash phase, overriding phase 1 even when several locales exist.
		if (GameMIDlet.singleLocale != null) {
			int localeCode = GameMIDlet.getLocaleCode(0);
			GameScreen2.text = ResourceLoader.loadStrings(localeCode);
			canvas.loadStringTable(localeCode);
			if (GameMIDlet.clientLogoEnabled) {
				phase = 3;
			} else {
				phase = 2;
			}
		}
	}

	@Override
	public void paint(Graphics graphics) {
		// A pending suspend is turned into a paused state on the next paint.
		if (GameScreen2.suspended) {
			GameScreen2.suspended = false;
			GameScreen2.paused = true;
		}

		switch (phase) {
		case 1:
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, GameState.screenWidth,
					GameState.screenHeight);
			menu.drawList(graphics, phase);
			game.drawItems(-1, -1, graphics, false);
			break;
		case 2:
			GameState.frameTimer.update();
			// A single delta above 1000 adds nothing, so one long gap between frames cannot end
			// the splash at once.
			if (GameState.frameTimer.getElapsed() > 1000) {
				elapsed += 0;
			} else {
				elapsed += GameState.frameTimer.getElapsed();
			}

			// When the sum reaches 3600, phase 2 moves on to the sound prompt (5). In case 3 the
			// same check moves on to phase 2, so the client logo is followed by the second logo.
			if (elapsed >= splashDuration) {
				elapsed = 0;
				phase = 5;
				onDeactivate(false);
				loadResources(false);
			} else {
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, GameState.screenWidth,
						GameState.screenHeight);
				graphics.drawImage(logo, GameState.screenWidth >> 1,
						GameState.screenHeight >> 1, 3);
			}
			break;
		case 3:
			GameState.frameTimer.update();
			if (GameState.frameTimer.getElapsed() > 1000) {
				elapsed += 0;
			} else {
				elapsed += GameState.frameTimer.getElapsed();
			}

			if (elapsed >= splashDuration) {
				elapsed = 0;
				phase = 2;
				onDeactivate(false);
				loadResources(false);
			} else {
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, GameState.screenWidth,
						GameState.screenHeight);
				graphics.drawImage(logo, GameState.screenWidth >> 1,
						GameState.screenHeight >> 1, 3);
			}
			break;
		case 4:
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameState.screenWidth,
					GameState.screenHeight);

			// On screens up to 480 pixels high, the logo is drawn 45 pixels below the center.
			if (GameState.screenHeight <= 480) {
				graphics.drawImage(logo, GameState.screenWidth >> 1,
						(GameState.screenHeight >> 1) + 45, 3);
			} else {
				graphics.drawImage(logo, GameState.screenWidth >> 1,
						GameState.screenHeight >> 1, 3);
			}

			if (animTick < animLimit) {
				animTick++;
			} else {
				animTick = 0;
			}

			graphics.setColor(0);
			graphics.fillRect(0, GameState.screenHeight
					- background.getHeight(), GameState.screenWidth,
					background.getHeight());
			graphics.drawImage(background, GameState.screenWidth >> 1,
					GameState.screenHeight, 33);
			// The x value is (screenWidth - textWidth) >> 1, because subtraction binds tighter
			// than the shift. On a 240-wide screen with 100-wide text this gives 70, which centers
			// the text.
			if (animTick >= animLimit >> 1) {
				GameScreen2.font.drawString(graphics, GameScreen2.text.getString(61),
						GameState.screenWidth
								- GameScreen2.font
										.measureString(GameScreen2.text.getString(61)) >> 1,
						GameState.screenHeight - background.getHeight(), 36);
			}
			break;
		case 5:
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameState.screenWidth,
					GameState.screenHeight);
			// Selects the glyph images before drawing the prompt text.
			GameScreen2.font.setGlyphs(GameScreen2.imagesC);
			GameScreen2.font.drawString(graphics, GameScreen2.text.getString(9),
					GameState.screenWidth >> 1, (GameState.screenHeight >> 1)
							- GameState.lineHeight, 17);
			game.drawItems(2, 3, graphics, false);
			break;
		}

	}

	@Override
	public void onDeactivate(boolean suspended) {
		if (!suspended) {
			if (logo != null) {
				logo = null;
			}

			if (footer != null) {
				footer = null;
			}

			if (background != null) {
				background = null;
			}

			if (GameScreen2.backgroundImage != null) {
				GameScreen2.backgroundImage = null;
			}

			if (phase == 1) {
				if (menu == null) {
					menu = new ScrollMenu(game,
							GameMIDlet.localeIds.length);
				}
			} else {
				if (menu != null) {
					menu.destroy();
					menu = null;
				}

				// Clears the selection so a later list starts from the top.
				GameState.menuSelection = 0;
			}
		}
	}

	@Override
	public void loadResources(boolean resumed) {
		// Resets the timer first so the first delta of the new phase does not include time spent
		// in the previous one. Each image is loaded only if it is not already held, and the loader
		// cache is cleared afterward.
		GameState.frameTimer.reset();
		if (!resumed) {
			if (phase == 1) {
				if (menu == null) {
					menu = new ScrollMenu(game,
							GameMIDlet.localeIds.length);
				}

				localeIds = GameMIDlet.localeIds;
				int length = localeIds.length;
				menu.allocate(7, 13);
				menu.layoutCursor(length);
				// Supplies the locale ids as item data together with their count; the remaining
				// arguments are -1 or null.
				menu.setMenuData(phase, localeIds, null, -1, -1, length, -1, -1,
						-1, -1);
				menu.layoutItems(phase, localeIds, length);
			} else if (phase == 2) {
				if (logo == null) {
					logo = ResourceLoader.getImage(30720);
				}

				ResourceLoader.clearCache();
			} else if (phase == 3) {
				if (logo == null) {
					logo = ResourceLoader.getImage(29696);
				}

				ResourceLoader.clearCache();
			} else if (phase == 5) {
				ResourceLoader.clearCache();
			} else if (phase == 4) {
				if (logo == null) {
					logo = ResourceLoader.getImage(3073);
				}

				if (background == null) {
					background = ResourceLoader.getImage(3072);
				}

				ResourceLoader.clearCache();
			}
		}
	}

	@Override
	protected void onKeyPressed(int key) {
		// Key 15 is handled in every phase: it stops running, clears the selection, sets phase 0
		// and requests pause state 3.
		if (key == 15) {
			GameScreen2.running = false;
			GameState.menuSelection = 0;
			phase = 0;
			canvas.requestPauseState(3);
		} else {
			switch (phase) {
			case 1:
				// The selection is the on-screen cursor plus the first visible index, which
				// accounts for scrolling. For example, cursor 2 with the list scrolled to item 5
				// selects item 7.
				GameState.menuSelection = GameScreen2.selectedIndex
						+ menu.visibleIndex[0];
				switch (key) {
				// Each action accepts two key codes: 18 or 1 moves up, 24 or 6 moves down, and 21
				// or 27 confirms.
				case 18:
				case 1:
					menu.moveUp(phase);
					break;
				case 24:
				case 6:
					menu.moveDown(phase);
					break;
				case 21:
				case 27:
					// Confirming loads that locale's strings and then takes the same splash route
					// as the constructor's single-locale case.
					int localeCode = GameMIDlet.getLocaleCode(GameState.menuSelection);
					GameScreen2.text = ResourceLoader.loadStrings(localeCode);
					canvas.loadStringTable(localeCode);
					if (GameMIDlet.clientLogoEnabled) {
						phase = 3;
					} else {
						phase = 2;
					}
					onDeactivate(false);
					loadResources(false);
					break;
				}
				break;
			case 4:
				switch (key) {
				case 21:
					switchScene(1, true);
					GameState.activeScene = 1;
					canvas.stopSounds();
					canvas.playSound((byte) 0);
					break;
				}
				break;
			case 5:
				switch (key) {
				// Key 29 turns sound off and key 27 turns it on; both go to the title phase, but
				// only the "on" path plays sound 0.
				case 29:
					GameScreen2.soundOn = false;
					GameState.soundLabel = 11;
					elapsed = 0;
					phase = 4;
					onDeactivate(false);
					loadResources(false);
					break;
				case 27:
					GameState.soundLabel = 10;
					GameScreen2.soundOn = true;
					elapsed = 0;
					phase = 4;
					onDeactivate(false);
					loadResources(false);
					canvas.playSound((byte) 0);
					break;
				}
				break;
			}
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}

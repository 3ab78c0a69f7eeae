/*
 * Manages a fixed array of scene slots with at most one active scene. Switching is deferred:
 * scheduleSwitch and requestSwitch only record a target and an auto-start flag, and the next
 * update deactivates or destroys the old scene and activates the new one. While a switch is
 * pending, key, resume and suspend calls are ignored. Update also drives a per-scene timer: once
 * the deadline passes it calls onLayout and either repaints and rearms when looping or stops the
 * timer. initSlots must run first; until then every method returns without effect.
 */
package unnamed;

public class PlaybackController {
    private Scene[] slots = null;
    private int activeIndex = -1;
    /**
     * -1 means no switch is pending.
     */
    private int targetIndex = -1;
    private boolean autoStart = false;
    private boolean startPending = false;
    /**
     * Absolute time in milliseconds when the active scene's timer fires; -1 means no timer is
     * armed.
     */
    private long deadline = -1;
    /**
     * The last key passed to keyPressed while a scene was active.
     */
    int lastKey = -1;

    /**
     * Requires a valid active slot. With the clock at 10000 and a timeout of 500, the deadline
     * becomes 10500.
     */
    private void setDeadline() {
        deadline = System.currentTimeMillis() + slots[activeIndex].options.timeoutMs;
    }

    private void clearDeadline() {
        deadline = -1;
    }

    public void setSlot(int index, Scene scene, Options options) {
        // Ignored before initSlots, for a null scene or for an out-of-range index.
        if (slots == null || scene == null || index < 0 || index >= slots.length) {
            return;
        }
        // Putting the same scene back is skipped, so it isn't destroyed and replaced by itself.
        if (scene.equals(slots[index])) {
            return;
        }
        // The scene records its slot index; any previous occupant is destroyed before being
        // replaced.
        scene.state = index;
        if (slots[index] != null) {
            slots[index].destroy();
            slots[index] = null;
        }
        slots[index] = scene;
        if (options != null) {
            // Options are copied into the scene's own options object rather than shared.
            scene.options.copyFrom(options);
        }
    }

    public void keyReleased(int key) {
        if (slots == null || targetIndex >= 0 || activeIndex < 0 || slots[activeIndex] == null) {
            return;
        }
        // Key 16 maps to bit 0 of heldControls, key 20 to bit 4; releasing clears the bit that
        // keyPressed set.
        slots[activeIndex].heldControls &= ~(1 << (key - 16));
        slots[activeIndex].onKeyReleased(key);
    }

    void requestSwitch(int index, boolean start) {
        // Same effect as scheduleSwitch, but package-private.
        targetIndex = index;
        autoStart = start;
    }

    public int getActiveIndex() {
        if (slots == null || activeIndex < 0) {
            return -1;
        }
        return activeIndex;
    }

    /**
     * Runs only once. It also sets static Scene fields so scenes can reach this controller and the
     * shared context.
     */
    public void initSlots(int count, Object context) {
        if (slots != null) {
            return;
        }
        Scene.controller = this;
        Scene.context = context;
        slots = new Scene[count];
    }

    public void keyPressed(int key) {
        if (slots == null || targetIndex >= 0 || activeIndex < 0 || slots[activeIndex] == null) {
            return;
        }
        lastKey = key;
        slots[activeIndex].heldControls |= 1 << (key - 16);
        slots[activeIndex].onKeyPressed(key);
    }

    public void scheduleSwitch(int index, boolean start) {
        targetIndex = index;
        autoStart = start;
    }

    public void resume() {
        // Reloads the active scene's resources, optionally resets its held controls, and rearms
        // its timer when enabled.
        if (slots == null || targetIndex >= 0 || activeIndex < 0 || slots[activeIndex] == null) {
            return;
        }
        slots[activeIndex].loadResources(true);
        if (slots[activeIndex].options.clearControls) {
            slots[activeIndex].heldControls = 0;
            slots[activeIndex].visible = true;
        }
        if (slots[activeIndex].options.enabled) {
            setDeadline();
        }
    }

    public void suspend() {
        if (slots == null || targetIndex >= 0 || activeIndex < 0 || slots[activeIndex] == null) {
            return;
        }
        // The timer is cleared before the scene is deactivated, so it can't fire while suspended.
        clearDeadline();
        slots[activeIndex].onDeactivate(true);
    }

    public void update(Graphics graphics) {
        // Each call takes at most one of three branches, in priority order: a pending start, then
        // a pending switch, then the timer check.
        if (slots == null) {
            return;
        }
        if (startPending) {
            if (targetIndex < 0 && activeIndex >= 0 && slots[activeIndex] != null) {
                slots[activeIndex].loadResources(true);
                if (slots[activeIndex].options.clearControls) {
                    slots[activeIndex].heldControls = 0;
                    slots[activeIndex].visible = true;
                }
                if (slots[activeIndex].options.enabled) {
                    slots[activeIndex].paint(graphics);
                    setDeadline();
                }
            }
            startPending = false;
        } else if (targetIndex >= 0) {
            // Cleared first so the old scene's deadline can't fire against the new scene.
            clearDeadline();
            if (activeIndex >= 0 && slots[activeIndex] != null) {
                if (slots[activeIndex].options.visible) {
                    slots[activeIndex].onDeactivate(false);
                }
                if (slots[activeIndex].options.destroyOnLeave) {
                    slots[activeIndex].destroy();
                    slots[activeIndex] = null;
                }
            }
            // For an out-of-range or empty target, activeIndex keeps its old value, which may now
            // point at a slot nulled just above; the other methods check for a null slot.
            if (targetIndex < slots.length && slots[targetIndex] != null) {
                // previousSlot is -1 when no scene was active before.
                slots[targetIndex].previousSlot = activeIndex;
                activeIndex = targetIndex;
                if (slots[targetIndex].options.clearControls) {
                    slots[targetIndex].heldControls = 0;
                    slots[targetIndex].visible = true;
                }
                if (slots[targetIndex].options.visible) {
                    slots[targetIndex].loadResources(false);
                }
                // Only an auto-started switch paints immediately and arms the timer; otherwise the
                // new scene waits without a timer.
                if (autoStart) {
                    slots[targetIndex].paint(graphics);
                    setDeadline();
                }
            }
            // Cleared whether or not the switch succeeded.
            targetIndex = -1;
        } else if (activeIndex >= 0 && deadline >= 0) {
            long time = System.currentTimeMillis();
            // Compares by subtraction, so the timer fires once the clock is strictly past the
            // deadline.
            if (deadline - time < 0) {
                slots[activeIndex].onLayout(graphics);
                if (slots[activeIndex].options.looping) {
                    slots[activeIndex].paint(graphics);
                    setDeadline();
                } else {
                    clearDeadline();
                }
                // onInit runs after the timer is rearmed or cleared, and only while the scene is
                // visible.
                if (slots[activeIndex].visible) {
                    slots[activeIndex].onInit();
                }
            }
        }
    }
}

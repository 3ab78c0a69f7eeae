package unnamed;

public class PlaybackController {
    private Scene[] slots = null;
    private int activeIndex = -1;
    private int targetIndex = -1;
    private boolean autoStart = false;
    private boolean startPending = false;
    private long deadline = -1;
    int pendingControl = -1;

    private void setDeadline() {
        deadline = System.currentTimeMillis() + slots[activeIndex].options.timeoutMs;
    }

    private void clearDeadline() {
        deadline = -1;
    }

    public void setSlot(int i, Scene scene, Options options) {
        if (slots == null || scene == null || i < 0 || i >= slots.length) {
            return;
        }
        if (scene.equals(slots[i])) {
            return;
        }
        scene.state = i;
        if (slots[i] != null) {
            slots[i].destroy();
            slots[i] = null;
        }
        slots[i] = scene;
        if (options != null) {
            scene.options.copyFrom(options);
        }
    }

    public void clearControl(int i) {
        if (slots == null || targetIndex >= 0 || activeIndex < 0 || slots[activeIndex] == null) {
            return;
        }
        slots[activeIndex].heldControls &= ~(1 << (i - 16));
        slots[activeIndex].onKeyReleased(i);
    }

    void requestSwitch(int i, boolean z) {
        targetIndex = i;
        autoStart = z;
    }

    public int getActiveIndex() {
        if (slots == null || activeIndex < 0) {
            return -1;
        }
        return activeIndex;
    }

    public void initSlots(int i, Object obj) {
        if (slots != null) {
            return;
        }
        Scene.controller = this;
        Scene.context = obj;
        slots = new Scene[i];
    }

    public void addControl(int i) {
        if (slots == null || targetIndex >= 0 || activeIndex < 0 || slots[activeIndex] == null) {
            return;
        }
        pendingControl = i;
        slots[activeIndex].heldControls |= 1 << (i - 16);
        slots[activeIndex].onKeyPressed(i);
    }

    public void scheduleSwitch(int i, boolean z) {
        targetIndex = i;
        autoStart = z;
    }

    public void resume() {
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
        clearDeadline();
        slots[activeIndex].onDeactivate(true);
    }

    public void update(Graphics graphics) {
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
            if (targetIndex < slots.length && slots[targetIndex] != null) {
                slots[targetIndex].previousSlot = activeIndex;
                activeIndex = targetIndex;
                if (slots[targetIndex].options.clearControls) {
                    slots[targetIndex].heldControls = 0;
                    slots[targetIndex].visible = true;
                }
                if (slots[targetIndex].options.visible) {
                    slots[targetIndex].loadResources(false);
                }
                if (autoStart) {
                    slots[targetIndex].paint(graphics);
                    setDeadline();
                }
            }
            targetIndex = -1;
        } else if (activeIndex >= 0 && deadline >= 0) {
            long time = System.currentTimeMillis();
            if (deadline - time < 0) {
                slots[activeIndex].onLayout(graphics);
                if (slots[activeIndex].options.looping) {
                    slots[activeIndex].paint(graphics);
                    setDeadline();
                } else {
                    clearDeadline();
                }
                if (slots[activeIndex].visible) {
                    slots[activeIndex].onInit();
                }
            }
        }
    }
}

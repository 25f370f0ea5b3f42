/*
 * Fixed display modes for a pattern generator. Each mode sets whether the cursor shows, whether a
 * right click hides the pattern, whether a left click toggles it, whether the window stays on top
 * and whether the pattern is visible.
 */
package com.garrolor.dt.patgen.api;

public enum PatternGeneratorState {

    /**
     * Only the cursor stays visible here; the pattern is not shown.
     */
    HIDDEN(true, false, false, false, false),
    /**
     * MEASURE hides the cursor and turns off mouse handling while keeping the pattern visible and
     * on top.
     */
    MEASURE(false, false, false, true, true),
    TOP_MOST(true, true, true, true, true),
    VISIBLE(true, true, true, false, true);

    private final boolean cursorVisible;
    private final boolean hideOnRightMouseButtonClickEnabled;
    private final boolean toggleOnLeftMouseButtonClickEnabled;
    private final boolean topMost;
    private final boolean visible;

    private PatternGeneratorState(boolean cursorVisible, boolean hideOnRightMouseButtonClickEnabled, boolean toggleOnLeftMouseButtonClickEnabled, boolean topMost, boolean visible) {
        this.cursorVisible = cursorVisible;
        this.hideOnRightMouseButtonClickEnabled = hideOnRightMouseButtonClickEnabled;
        this.toggleOnLeftMouseButtonClickEnabled = toggleOnLeftMouseButtonClickEnabled;
        this.topMost = topMost;
        this.visible = visible;
    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    public boolean isHideOnRightMouseButtonClickEnabled() {
        return hideOnRightMouseButtonClickEnabled;
    }

    public boolean isToggleOnLeftMouseButtonClickEnabled() {
        return toggleOnLeftMouseButtonClickEnabled;
    }

    public boolean isTopMost() {
        return topMost;
    }

    public boolean isVisible() {
        return visible;
    }

}

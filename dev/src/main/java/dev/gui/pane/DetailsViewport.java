package dev.gui.pane;

import dev.gui.ViewportBase;

/**
 * The viewport of a {@link TextDetailsPane}: its view keeps the pane's background.
 */
class DetailsViewport extends ViewportBase {
    private final TextDetailsPane pane;

    DetailsViewport(TextDetailsPane pane) {
        this.pane = pane;
    }

    @Override
    public java.awt.Color getBackground() {
        return pane != null ? pane.getBackground() : super.getBackground();
    }
}

/*
 * Passes clicks on the notice panel's action link to the panel's onLinkClicked.
 */
package com.selnedor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A click on the notice panel's action link. */
class LinkClickListener extends MouseAdapter {
    private final NoticePanel panel;

    LinkClickListener(NoticePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Clicks on a disabled link component are ignored.
        if (e.getComponent().isEnabled()) {
            panel.onLinkClicked(e);
        }
    }
}

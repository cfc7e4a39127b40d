package com.selnedor;

import javax.swing.JTextArea;

/** The description of a notice panel, on the panel's background. */
class DescriptionArea extends JTextArea {
    private final NoticePanel panel;

    DescriptionArea(NoticePanel panel) {
        this.panel = panel;
        setOpaque(false);
    }

    @Override
    public java.awt.Color getBackground() {
        return panel != null ? panel.getBackground() : super.getBackground();
    }
}

package com.selnedor;

import java.awt.Font;

import javax.swing.JLabel;

/** The heading of a notice panel, in a larger bold font. */
class MessageLabel extends JLabel {
    MessageLabel(NoticePanel panel) {
        setFont(getFont().deriveFont(Font.BOLD, getFont().getSize2D() + 2));
    }
}

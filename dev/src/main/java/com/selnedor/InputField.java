package com.selnedor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/** The input value of a notice panel: read-only, selected whole when focused so it can be copied. */
class InputField extends JTextField {
    InputField(NoticePanel panel) {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                selectAll();
            }
        });
    }
}

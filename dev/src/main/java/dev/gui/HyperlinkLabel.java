/*
 * Makes a label act as a link. It shows a hand cursor, swaps in a hover colour while the mouse is
 * over it, and passes its URL to the browser helper on a click.
 */
package dev.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

/**
 * A label that opens its URL in the browser when clicked, and takes its hover colour
 * while the mouse is over it.
 */
public class HyperlinkLabel extends JLabel {
    private String url;
    private Color hoverColor;
    private Color normalColor;

    public HyperlinkLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (hoverColor != null && isEnabled()) {
                    // The foreground is saved only while the hover colour is shown, and a non-null
                    // normalColor marks that state so exit restores exactly that colour.
                    normalColor = getForeground();
                    setForeground(hoverColor);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (normalColor != null) {
                    setForeground(normalColor);
                    // Cleared so that a later exit without a matching hover leaves the colour
                    // alone.
                    normalColor = null;
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // A disabled label, a null URL or an empty URL makes a click do nothing.
                if (isEnabled() && url != null && url.length() > 0) {
                    try {
                        // browse returns false when no browser was found and that result is
                        // dropped. A malformed URL throws URISyntaxException and is printed like
                        // other failures.
                        Java6ExternalBrowser.browse(new URI(url));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHoverColor(Color hoverColor) {
        this.hoverColor = hoverColor;
    }
}

/*
 * Details pane that shows a value's text in a top-aligned label inside a scroll pane. The scroll
 * pane uses a transparent DetailsViewport and does not scroll by default. Each of the three update
 * callbacks turns the value into text with toText and sets it through setDetails, which also
 * scrolls back to the top-left corner.
 */
package dev.gui.pane;

import dev.gui.JScrollPaneEx;
import dev.gui.ViewportBase;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public abstract class TextDetailsPane extends DetailsPane
{

    public String getDetails()
    {
    return lblDetails.getText();
    }

    public void setDetails(String details)
    {
    lblDetails.setText(details);
    // Scrolling to the 1x1 rectangle at the origin makes new text show from its start rather than
    // at the previous scroll position.
    scrDetails.scrollRectToVisible(scrollRect);
    }

    public TextDetailsPane()
    {
    scrDetails = new JScrollPaneEx();
    lblDetails = new JLabel();
    // A failure while building the components is only printed, so the pane is still constructed,
    // possibly without its layout.
    try
    {
        initComponents();
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
    }

    public void setDetailsScrollable(boolean scrollable)
    {
    scrDetails.setScrollable(scrollable);
    }

    public boolean isDetailsScrollable()
    {
    return scrDetails.isScrollable();
    }

    private void initComponents()
        throws Exception
    {
    setBorder(emptyBorder);
    // Scrolling starts disabled; setDetailsScrollable switches it.
    scrDetails.setScrollable(false);
    ViewportBase viewport = new DetailsViewport(this);
    // A transparent viewport lets the pane's background show behind the label.
    viewport.setOpaque(false);
    scrDetails.setViewport(viewport);
    setLayout(new BorderLayout());
    lblDetails.setVerticalAlignment(SwingConstants.TOP);
    lblDetails.setVerticalTextPosition(SwingConstants.TOP);
    lblDetails.setBorder(emptyBorder);
    add(scrDetails, layoutConstraint);
    // The label becomes the viewport's view, so the scroll pane scrolls the label's text.
    scrDetails.getViewport().add(lblDetails, null);
    }

    public String toText(Object value)
    {
    // A null value yields null text, which the label shows as empty.
    String text = null;
    if(value != null)
        text = value.toString();
    return text;
    }

    protected void showValue(Object value)
    {
    setDetails(toText(value));
    }

    @Override
    public void updateFirst(Object source, Object value)
    {
    showValue(value);
    }

    @Override
    public void updateSecond(Object source, Object value)
    {
    showValue(value);
    }

    @Override
    public void updateThird(Object source, Object value)
    {
    showValue(value);
    }

    JScrollPaneEx scrDetails;
    JLabel lblDetails;
    /**
     * One shared 5-pixel inset on all sides, used for both the pane and the label.
     */
    static final EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 5);
    static final long serialVersionUID = -3961651964389167481L;
    static final Rectangle scrollRect = new Rectangle(0, 0, 1, 1);
    private static final String layoutConstraint;

    static 
    {
    // XOR-decoded string constant
    char chars[] = "".toCharArray();
    for(int i = 0; i < chars.length; i++)
    {
        int key;
        switch(i % 5)
        {
        case 0:
            key = 36;
            break;
        case 1:
            key = 64;
            break;
        case 2:
            key = 123;
            break;
        case 3:
            key = 99;
            break;
        default:
            key = 1;
            break;
        }
        chars[i] = (char)(chars[i] ^ key);
    }
    layoutConstraint = (new String(chars)).intern();
    }
}

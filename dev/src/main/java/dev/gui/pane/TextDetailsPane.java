package dev.gui.pane;

import dev.gui.JScrollPaneEx;
import dev.gui.ViewportBase;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public abstract class TextDetailsPane extends DetailsPane
{

    public String getDetails()
    {
    return lblDetails.getText();
    }

    public void setDetails(String s)
    {
    lblDetails.setText(s);
    scrDetails.scrollRectToVisible(scrollRect);
    }

    public TextDetailsPane()
    {
    scrDetails = new JScrollPaneEx();
    lblDetails = new JLabel();
    try
    {
        initComponents();
    }
    catch(Exception exception)
    {
        exception.printStackTrace();
    }
    }

    public void setDetailsScrollable(boolean flag)
    {
    scrDetails.setScrollable(flag);
    }

    public boolean isDetailsScrollable()
    {
    return scrDetails.isScrollable();
    }

    private void initComponents()
        throws Exception
    {
    setBorder(emptyBorder);
    scrDetails.setScrollable(false);
    ViewportBase viewportbase = new DetailsViewport(this);
    viewportbase.setOpaque(false);
    scrDetails.setViewport(viewportbase);
    setLayout(new BorderLayout());
    lblDetails.setVerticalAlignment(1);
    lblDetails.setVerticalTextPosition(1);
    lblDetails.setBorder(emptyBorder);
    add(scrDetails, layoutConstraint);
    scrDetails.getViewport().add(lblDetails, null);
    }

    public String toText(Object obj)
    {
    String s = null;
    if(obj != null)
        s = obj.toString();
    return s;
    }

    protected void showValue(Object obj)
    {
    setDetails(toText(obj));
    }

    @Override
    public void updateFirst(Object obj, Object obj1)
    {
    showValue(obj1);
    }

    @Override
    public void updateSecond(Object obj, Object obj1)
    {
    showValue(obj1);
    }

    @Override
    public void updateThird(Object obj, Object obj1)
    {
    showValue(obj1);
    }

    JScrollPaneEx scrDetails;
    JLabel lblDetails;
    static final EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 5);
    static final long serialVersionUID = -3961651964389167481L;
    static final Rectangle scrollRect = new Rectangle(0, 0, 1, 1);
    private static final String layoutConstraint;

    static 
    {
    // XOR-decoded string constant
    char ac[] = "".toCharArray();
    for(int i = 0; i < ac.length; i++)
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
        ac[i] = (char)(ac[i] ^ key);
    }
    layoutConstraint = (new String(ac)).intern();
    }
}

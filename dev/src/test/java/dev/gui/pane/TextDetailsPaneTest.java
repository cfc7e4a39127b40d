/*
 * Checks that TextDetailsPane shows the String form of the value given to updateSecond, with the
 * viewport at the top, and that updateThird with a null value clears the details to null.
 */
package dev.gui.pane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Point;

import org.junit.Test;

public class TextDetailsPaneTest {

    @Test
    public void showsTheTextOfTheValueScrolledToTheTop() {
        TextDetailsPane pane = new TextDetailsPane() {
        };
        pane.updateSecond(null, 42);
        assertEquals("42", pane.getDetails());
        assertEquals(new Point(0, 0), pane.scrDetails.getViewport().getViewPosition());
        pane.updateThird(null, null);
        assertNull(pane.getDetails());
    }
}

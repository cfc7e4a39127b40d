package dev.kit.appshell.actions;

import dev.gui.actions.BasicAction;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

/**
 * An action that its target performs: <code>&lt;id&gt;_actionPerformed(Object sender, String id)</code>
 * performs it and <code>&lt;id&gt;_actionUpdate(Object sender, BasicAction action)</code> updates it.
 * A target without the method does nothing.
 */
public class DelegatingAction extends BasicAction {
    private final Object target;
    private final String id;

    public DelegatingAction(Object target, String id) {
        this.target = target;
        this.id = id;
    }

    private Method method(String suffix, Class<?> second) {
        try {
            return target.getClass().getMethod(id + suffix, Object.class, second);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private void invoke(Method method, Object sender, Object argument) {
        if (method != null) {
            try {
                method.invoke(target, sender, argument);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        invoke(method("_actionPerformed", String.class), e.getSource(), id);
    }

    @Override
    public void update(Object sender) {
        invoke(method("_actionUpdate", BasicAction.class), sender, this);
    }
}

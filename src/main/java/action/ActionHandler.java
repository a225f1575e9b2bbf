/*
 * A single no-argument callback that implementations carry out when called.
 */
package action;

public interface ActionHandler {
    void perform();
}

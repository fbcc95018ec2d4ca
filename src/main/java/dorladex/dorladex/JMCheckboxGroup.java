package dorladex.dorladex;

import java.awt.CheckboxGroup;

/**
 * The group of JMCheckboxes of which only one is set at a time.
 */
public class JMCheckboxGroup extends CheckboxGroup {
}

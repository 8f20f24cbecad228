/*
 * Empty subclass that adds nothing to what BaseComponent inherits.
 */
package app.zallerio;

public class ExtendedBaseComponent extends BaseComponent {
}

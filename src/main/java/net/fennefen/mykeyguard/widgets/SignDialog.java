/*
 * Declares an empty widget class with no fields or methods.
 */
package net.fennefen.mykeyguard.widgets;

public class SignDialog {
}

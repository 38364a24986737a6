/*
 * Pairs a display title with an int drawableId, the two values one home menu entry needs.
 */
package brabevik.recharge.model;

public class HomeMenuItem {

    public String title;
    public int drawableId;
}

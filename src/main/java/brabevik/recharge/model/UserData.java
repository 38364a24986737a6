/*
 * Holds a user's USERNAME, SHOPNAME and BALANCE, with all three kept as strings.
 */
package brabevik.recharge.model;

public class UserData {

    public String USERNAME;
    public String SHOPNAME;
    public String BALANCE;
}

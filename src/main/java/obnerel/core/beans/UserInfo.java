/*
 * Gson-mapped reply that holds a single user id string.
 */
package obnerel.core.beans;

public class UserInfo {
    public String uid;
}

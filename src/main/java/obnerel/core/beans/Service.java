/*
 * Support contact details that KyzhServiceActivity shows; every field is read as a string.
 */
package obnerel.core.beans;

public class Service {
    public String qq;
    public String tel;
    public String email;
}

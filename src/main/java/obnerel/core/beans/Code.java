/*
 * Common reply envelope holding a status code, a message and typed data; callers treat code 1 as
 * success.
 */
package obnerel.core.beans;

public class Code<T> {
    public int code;
    public String message;
    public T data;
}

/*
 * Single-string callback; sendSms passes the reply data through it on code 1.
 */
package obnerel.core.listener;

public interface StringListener {
    void token(String token);
}

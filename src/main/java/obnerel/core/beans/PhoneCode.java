/*
 * One country dialing entry from the country list, passed on through CountryNumListener.
 */
package obnerel.core.beans;

public class PhoneCode {
    public String code;
    public String name;
}

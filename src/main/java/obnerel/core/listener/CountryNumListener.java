/*
 * Receives the country dialing list when the getPhoneCode reply carries code 1.
 */
package obnerel.core.listener;

import obnerel.core.beans.PhoneCode;

import java.util.ArrayList;

public interface CountryNumListener {
    void getNumData(ArrayList<PhoneCode> codes);
}

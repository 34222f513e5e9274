/*
 * One entry of the gift list reply, mapped field by field by Gson.
 */
package obnerel.core.beans;

public class Gift {
    public String id;
    public String name;
    public String content;
    public int remain;
}

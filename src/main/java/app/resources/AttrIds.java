/*
 * Holds a single attribute resource identifier as a compile-time integer constant.
 */
package app.resources;

public abstract class AttrIds{


    public static final int attrId=2130969434;
}

/*
 * Mutable holder for one calculation's text, compiled form, type and note; index starts at 0 and
 * both flags start false.
 */
package org.calmetix.scalar;

import model.CompiledExpr;
import model.ItemType;

public class CalcResult {

    int index = 0;
    public String text;
    public CompiledExpr compiled;
    public ItemType itemType;
    String note;
    boolean resolved = false;
    boolean isValid = false;

}

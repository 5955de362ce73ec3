/*
 * One node of a recursive profession tree: a display name and a list of child Profession nodes,
 * both readable only through getters.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

import java.util.ArrayList;

/**
 * Node of the profession tree.
 */
public class Profession extends BaseDoc {
    private String name;
    private ArrayList<Profession> children;

    public String getName() {
        return name;
    }

    public ArrayList<Profession> getChildren() {
        return children;
    }
}

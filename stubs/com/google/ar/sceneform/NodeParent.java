package com.google.ar.sceneform;

import java.util.ArrayList;

/** Stand-in for Sceneform's NodeParent: keeps a list of child nodes. */
public class NodeParent {
    private final ArrayList<Node> children = new ArrayList<>();

    /**
     * Sceneform throws for an ancestor child; this stub accepts any.
     */
    public void addChild(Node child) {
        NodeParent oldParent = child.parent;
        if (oldParent != null && oldParent != this) {
            oldParent.removeChild(child);
        }
        if (!children.contains(child)) {
            children.add(child);
        }
        child.parent = this;
    }

    public void removeChild(Node child) {
        children.remove(child);
        if (child.parent == this) {
            child.parent = null;
        }
    }
}

package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

/** Stand-in for Sceneform's Node: keeps what is set on it; local and world values are the same. */
public class Node extends NodeParent {
    NodeParent parent;
    private Vector3 position = new Vector3();
    private Quaternion rotation = new Quaternion();
    private Vector3 scale = Vector3.one();
    private Renderable renderable;

    public Node() {
    }

    /**
     * Unlike Sceneform, where world values combine the parent's transform, this stub keeps world
     * and local values in the same fields, so a parent never changes them.
     */
    public void setWorldPosition(Vector3 position) {
        this.position = position;
    }

    public Vector3 getWorldPosition() {
        return position;
    }

    public void setWorldRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public Quaternion getWorldRotation() {
        return rotation;
    }

    public void setLocalRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public Quaternion getLocalRotation() {
        return rotation;
    }

    public void setWorldScale(Vector3 scale) {
        this.scale = scale;
    }

    public Vector3 getWorldScale() {
        return scale;
    }

    public Vector3 getLocalScale() {
        return scale;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public void setParent(NodeParent newParent) {
        if (newParent == null) {
            if (parent != null) {
                parent.removeChild(this);
            }
        } else {
            newParent.addChild(this);
        }
    }
}

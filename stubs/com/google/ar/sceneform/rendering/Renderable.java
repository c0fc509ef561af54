package com.google.ar.sceneform.rendering;

/** Stand-in for Sceneform's Renderable: a plain base class. */
public class Renderable {
    protected Renderable() {
    }
}

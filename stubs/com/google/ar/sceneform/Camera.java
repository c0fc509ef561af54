package com.google.ar.sceneform;

/** Stand-in for Sceneform's Camera: the scene's camera at the origin with identity rotation. */
public class Camera extends Node {
    Camera() {
    }
}

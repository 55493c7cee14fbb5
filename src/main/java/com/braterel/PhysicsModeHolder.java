/*
 * Interface for reading and setting a per-object physics mode flag.
 */
package com.braterel;

public interface PhysicsModeHolder {
    boolean brateRel$isPhysicsMode();

    void brateRel$setPhysicsMode(boolean physicsMode);
}

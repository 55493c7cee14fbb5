// Stand-in for Sable's SubLevelAccess: a sub-level as the companion hands it out.
package dev.ryanhcode.sable.companion;

public interface SubLevelAccess {
}

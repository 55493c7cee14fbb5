// Stand-in for Sable's ActiveSableCompanion: knows the sub-levels and runs code in those that hold a point.
package dev.ryanhcode.sable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ActiveSableCompanion {
    public final List<ServerSubLevel> subLevels = new ArrayList<>();

    /**
     * Runs the function at the origin first when asked to, then in every sub-level of the level that
     * holds the origin, at the origin in that sub-level's plot; the first non-null result wins.
     */
    @SuppressWarnings("unchecked")
    public <T, S extends SubLevelAccess> T runIncludingSubLevels(Level level, Vec3 origin, boolean shouldCheckOrigin,
                                                                S subLevel, BiFunction<S, BlockPos, T> function) {
        if (shouldCheckOrigin) {
            T result = function.apply(subLevel, BlockPos.containing(origin));
            if (result != null) {
                return result;
            }
        }
        for (ServerSubLevel candidate : subLevels) {
            if (candidate.level() == level && candidate.holds(origin)) {
                T result = function.apply((S) candidate, BlockPos.containing(origin.subtract(candidate.position())));
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }
}

// Stand-in for Catnip's NBTHelper: enums written by name; an unknown name reads as the first constant.
package net.createmod.catnip.nbt;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;

public final class NBTHelper {
    private NBTHelper() {
    }

    public static <T extends Enum<?>> T readEnum(CompoundTag tag, String key, Class<T> enumClass) {
        T[] constants = enumClass.getEnumConstants();
        return Arrays.stream(constants).filter(c -> c.name().equals(tag.getString(key))).findFirst().orElse(constants[0]);
    }

    public static void writeEnum(CompoundTag tag, String key, Enum<?> value) {
        tag.putString(key, value.name());
    }
}

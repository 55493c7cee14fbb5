// Stand-in for Create's CreateLang: translations under the create namespace.
package com.simibubi.create.foundation.utility;

import net.createmod.catnip.lang.LangBuilder;

public final class CreateLang {
    private CreateLang() {
    }

    public static LangBuilder translate(String langKey, Object... args) {
        return new LangBuilder("create").translate(langKey, args);
    }
}

package text;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CharSequenceLengthKt {

    /**
     * Returns charSequence.length(); both arguments are first checked to be non-null
     * (Intrinsics.checkNotNullParameter), each reported by its name.
     */
    public static final int lengthOf(CharSequence charSequence, String name, Function1 lengthFactory, String functionName) {
        Intrinsics.checkNotNullParameter(charSequence, name);
        Intrinsics.checkNotNullParameter(lengthFactory, functionName);
        return charSequence.length();
    }
}

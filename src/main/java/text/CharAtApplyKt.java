/*
 * Hands the character at an index to a function, returning its result.
 */
package text;

import kotlin.jvm.functions.Function1;

public final class CharAtApplyKt {

    public static final Object applyToCharAt(CharSequence charSequence, int index, Function1 transformation) {
        // Out-of-range indexes throw in charAt before the function is called.
        return transformation.invoke(charSequence.charAt(index));
    }
}
